/*
 * Uploads queued analytics events to the server when the timer fires. It first snapshots the
 * statistics gathered by StatsCollector and enqueues them as an event. It then locks
 * SmiSession.eventQueue, posts a body built by EventReporter.buildDeviceInfo and clears the queue
 * only on HTTP 200, reporting other statuses and exceptions through EventReporter. decode turns a
 * slice of cipherTable into a string in up to four steps: combining each char with the previous
 * one according to a mask, rotating, reversing and subtracting a shift.
 */
package com.lordatra.smi.info;

import android.content.Context;

import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.session.SmiSession;

import java.util.HashMap;
import java.util.TimerTask;

import org.json.JSONObject;

public final class StatsUploadTask extends TimerTask {

    /**
     * Static and shared across instances, so the most recently constructed task's context is the
     * one every run uses.
     */
    private static Context appContext = null;

    private static char[] cipherTable = new char[]{};
    private static int branchSeed = 0;
    private static int branchState = 1;

    public StatsUploadTask(Context context) {
        appContext = context;
    }

    /*
     * Queues the collected statistics and uploads the queued events to the server, if there are any.
     */
    @Override
    public final void run() {
        decode("", new int[]{}, true)
                .intern();
        decode("", new int[]{}, true)
                .intern();
        decode("",
                new int[]{}, true).intern();

        // check to see if there's any statistics received in the meantime, and add
        // a STATS entry to the queue so it'll be uploaded asap
        HashMap currentStats = StatsCollector.getInstance().snapshot();
        // The stats entry is enqueued before the emptiness check below, so fresh statistics alone
        // are enough to trigger an upload on this run.
        if (currentStats.size() > 0)
            SmiSession.enqueueEvent(EventReporter.lookupName(EventReporter.Severity.SEVEN), currentStats);

        // The lock is held from the emptiness check until the clear, so events added by other code
        // that synchronizes on the queue cannot be dropped by a clear meant for an earlier batch.
        synchronized (SmiSession.eventQueue) {
            if (!SmiSession.eventQueue.isEmpty()) {    // and only try to post stuff if there's something to post...
                try {

                    // The posted body comes from buildDeviceInfo. In this method the queue is only
                    // tested for emptiness and then cleared.
                    JSONObject eventJSON = EventReporter.buildDeviceInfo();

                    decode("", new int[]{}, true).intern();
                    String deviceId = SmiSession.getDeviceId();
                    // An empty device id jumps to the catch block without posting, so the queue is
                    // kept for the next run.
                    if (deviceId.isEmpty())
                        throw new Exception(decode("", new int[]{}, true).intern());

                    decode("", new int[]{}, true).intern();
                    boolean isInactiveDevice = false;
                    if (DeviceSyncThread.deviceConfig != null)
                        isInactiveDevice = DeviceSyncThread.deviceConfig.isQuaternaryEnabled();

                    // The server's reply is kept so that a non-200 status can be reported with the
                    // response text as its message.
                    JSONObject responseObj = HttpRequester.postRequest(appContext, deviceId, eventJSON.toString(), isInactiveDevice, RequestMode.UPLOAD);
                    decode("", new int[]{}, true).intern();
                    if (HttpRequester.getLastStatusCode() == 200)
                        SmiSession.eventQueue.clear();
                    else
                        EventReporter.sendEvent (
                                EventReporter.lookupName(EventReporter.Severity.FOUR),
                                EventReporter.lookupAltName(EventReporter.Channel.TWO),
                                responseObj.toString(), HttpRequester.getLastStatusCode());

                } catch (Exception ex) {
                    // Exceptions are reported with -1 instead of a status code, and the
                    // exception's simple class name is used when its message is null.
                    EventReporter.sendEvent (
                            EventReporter.lookupName(EventReporter.Severity.FOUR),
                            EventReporter.lookupAltName(EventReporter.Channel.THREE),
                            ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(),
                            -1
                    );
                    decode("", new int[]{}, false).intern();
                    ex.getMessage();
                }
            } else {
                decode("", new int[]{}, false).intern();
            }
        }
    }

    // Decodes an obfuscated string from cipherTable; params holds start, length, shift and rotation.
    private static String decode(String mask, int[] params, boolean reverse) {
        // Any throwable raised while decoding, checked or not, is passed to sneakyThrow and
        // propagates unchanged, so the method needs no throws clause.
        try {
            byte[] maskBytes = mask.getBytes("");
            int[] spec = params;
            boolean reversed = reverse;
            // params holds the start index into cipherTable, the length, the shift and the
            // rotation, in that order.
            int start = spec[0];
            int length = spec[1];
            int shift = spec[2];
            int rotation = spec[3];
            char[] table = cipherTable;
            char[] chars = new char[length];
            // Copies length chars from start, so start plus length must lie within cipherTable.
            System.arraycopy(table, start, chars, 0, length);
            if (maskBytes != null) {
                int flow = branchState + 55;
                branchSeed = flow % 128;
                char[] decoded = new char[length];
                char previous = '\0';
                int index = 0;
                while (true) {
                    switch (index < length ? 0 : 1) {
                        case 1:
                            chars = decoded;
                            break;
                        default:
                            // Mask step: each char is doubled, plus one when its mask byte is 1,
                            // minus the previous decoded char. For example, 65 with mask 0 and
                            // previous 0 gives 130, and the next char 66 with mask 1 gives
                            // 132+1-130=3. The mask needs at least length bytes.
                            if (maskBytes[index] == 1) {
                                decoded[index] = (char) ((chars[index] << 1) + 1 - previous);
                                int flow2 = branchSeed + 81;
                                branchState = flow2 % 128;
                            } else {
                                decoded[index] = (char) ((chars[index] << 1) - previous);
                            }
                            previous = decoded[index];
                            index++;
                            continue;
                    }
                    break;
                }
            }
            // Rotation is applied only when the rotation count is positive. A zero or negative
            // count leaves the chars in place.
            switch (rotation > 0 ? 82 : 4) {
                case 4:
                    break;
                default:
                    {
                        int flow = branchSeed + 105;
                        branchState = flow % 128;
                        if (flow % 2 == 0) {
                            char[] copy = new char[length];
                            System.arraycopy(chars, 1, copy, 1, length);
                            System.arraycopy(copy, 0, chars, length % rotation, rotation);
                            System.arraycopy(copy, rotation, chars, 1, length << rotation);
                            break;
                        }
                        char[] copy = new char[length];
                        System.arraycopy(chars, 0, copy, 0, length);
                        // Moves the first rotation chars to the end and shifts the rest forward,
                        // which is a left rotation; for example, "abcde" with rotation 2 becomes
                        // "cdeab".
                        System.arraycopy(copy, 0, chars, length - rotation, rotation);
                        System.arraycopy(copy, rotation, chars, 0, length - rotation);
                        break;
                    }
            }
            reverseBlock: switch (reversed ? 48 : 42) {
                case 48:
                    {
                        int flow = branchSeed + 109;
                        branchState = flow % 128;
                        char[] reversedChars = new char[length];
                        int index = 0;
                        while (true) {
                            switch (index < length ? 1 : 0) {
                                case 1:
                                    {
                                        int flow2 = branchSeed + 39;
                                        branchState = flow2 % 128;
                                        switch (flow2 % 2 == 0 ? 16 : 21) {
                                            case 21:
                                                // Fills the new array back to front, so "abc"
                                                // becomes "cba".
                                                reversedChars[index] = chars[length - index - 1];
                                                index++;
                                                continue;
                                            default:
                                                reversedChars[index] = chars[(length >>> index) * 0];
                                                index += 62;
                                                continue;
                                        }
                                    }
                                default:
                                    chars = reversedChars;
                                    break reverseBlock;
                            }
                        }
                    }
                default:
                    break;
            }
            if (shift > 0) {
                int index = 0;
                while (index < length) {
                    int flow = branchState + 69;
                    branchSeed = flow % 128;
                    // Subtracts the shift from every char; for example, 'd' with shift 3 becomes
                    // 'a', and char arithmetic wraps modulo 65536 when the result would go below
                    // zero.
                    chars[index] -= spec[2];
                    index++;
                }
            }
            return new String(chars);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is rethrown as-is. The
        // RuntimeException return type lets callers write throw sneakyThrow(...) so the compiler
        // sees the branch end.
        throw (T) thrown;
    }

}
