/*
 * Posts the events buffered in SmiSession.pendingEvents to the server when the timer fires. It
 * holds that list's lock for the whole upload, clears the list only on HTTP 200, and otherwise
 * reports the failure through EventReporter so the events stay for the next run. The constructor
 * writes the context into a static field shared by every instance. decode builds message strings
 * by combining cipherTable entries with a position-dependent key.
 */
package com.lordatra.smi.info;

import android.content.Context;

import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.session.SmiSession;

import java.util.TimerTask;

import org.json.JSONObject;

public final class PendingUploadTask extends TimerTask {

    /**
     * Static, so each new instance overwrites it and every run uses whichever context was stored
     * last.
     */
    private static Context appContext = null;

    private static char[] cipherTable = new char[]{};
    private static long cipherKey = 8349874931456716537L;
    private static int branchSeed = 0;
    private static int branchState = 1;

    public PendingUploadTask(Context context) {
        appContext = context;
    }

    /*
     * Uploads the pending events to the server, if there are any.
     */
    @Override
    public final void run() {
        // Holding the list's monitor means code that also synchronizes on it cannot add or clear
        // events between building the batch and clearing it, so the clear only removes what was
        // sent.
        synchronized (SmiSession.pendingEvents) {
            if (!SmiSession.pendingEvents.isEmpty()) {    // and only try to post stuff if there's something to post...
                try {

                    JSONObject eventJSON = EventReporter.buildEventBatch();
                    String deviceId = SmiSession.getDeviceId();
                    // Stays false when no device configuration has been loaded yet.
                    boolean isInactiveDevice = false;
                    if (DeviceSyncThread.deviceConfig != null)
                        isInactiveDevice = DeviceSyncThread.deviceConfig.isQuaternaryEnabled();

                    // An empty device id skips the post and lands in the catch block, so the
                    // events remain queued for a later run.
                    if (deviceId.isEmpty())
                        throw new Exception(decode('\u535d', 36, 82).intern());


                    // Here we try to post the current buffered status to the server
                    HttpRequester.postRequest(appContext, deviceId, eventJSON.toString(), isInactiveDevice, RequestMode.UPLOAD);

                    // Only a 200 clears the batch; any other status keeps the events for retry and
                    // reports that status code.
                    if (HttpRequester.getLastStatusCode() == 200)
                        SmiSession.pendingEvents.clear();
                    else
                        EventReporter.sendEvent (
                                EventReporter.lookupName(EventReporter.Severity.FOUR),
                                EventReporter.lookupAltName(EventReporter.Channel.TWO),
                                decode('\0', 7, 151).intern(), HttpRequester.getLastStatusCode());

                } catch (Exception ex) {
                    // Failures are reported with -1 in place of an HTTP status, and the message
                    // falls back to the exception's simple class name when it is null.
                    EventReporter.sendEvent (
                            EventReporter.lookupName(EventReporter.Severity.FOUR),
                            EventReporter.lookupAltName(EventReporter.Channel.THREE),
                            ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(),
                            -1
                    );
                    ex.getMessage();
                }
            }
        }
    }

    // Decodes an obfuscated string from cipherTable.
    private static String decode(char key, int length, int offset) {
        int flow = branchSeed + 5;
        branchState = flow % 128;
        char mask = key;
        int count = length;
        char[] result = new char[length];
        int index = 0;
        int flow2 = branchSeed + 97;
        branchState = flow2 % 128;
        switch (flow2 % 2 == 0 ? 0 : 1) {
            case 0:
                {
                    break;
                }
            default:
                {
                    break;
                }
        }
        // Runs length times and then returns the filled array, so offset plus length must lie
        // within cipherTable.
        while (true) {
            switch (index < count ? 60 : 20) {
                case 60:
                    // Each output char XORs the table entry at offset+index with index*cipherKey
                    // and with key, and narrowing the long result to char keeps only its low 16
                    // bits.
                    result[index] = (char) (cipherTable[offset + index] ^ index * cipherKey ^ mask);
                    index++;
                    continue;
                default:
                    return new String(result);
            }
        }
    }

}
