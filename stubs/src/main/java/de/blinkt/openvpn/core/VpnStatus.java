/*
 * Stand-in for the OpenVPN library's status hub, which no registry serves: it keeps the
 * connection level and tells the registered state and log listeners of each change.
 */
package de.blinkt.openvpn.core;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class VpnStatus {

    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        void setConnectedVPN(String uuid);
    }

    public interface LogListener {
        void newLog(LogItem logItem);
    }

    private static final List<StateListener> stateListeners = new CopyOnWriteArrayList<>();
    private static final List<LogListener> logListeners = new CopyOnWriteArrayList<>();
    private static ConnectionStatus level = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String state = "NOPROCESS";
    private static String connectedVpn = "";

    private VpnStatus() {
    }

    /**
     * Adds the listener and tells it the current state at once.
     */
    public static synchronized void addStateListener(StateListener listener) {
        if (!stateListeners.contains(listener)) {
            stateListeners.add(listener);
            listener.updateState(state, "", 0, level);
        }
    }

    public static void removeStateListener(StateListener listener) {
        stateListeners.remove(listener);
    }

    public static void addLogListener(LogListener listener) {
        logListeners.add(listener);
    }

    public static void removeLogListener(LogListener listener) {
        logListeners.remove(listener);
    }

    public static boolean isVPNActive() {
        return level != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static synchronized void updateStateString(String newState, String message, ConnectionStatus newLevel) {
        state = newState;
        level = newLevel;
        for (StateListener listener : stateListeners) {
            listener.updateState(newState, message, 0, newLevel);
        }
        logInfo(newState + " " + message);
    }

    public static synchronized void setConnectedVPN(String uuid) {
        connectedVpn = uuid;
        for (StateListener listener : stateListeners) {
            listener.setConnectedVPN(uuid);
        }
    }

    public static void logInfo(String message) {
        LogItem item = new LogItem(message);
        for (LogListener listener : logListeners) {
            listener.newLog(item);
        }
    }
}
