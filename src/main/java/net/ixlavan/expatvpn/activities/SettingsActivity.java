/*
 * Shows three switches whose states are stored as booleans in the disconnect_data preferences
 * under always_on_vpn, disconnect_data and dns_leak. onCreate reads the stored values and sets the
 * switches to match. Only then does it attach listeners, each of which writes the new state with
 * apply. Turning on the always_on_vpn switch also starts the always-on profile through launchVPN,
 * when one exists and ChangeLocationActivity reports no connection. A text view opens the system
 * VPN settings screen.
 */
package net.ixlavan.expatvpn.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.ProfileManager;

import net.ixlavan.expatvpn.R;

public class SettingsActivity extends Activity {

    Switch autoSwitch,  killSwitch, dnsLeakSwitch;
    /**
     * These hold the values read in onCreate; the listeners write preferences but leave these
     * fields unchanged.
     */
    boolean autoSwitchConfig, killSwitchConfig, dnsLeakConfig;
    /**
     * Same file name as SelectCountryActivity uses, so both screens share one store; it is also
     * the kill switch's key inside that store.
     */
    String PREFS_NAME ="disconnect_data";
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    TextView tvSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        dnsLeakSwitch=findViewById(R.id.dns_switch);
        killSwitch=findViewById(R.id.kill_switch);
        autoSwitch=findViewById(R.id.auto_switch);
        tvSettings=findViewById(R.id.tv_settings);

        prefs=Preferences.getSharedPreferencesMulti(PREFS_NAME,this);
        editor=prefs.edit();
        autoSwitchConfig=prefs.getBoolean("always_on_vpn",false);
        killSwitchConfig=prefs.getBoolean("disconnect_data",false);
        dnsLeakConfig=prefs.getBoolean("dns_leak",false);
        // Switches are restored before any listener is set, so these setChecked calls neither
        // rewrite preferences nor launch a VPN.
        if(killSwitchConfig)
        {
            killSwitch.setChecked(true);
        }
        if(autoSwitchConfig)
        {
            autoSwitch.setChecked(true);
        }
       if(dnsLeakConfig)
       {
           dnsLeakSwitch.setChecked(true);
       }
        autoSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            //switch turned on
                            editor.putBoolean("always_on_vpn",true).apply();
                            boolean curPref=prefs.getBoolean("always_on_vpn",false);
                            Log.e("TAG", String.valueOf(curPref));
                            // Launches only when an always-on profile exists and no connection is
                            // marked active, so enabling the switch while connected leaves the
                            // current connection alone.
                            VpnProfile profile = ProfileManager.getAlwaysOnVPN(SettingsActivity.this);
                            if(profile!=null) {
                                if(!ChangeLocationActivity.isConnected) {
                                    Log.e("Profile", "got Profile");
                                    launchVPN(profile, SettingsActivity.this);
                                }
                            }
                        }else{
                            //switch turned off
                            editor.putBoolean("always_on_vpn",false).apply();
                            Log.e("TAG", "");
                        }
                    }
                }
        );
        killSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if(isChecked){
                            //switch turned on
                            editor.putBoolean("disconnect_data",true).apply();
                            boolean killSwitchCurConfig=prefs.getBoolean("disconnect_data",false);
                            Log.e("TAG", String.valueOf(killSwitchCurConfig));
                        }else{
                            //switch turned off
                            editor.putBoolean("disconnect_data",false).apply();
                        }
                    }
                }
        );

        tvSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // startActivity throws ActivityNotFoundException when no app handles this
                    // action; the catch turns that, or any other exception, into a toast.
                    Intent intent = new Intent(Settings.ACTION_VPN_SETTINGS);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
                catch(Exception e) {

                    Toast.makeText(SettingsActivity.this, "VPN not configured",
                            Toast.LENGTH_LONG).show();
                }
            }
        });

        dnsLeakSwitch.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // As with the kill switch, only the dns_leak flag is stored here.
                        if(isChecked){
                            //switch turned on
                            editor.putBoolean("dns_leak",true).apply();
                        }else{
                            //switch turned off
                            editor.putBoolean("dns_leak",false).apply();
                        }
                    }
                }
        );

    }

    @Override
    public void onResume(){
        super.onResume();
    }

    /**
     * Passes the profile's UUID under the shortcut extra key, and sets the no-log-window extra to
     * true, for LaunchVPN to read.
     */
    void launchVPN(VpnProfile profile, Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, LaunchVPN.class);
        intent.putExtra("de.blinkt.openvpn.shortcutProfileUUID", profile.getUUIDString());
        // NEW_TASK lets the same call work even when the context passed is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("de.blinkt.openvpn.showNoLogWindow", true);
        context.startActivity(intent);
    }

}
