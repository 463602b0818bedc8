// Stand-in for the VPN engine library's OpenVpnApi: it makes and saves profiles and reports the
// connection through VpnStatus instead of tunnelling.
package de.blinkt.openvpn;

import android.content.Context;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.IOException;

public class OpenVpnApi {

    /**
     * A profile for the inline config, named so; a config that names no server is refused.
     */
    public static VpnProfile getVpnProfile(Context context, String inlineConfig, String name) throws IOException {
        for (String line : inlineConfig.split("\n")) {
            if (line.trim().startsWith("remote")) {
                return new VpnProfile(name, inlineConfig);
            }
        }
        throw new IOException("The config of " + name + " names no server (no remote line)");
    }

    public static void startVpn(Context context, String inlineConfig, String name, String user, String password)
            throws IOException {
        VpnProfile profile = getVpnProfile(context, inlineConfig, name);
        ProfileManager.getInstance(context).saveProfile(context, profile);
        VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED);
    }
}
