// Stand-in for ics-openvpn's VpnStatus under the obfuscated names the app calls: b adds a state
// listener, removeStateListener drops one, aBI drops all listeners, the listener type is c (mg: log
// line, a: state change).
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

public class VpnStatus {

    public interface c {
        void mg(String msg);

        void a(String state, String msg, int resId, ConnectionStatus level);
    }

    private static final CopyOnWriteArrayList<c> listeners = new CopyOnWriteArrayList<>();
    private static volatile ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;

    public static void b(c listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public static void removeStateListener(c listener) {
        listeners.remove(listener);
    }

    public static void aBI() {
        listeners.clear();
    }

    public static boolean isConnected() {
        return ConnectionStatus.LEVEL_CONNECTED == level;
    }

    public static void logException(Exception e) {
        for (c listener : listeners) {
            listener.mg(String.valueOf(e));
        }
    }

    public static void updateState(String state, String msg, ConnectionStatus newLevel) {
        level = newLevel;
        for (c listener : listeners) {
            listener.a(state, msg, 0, newLevel);
        }
    }
}
