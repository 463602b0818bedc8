// Stand-in for the VPN engine library's LaunchVPN: starts a saved profile by its UUID, reporting it
// connected, and finishes with RESULT_OK, or RESULT_CANCELED for an unknown UUID.
package de.blinkt.openvpn;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

public class LaunchVPN extends Activity {

    private static final String EXTRA_KEY = "de.blinkt.openvpn.shortcutProfileUUID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnProfile profile = ProfileManager.get(this, getIntent().getStringExtra(EXTRA_KEY));
        if (profile == null) {
            setResult(RESULT_CANCELED);
        } else {
            VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED);
            setResult(RESULT_OK);
        }
        finish();
    }
}
