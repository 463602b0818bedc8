// Stand-in for the VPN engine library's ConnectionStatus: the levels that the app reads.
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
