// Stand-in for the VPN engine library's ProfileManager: the saved profiles, kept in memory for the
// process.
package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.Collection;
import java.util.LinkedHashMap;

public class ProfileManager {

    private static ProfileManager instance;

    // by UUID, in the order they were saved
    private final LinkedHashMap<String, VpnProfile> profiles = new LinkedHashMap<>();

    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public Collection<VpnProfile> getProfiles() {
        return profiles.values();
    }

    public void saveProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
        profiles.put(profile.getUUIDString(), profile);
    }

    public void removeProfile(Context context, VpnProfile profile) {
        profiles.remove(profile.getUUIDString());
    }

    public static VpnProfile get(Context context, String uuid) {
        return getInstance(context).profiles.get(uuid);
    }

    /**
     * The profile saved last, or null when none is saved.
     */
    public static VpnProfile getAlwaysOnVPN(Context context) {
        VpnProfile last = null;
        for (VpnProfile profile : getInstance(context).getProfiles()) {
            last = profile;
        }
        return last;
    }
}
