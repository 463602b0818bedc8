/*
 * Drives TimerConnectService on Robolectric's paused main looper with one ordinary and one stealth
 * profile installed. The test expects a foreground notification at once, no jump by 29 minutes,
 * Germany saved and the engine connected by 45 minutes, the same again 45 minutes later, and
 * nothing after destroy. LastCountry in the ChangeLocationActivity preferences records each jump
 * and is cleared between steps, so only a later write can fill it.
 */
package net.ixlavan.expatvpn;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class TimerConnectServiceTest {

    /**
     * Static, so it outlives each test and keeps the last level that any registered listener saw.
     */
    private static ConnectionStatus reported;

    /**
     * Adds a new listener on each call and returns reported straight after, so the result is a
     * level delivered during addStateListener itself or one left by an earlier call.
     */
    private static ConnectionStatus vpnLevel() {
        VpnStatus.addStateListener(new VpnStatus.StateListener() {
            @Override
            public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent) {
                reported = level;
            }

            @Override
            public void setConnectedVPN(String uuid) {
            }
        });
        return reported;
    }

    @Test
    public void jumpsToANonStealthLocationAfterItsDelayUntilStopped() throws Exception {
        Context app = Profiles.install("Germany.ovpn", "France-StealthMode.ovpn");
        // VpnStatus is static, so the state is reset first and the test starts from disconnected.
        VpnStatus.updateState(ConnectionStatus.LEVEL_NOTCONNECTED);
        SharedPreferences last = app.getSharedPreferences("activities.ChangeLocationActivity", Context.MODE_PRIVATE);

        ServiceController<TimerConnectService> controller = Robolectric.buildService(TimerConnectService.class).create();
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertNull(last.getString("LastCountry", null));

        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(16));
        assertEquals("Germany", last.getString("LastCountry", null));
        assertEquals(ConnectionStatus.LEVEL_CONNECTED, vpnLevel());

        // the timer starts again
        last.edit().clear().commit();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(45));
        assertEquals("Germany", last.getString("LastCountry", null));

        // stopping it cancels the timer
        controller.destroy();
        last.edit().clear().commit();
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(45));
        assertNull(last.getString("LastCountry", null));
    }
}
