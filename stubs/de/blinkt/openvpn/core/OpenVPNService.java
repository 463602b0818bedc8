// Stand-in for the VPN engine library's OpenVPNService, the device-level tunnel: it only answers a
// bind with its local interface.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class OpenVPNService extends Service {

    public static final String START_SERVICE = "de.blinkt.openvpn.START_SERVICE";

    private final IBinder binder = new IOpenVPNServiceInternal.Stub() {
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
