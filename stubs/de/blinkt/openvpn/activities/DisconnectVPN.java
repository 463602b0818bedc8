// Stand-in for the VPN engine library's DisconnectVPN: reports not connected and finishes with
// RESULT_OK.
package de.blinkt.openvpn.activities;

import android.app.Activity;
import android.os.Bundle;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

public class DisconnectVPN extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED);
        setResult(RESULT_OK);
        finish();
    }
}
