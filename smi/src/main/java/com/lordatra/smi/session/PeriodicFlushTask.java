/*
 * TimerTask that stops the SmiWorker singleton each time its timer fires, but only when it was
 * built with a non-null context.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.SmiWorker;

import java.util.TimerTask;

public class PeriodicFlushTask extends TimerTask {

    private Context context;
    private String sessionId;
    private final String TAG = PeriodicFlushTask.class.getSimpleName();

    public PeriodicFlushTask(Context context, String sessionId) {
        this.sessionId = sessionId;
        this.context = context;
    }

    @Override
    public void run() {
        // With java.util.Timer, an exception escaping run kills the timer thread, so it is caught
        // here.
        try {
            if (context != null) {
                SmiWorker.getInstance().stop();
            }
        } catch (Exception er) {
        }
    }
}
