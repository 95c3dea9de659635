/*
 * Runnable that cancels the current request: it fetches the application context from the
 * SmiManager singleton and, if one is present, prepares ResultDispatcher with it and then calls
 * SmiSession.cancelRequest with the stored SmiResult and a null third argument.
 */
package com.lordatra.smi.session;

import android.content.Context;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.dialog.ResultDispatcher;

final class CancelRequestTask implements Runnable {

    private SmiResult result;

    CancelRequestTask(SmiResult result) {
        this.result = result;
    }
    /**
     * Shared by every instance and updated with modulo 128 arithmetic on each run. From the start
     * values, step = 1 + 35 = 36, then 36 + 91 = 127, which is odd, so the else branch runs. Both
     * branches make the same two calls.
     */
    private static int flowCounter = 0;private static int flowIndex = 1;

    public final void run() {
        int step = flowIndex + 35;
        flowCounter = step % 128;
        try {
            Context context;
            if ((context = SmiManager.getInstance().getAppContext()) != null) {
                step = flowCounter + 91;
                flowIndex = step % 128;
                if (step % 2 == 0) {
                    ResultDispatcher.prepare(context);
                    SmiSession.cancelRequest(context, this.result, null);
                    super.hashCode();
                } else {
                    ResultDispatcher.prepare(context);
                    SmiSession.cancelRequest(context, this.result, null);
                }
            }

            flowCounter = (flowIndex + 15) % 128;
        } catch (Exception e) {
            String tag = SmiSession.logTag;
        }
    }
}
