package com.lordatra.smi.network;

import android.util.Log;

/**
 * The kind of network that the device moved to, as NetworkReceiver reports it.
 */
public enum NetworkState {
    MOBILE,
    WIFI;

    private static final String TAG = NetworkState.class.getSimpleName();

    /**
     * The connection types that a request names.
     */
    public static final class ConnectionTypes {
        public static final int primary = 1;
        public static final int secondary = 2;

        private ConnectionTypes() {
        }
    }

    public String describe() {
        return name().toLowerCase();
    }

    /**
     * Logs a change of network.
     */
    public static void track(String description) {
        Log.i(TAG, description);
    }
}
