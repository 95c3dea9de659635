package com.lordatra.smi.network;

import com.lordatra.smi.logging.SdkLogger;

/**
 * The kind of network that the device moved to, as NetworkReceiver reports it.
 */
public enum NetworkState {
    MOBILE,
    WIFI;

    public String describe() {
        return name().toLowerCase();
    }

    /**
     * Logs a change of network.
     */
    public static void track(String description) {
        SdkLogger.log(description);
    }
}
