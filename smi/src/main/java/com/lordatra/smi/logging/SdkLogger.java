package com.lordatra.smi.logging;

import android.util.Log;

/**
 * Writes the SDK's diagnostic lines to the Android log.
 */
public final class SdkLogger {
    private static final String TAG = SdkLogger.class.getSimpleName();

    private SdkLogger() {
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }
}
