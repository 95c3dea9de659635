package com.lordatra.smi.session;

import android.content.Context;

/**
 * Runs the SMI request again, unless the platform code has changed since the retry was planned.
 */
final class RetryTask implements Runnable {
    private final Context context;
    private final int platformCode;

    RetryTask(Context context, int platformCode) {
        this.context = context;
        this.platformCode = platformCode;
    }

    @Override
    public void run() {
        if (SmiSession.getPlatformCode() == platformCode) {
            SmiSession.runSmiRequest(context);
        }
    }
}
