/*
 * Tests SettingsActivity's switches and its system VPN settings link. The test expects the
 * switches to start from the disconnect_data preferences: disconnect_data backs the kill switch,
 * dns_leak the DNS switch and always_on_vpn the auto switch, and toggling the auto and kill
 * switches writes their keys back. Turning always-on on, with a profile saved through the engine's
 * ProfileManager, also starts LaunchVPN with that profile's UUID.
 */
package net.ixlavan.expatvpn.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.widget.Switch;

import de.blinkt.openvpn.LaunchVPN;
import de.blinkt.openvpn.OpenVpnApi;
import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.ProfileManager;

import net.ixlavan.expatvpn.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Switch toggle(SettingsActivity settings, int id) {
        return settings.findViewById(id);
    }

    @Test
    public void switchesAreKeptAndAlwaysOnLaunchesTheSavedProfile() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = Preferences.getSharedPreferencesMulti("disconnect_data", app);
        // The preferences file and the kill switch key share the name disconnect_data.
        prefs.edit().putBoolean("disconnect_data", true).putBoolean("dns_leak", true).commit();
        // Builds a profile from inline config text and saves it, so there is a saved profile whose
        // UUID the activity can hand to LaunchVPN.
        VpnProfile profile = OpenVpnApi.getVpnProfile(app, "remote localhost 1194\n", "France");
        ProfileManager.getInstance(app).saveProfile(app, profile);
        // Cleared because it is static and other tests in the same run set it.
        ChangeLocationActivity.isConnected = false;

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertTrue(toggle(settings, R.id.kill_switch).isChecked());
        assertTrue(toggle(settings, R.id.dns_switch).isChecked());
        assertFalse(toggle(settings, R.id.auto_switch).isChecked());

        toggle(settings, R.id.auto_switch).setChecked(true);
        assertTrue(prefs.getBoolean("always_on_vpn", false));
        Intent launch = shadowOf(settings).getNextStartedActivity();
        assertEquals(LaunchVPN.class.getName(), launch.getComponent().getClassName());
        assertEquals(profile.getUUIDString(), launch.getStringExtra("de.blinkt.openvpn.shortcutProfileUUID"));

        toggle(settings, R.id.kill_switch).setChecked(false);
        assertFalse(prefs.getBoolean("disconnect_data", true));

        settings.findViewById(R.id.tv_settings).performClick();
        // When an activity can resolve it, the link starts Settings.ACTION_VPN_SETTINGS.
        assertEquals(Settings.ACTION_VPN_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void vpnSettingsToastsWhenTheSystemHasNone() {
        // checkActivities(true) makes starting an intent that no installed activity resolves fail,
        // so the VPN settings link has nothing to open and the screen is expected to toast
        // instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        settings.findViewById(R.id.tv_settings).performClick();

        assertEquals("VPN not configured", ShadowToast.getTextOfLatestToast());
    }
}
