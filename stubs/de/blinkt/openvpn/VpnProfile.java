// Stand-in for the VPN engine library's VpnProfile: a named config with a UUID.
package de.blinkt.openvpn;

import java.util.UUID;

public class VpnProfile {

    private final String name;
    private final String config;
    private final UUID uuid = UUID.randomUUID();

    public VpnProfile(String name, String config) {
        this.name = name;
        this.config = config;
    }

    public UUID getUUID() {
        return uuid;
    }

    public String getUUIDString() {
        return uuid.toString();
    }
}
