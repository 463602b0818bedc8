// Stand-in for the VPN engine library's Preferences: shared preferences open to every process.
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {

    public static SharedPreferences getSharedPreferencesMulti(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
    }
}
