/*
 * Checks the location picker, started through its generated intent builder with a list of Country
 * objects. The list shows ordinary locations only, so three given yield two rows. The stealth
 * switch writes stealth_mode to the disconnect_data preferences and is restored from them on the
 * next open. With stealth on, a pick either returns that location's stealth variant in the country
 * extra and finishes, or alerts and stays open when there is none.
 */
package net.ixlavan.expatvpn.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;

import de.blinkt.openvpn.core.Preferences;

import java.util.ArrayList;
import java.util.Arrays;

import net.ixlavan.expatvpn.R;
import net.ixlavan.expatvpn.model.Country;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SelectCountryTest {

    /** Taps the row at that position of the picker's list. */
    static void pick(SelectCountryActivity_ picker, int position) {
        // Runs queued main-looper work first, so the list is settled before the click.
        shadowOf(getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.listView);
        // performItemClick passes the null view, the position and the id on to the item click
        // listener; the id is simply the position here.
        list.performItemClick(null, position, position);
    }

    private static SelectCountryActivity_ open(Country... countries) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = SelectCountryActivity_.intent(app).countries(new ArrayList<>(Arrays.asList(countries))).get();
        return Robolectric.buildActivity(SelectCountryActivity_.class, intent).setup().get();
    }

    @Test
    public void withStealthOnThePickerReturnsTheStealthVariantOrRefusesAndStaysOpen() {
        Country france = new Country("France", R.drawable.franceon, R.drawable.france, "France.ovpn", R.drawable.france1);
        Country franceStealth = new Country("France (Stealth Mode)", R.drawable.franceon, R.drawable.france,
                "France-StealthMode.ovpn", R.drawable.france1);
        Country germany = new Country("Germany", R.drawable.geron, R.drawable.ger, "Germany.ovpn", R.drawable.ger1);

        SelectCountryActivity_ picker = open(france, franceStealth, germany);
        assertEquals(2, ((ListView) picker.findViewById(R.id.listView)).getAdapter().getCount());
        ((Switch) picker.findViewById(R.id.stealth_mode_switch)).setChecked(true);
        assertTrue(Preferences.getSharedPreferencesMulti("disconnect_data", picker).getBoolean("stealth_mode", false));
        // Row 0 is France; with stealth on, the result is the entry named France (Stealth Mode).
        pick(picker, 0);
        assertTrue(picker.isFinishing());
        Country chosen = (Country) shadowOf(picker).getResultIntent().getSerializableExtra("country");
        assertEquals("France (Stealth Mode)", chosen.getName());

        SelectCountryActivity_ reopened = open(france, franceStealth, germany);
        assertTrue(((Switch) reopened.findViewById(R.id.stealth_mode_switch)).isChecked());
        // Row 1 is Germany, which has no stealth variant in the list.
        pick(reopened, 1);
        assertEquals("Country not available in stealth mode",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(reopened.isFinishing());
    }
}
