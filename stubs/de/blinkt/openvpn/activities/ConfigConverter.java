// Stand-in for the VPN engine library's ConfigConverter, a profile import screen; the app only
// names it, in a path that nothing calls.
package de.blinkt.openvpn.activities;

import android.app.Activity;

public class ConfigConverter extends Activity {
}
