// Stand-in for the VPN engine library's VpnStatus: keeps the connection level that the other
// stand-ins report and hands it to the state listeners.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import de.blinkt.openvpn.R;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level, Intent intent);

        void setConnectedVPN(String uuid);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatus currentLevel = ConnectionStatus.LEVEL_NOTCONNECTED;

    /**
     * Registers the listener and at once hands it the current state.
     */
    public static void addStateListener(StateListener listener) {
        stateListeners.add(listener);
        tell(listener, currentLevel);
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Records the new level; the listeners hear of it on the main thread, after the caller has
     * returned.
     */
    public static void updateState(final ConnectionStatus level) {
        currentLevel = level;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StateListener listener : stateListeners) {
                    tell(listener, level);
                }
            }
        });
    }

    private static void tell(StateListener listener, ConnectionStatus level) {
        int word = level == ConnectionStatus.LEVEL_CONNECTED
                ? R.string.state_connected : R.string.state_not_connected;
        listener.updateState(level.name(), "", word, level, null);
    }
}
