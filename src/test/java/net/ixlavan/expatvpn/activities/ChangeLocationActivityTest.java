/*
 * Exercises ChangeLocationActivity under Robolectric. Each test installs profile files, opens the
 * screen with the username alice, taps views by id, and reads texts, drawable resource ids,
 * dialogs and started or stopped activities and services from Robolectric shadows. VpnStatus and
 * ChangeLocationActivity.isConnected are static, so the @Before resets both and grants the VPN
 * permission, and no test inherits a connection. tap drains the main looper after each click, so
 * work posted by a click is visible to the next assertion.
 */
package net.ixlavan.expatvpn.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.activities.DisconnectVPN;
import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.Preferences;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;

import net.ixlavan.expatvpn.Profiles;
import net.ixlavan.expatvpn.R;
import net.ixlavan.expatvpn.TimerConnectService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class ChangeLocationActivityTest {

    @Before
    public void notConnected() {
        // the connection state is static: begin every test disconnected
        VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED);
        // Lets any queued delivery of that state run before isConnected is cleared by hand.
        shadowOf(getMainLooper()).idle();
        ChangeLocationActivity.isConnected = false;
        // the VPN permission is granted
        ShadowVpnService.setPrepareResult(null);
    }

    private static ChangeLocationActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangeLocationActivity.class)
                .putExtra("username", "alice");
        // setup() runs create, start, postCreate, resume and visible, so the screen is fully laid
        // out when it is returned.
        return Robolectric.buildActivity(ChangeLocationActivity.class, intent).setup().get();
    }

    private static ChangeLocationActivity openConnected() {
        ChangeLocationActivity screen = open();
        // With the permission granted in @Before and a profile installed, this tap connects, as
        // flagAsksForTheVpnPermissionThenConnects shows; callers must install a profile first.
        tap(screen, R.id.countryFlag);
        return screen;
    }

    private static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // performClick runs the listener synchronously; idle then runs whatever the listener
        // posted to the main looper.
        shadowOf(getMainLooper()).idle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static int image(Activity screen, int id) {
        // Gives the resource id the view's drawable was created from, so tests can compare it with
        // R.drawable values.
        return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String alertTitle() {
        // The title of the most recent AlertDialog, which is how the tests check refusals and
        // notices.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void mainScreenListsInstalledLocationsAndPreselectsTheLastOne() throws Exception {
        // Three profile files become three locations, and the stealth file shows as France
        // (Stealth Mode); the expected order is alphabetical even though Germany was written
        // first.
        Context app = Profiles.install("Germany.ovpn", "France.ovpn", "France-StealthMode.ovpn");
        // LastCountry holds a location name; here it makes Germany preselected, shown with its
        // unselected flag ger while disconnected.
        app.getSharedPreferences("activities.ChangeLocationActivity", Context.MODE_PRIVATE).edit()
                .putString("LastCountry", "Germany").commit();

        ChangeLocationActivity screen = open();

        assertEquals("[France, France (Stealth Mode), Germany]", screen.countries.toString());
        assertEquals("Username: alice", text(screen, R.id.username));
        assertEquals("Touch flag to connect", text(screen, R.id.selectcountry));
        assertEquals(R.drawable.ger, image(screen, R.id.countryFlag));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.settings_iv).getVisibility());
    }

    @Test
    public void onATvTheFirstLocationIsChosenAndTheMapAndSettingsAreHidden() throws Exception {
        Context app = Profiles.install("Germany.ovpn", "France.ovpn");
        // In television mode the test expects the first location, France, the word Select instead
        // of Touch, and the map and settings GONE rather than merely hidden.
        shadowOf((UiModeManager) app.getSystemService(Context.UI_MODE_SERVICE))
                .setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);

        ChangeLocationActivity screen = open();

        assertEquals(R.drawable.france, image(screen, R.id.countryFlag));
        assertEquals("Select flag to connect", text(screen, R.id.selectcountry));
        assertEquals(View.GONE, screen.findViewById(R.id.mapImageView).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.settings_iv).getVisibility());
    }

    @Test
    public void flagAsksForTheVpnPermissionThenConnects() throws Exception {
        Profiles.install("France.ovpn");
        // A non-null prepare result is the permission intent that the screen must start first; its
        // action is only a marker for the assertion.
        ShadowVpnService.setPrepareResult(new Intent("vpn.permission"));
        ChangeLocationActivity screen = open();

        tap(screen, R.id.countryFlag);
        Intent permission = shadowOf(screen).getNextStartedActivity();
        assertEquals("vpn.permission", permission.getAction());

        ShadowVpnService.setPrepareResult(null);
        // The RESULT_OK reply starts the connect, shown by the Connecting ... progress dialog,
        // which the idle below expects to be closed once connected.
        shadowOf(screen).receiveResult(permission, Activity.RESULT_OK, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Connecting ...", shadowOf(progress).getMessage().toString());

        shadowOf(getMainLooper()).idle();
        assertTrue(ChangeLocationActivity.isConnected);
        assertFalse(progress.isShowing());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.disconnectButton).getVisibility());
        assertEquals("Touch flag to disconnect", text(screen, R.id.selectcountry));
        // The connected look swaps in the location's on flag and its map.
        assertEquals(R.drawable.franceon, image(screen, R.id.countryFlag));
        assertEquals(R.drawable.france1, image(screen, R.id.mapImageView));

        // The test expects this alert once the main looper clock has moved 250 ms past the
        // connect.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertEquals("You are connected", alertTitle());
    }

    @Test
    public void withStealthOnOnlyAStealthLocationConnects() throws Exception {
        Context app = Profiles.install("France.ovpn", "France-StealthMode.ovpn");
        // stealth_mode lives in the disconnect_data preferences from getSharedPreferencesMulti,
        // the same ones SelectCountryTest and SettingsActivityTest read.
        Preferences.getSharedPreferencesMulti("disconnect_data", app).edit().putBoolean("stealth_mode", true).commit();

        // No LastCountry names a stealth location yet, so the test expects the flag to be refused
        // with an alert and nothing to connect.
        tap(open(), R.id.countryFlag);
        assertEquals("Country not available in stealth mode", alertTitle());
        assertFalse(ChangeLocationActivity.isConnected);

        // Saving the stealth name as LastCountry makes the next screen preselect it, and then the
        // same tap connects.
        app.getSharedPreferences("activities.ChangeLocationActivity", Context.MODE_PRIVATE).edit()
                .putString("LastCountry", "France (Stealth Mode)").commit();
        tap(open(), R.id.countryFlag);
        assertTrue(ChangeLocationActivity.isConnected);
    }

    @Test
    public void withoutAnOrdinaryLocationTheFlagAndRandomDoNothing() throws Exception {
        // no profile at all: there is no location to connect to
        ChangeLocationActivity empty = open();
        tap(empty, R.id.countryFlag);
        assertNull(shadowOf(empty).getNextStartedActivity());

        // The test expects Random to ignore stealth locations, so with only a stealth one
        // installed it starts no service and stays disconnected.
        Profiles.install("France-StealthMode.ovpn");
        ChangeLocationActivity stealthOnly = open();
        tap(stealthOnly, R.id.randomCountry);
        assertNull(shadowOf(stealthOnly).getNextStartedService());
        assertFalse(ChangeLocationActivity.isConnected);
    }

    @Test
    public void aClosedScreenNoLongerFollowsTheVpnState() throws Exception {
        Profiles.install("France.ovpn");
        // destroy() runs before the state change, so the test expects the destroyed screen to keep
        // its INVISIBLE disconnect button when the engine reports connected.
        ChangeLocationActivity closed = Robolectric.buildActivity(ChangeLocationActivity.class).setup().destroy().get();

        VpnStatus.updateState(ConnectionStatus.LEVEL_CONNECTED);
        shadowOf(getMainLooper()).idle();

        assertEquals(View.INVISIBLE, closed.findViewById(R.id.disconnectButton).getVisibility());
    }

    @Test
    public void disconnectOpensDisconnectVpnThenShowsTheNotConnectedLook() throws Exception {
        Profiles.install("France.ovpn");
        ChangeLocationActivity screen = openConnected();

        tap(screen, R.id.disconnectButton);
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The disconnect button hands the work to the engine's DisconnectVPN activity, started for
        // a result.
        assertEquals(DisconnectVPN.class.getName(), request.getComponent().getClassName());
        // its result comes back before the engine has torn the link down
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Disconnecting ...", shadowOf(progress).getMessage().toString());

        // Only now is DisconnectVPN run from the captured request; its RESULT_OK and the idle that
        // follows bring the not-connected state, which is expected to clear isConnected, close the
        // dialog and restore the plain flag.
        DisconnectVPN disconnect = Robolectric.buildActivity(DisconnectVPN.class, request).setup().get();
        assertEquals(Activity.RESULT_OK, shadowOf(disconnect).getResultCode());
        shadowOf(getMainLooper()).idle();
        assertFalse(ChangeLocationActivity.isConnected);
        assertFalse(progress.isShowing());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.disconnectButton).getVisibility());
        assertEquals("Touch flag to connect", text(screen, R.id.selectcountry));
        assertEquals(R.drawable.france, image(screen, R.id.countryFlag));
    }

    @Test
    public void disconnectIsRefusedWhileAlwaysOnIsSet() throws Exception {
        Profiles.install("France.ovpn");
        ChangeLocationActivity screen = openConnected();
        // always_on_vpn is set after connecting, so the refusal comes on the disconnect path: the
        // flag tap on a connected screen would otherwise open DisconnectVPN.
        Preferences.getSharedPreferencesMulti("disconnect_data", screen).edit().putBoolean("always_on_vpn", true).commit();

        tap(screen, R.id.countryFlag);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Disable Always-on VPN before disconnecting", alertTitle());
        assertTrue(ChangeLocationActivity.isConnected);
    }

    @Test
    public void randomLocationConnectsToANonStealthOneAndRunsTheJumpTimerUntilTheLinkEnds() throws Exception {
        Profiles.install("France.ovpn", "France-StealthMode.ovpn");
        ChangeLocationActivity screen = open();

        // Random starts TimerConnectService and connects at once; with the stealth file excluded
        // it can only pick France.
        tap(screen, R.id.randomCountry);
        assertEquals(TimerConnectService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
        assertTrue(ChangeLocationActivity.isConnected);
        assertEquals("France", screen.currentCountry.getName());

        // the link drops
        VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED);
        shadowOf(getMainLooper()).idle();
        assertEquals(TimerConnectService.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());

        // Connect at random again, then disconnect by button: that path must stop the service too.
        tap(screen, R.id.randomCountry);
        tap(screen, R.id.disconnectButton);
        assertEquals(TimerConnectService.class.getName(),
                shadowOf(screen).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void changeLocationOpensThePickerAndShowsAndSavesItsChoice() throws Exception {
        Context app = Profiles.install("France.ovpn", "Germany.ovpn");
        ChangeLocationActivity screen = open();

        tap(screen, R.id.changeCountry);
        Intent request = shadowOf(screen).getNextStartedActivity();
        // The picker is the generated SelectCountryActivity_ subclass; the test runs it itself
        // from the captured request and feeds its result back.
        assertEquals(SelectCountryActivity_.class.getName(), request.getComponent().getClassName());
        SelectCountryActivity_ picker = Robolectric.buildActivity(SelectCountryActivity_.class, request).setup().get();
        // Row 1 is Germany, with France as row 0; the returned location replaces the flag and is
        // written to LastCountry.
        SelectCountryTest.pick(picker, 1);
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        assertEquals(R.drawable.ger, image(screen, R.id.countryFlag));
        assertEquals("Germany", app.getSharedPreferences("activities.ChangeLocationActivity", Context.MODE_PRIVATE)
                .getString("LastCountry", null));
    }

    @Test
    public void changeLocationIsRefusedWhileConnected() throws Exception {
        Profiles.install("France.ovpn");
        ChangeLocationActivity screen = openConnected();

        // While connected, the change-location button shows the Connected alert instead of opening
        // the picker.
        tap(screen, R.id.changeCountry);

        assertNull(shadowOf(screen).getNextStartedActivity());
        assertEquals("Connected", alertTitle());
    }

    @Test
    public void logoutAndBackCloseTheScreenButBackNotWhileConnected() throws Exception {
        Profiles.install("France.ovpn");
        ChangeLocationActivity loggedOut = open();
        tap(loggedOut, R.id.logoutButton);
        assertTrue(loggedOut.isFinishing());

        // onKeyDown is called directly, so only the activity's own key handling is checked: back
        // closes a disconnected screen but not a connected one.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        ChangeLocationActivity left = open();
        left.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(left.isFinishing());

        ChangeLocationActivity connected = openConnected();
        connected.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(connected.isFinishing());
    }
}
