/*
 * Runs a second availability check on its own thread and writes the outcome into a shared
 * SmiResult, which the creating thread reads after join. run first probes the given session's
 * socket, and only the Mode.FOUR status goes on. In that case it refreshes the device sync, starts
 * the worker, builds a fresh session from the stored user and pass, and probes that session in
 * turn. Every ending either sets a state and reason on the result or hands the refreshed session
 * to it through setZmi. decodeString turns encoded text into log tags and messages, using the four
 * static char keys with CharCipher.
 */
package com.lordatra.smi;

import android.content.Context;
import android.util.Log;

import com.lordatra.dex.CharCipher;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.codec.DeviceSyncThread;

import java.net.SocketTimeoutException;

final class SmiCheckThread extends Thread {

    private SmiSession session;
    private Context ctx;
    private String user;
    private String pass;
    /**
     * Output object shared with the creating thread; run returns nothing, so this is the only way
     * the outcome travels back.
     */
    private SmiResult result;
    private SmiManager owner;
    /**
     * Key chars passed to CharCipher.decode in the order x, y, z, w, set once by the static block.
     */
    private static char x;
    private static char y;
    private static char z;
    private static char w;

    // Branch-selection counters; their parity picks which branch runs
    private static int stepIndex = 0;
    private static int stepSeed = 1;

    static {
        w = '\u44D7';
        x = '\uD3BD';
        y = '\u8EF3';
        z = '\uD761';
    }

    /**
     * Only stores the references; no network work happens until start() runs run on the new
     * thread.
     */
    SmiCheckThread(SmiManager owner, SmiSession session, Context ctx, String user, String pass, SmiResult result) {
        this.owner = owner;
        this.session = session;
        this.ctx = ctx;
        this.user = user;
        this.pass = pass;
        this.result = result;
    }

    @Override
    public final void run() {
        int seed = stepSeed + 71;
        stepIndex = seed % 128;

        try {
            // The int status is compared with Mode constants. Any value other than FOUR ends the
            // check here: ONE copies the session's own status into the result through
            // SdState.valueOf, and every other value records a gateway connection failure.
            int status = SmiSession.connectSocket(session);
            if (SmiSession.Mode.FOUR != status) {
                if (SmiSession.Mode.ONE != status) {
                    result.setSdState(SdState.SD_NOT_AVAILABLE);
                    result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                } else {
                    result.setSdState(SdState.valueOf(session.getStatus()));
                }
                return;
            }

            try {
                // The refresh, worker start and new session must run in this order, because the
                // new session is created after the worker is up; its empty url and the stored
                // credentials match what SmiManager.checkNetwork uses.
                DeviceSyncThread.refresh();
                SmiSession.startWorker(ctx);
                SmiSession refreshed = SmiSession.createSession(ctx, "", user, pass, false);
                // Statuses 2 and 6 go on to the second socket probe. SD_NOT_AVAILABLE takes its
                // reason from the session's error code, WIFI gets an unknown reason, and any other
                // status returns with the result left as it was.
                if (refreshed.getStatus() != 2 && refreshed.getStatus() != 6) {
                    if (refreshed.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                        seed = stepSeed + 79;
                        stepIndex = seed % 128;
                        result.setSdState(SdState.SD_NOT_AVAILABLE);
                        result.setSdReason(SdReason.valueOf(refreshed.getErrorCode()));
                        return;
                    }

                    if (refreshed.getStatus() == SdState.WIFI.getStatusCode()) {
                        result.setSdState(SdState.WIFI);
                        result.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                    }
                    return;
                }

                // A Mode.ONE answer gives the result the whole refreshed session; any other answer
                // falls through to the gateway-failure state below.
                if (SmiSession.Mode.ONE == SmiSession.connectSocket(refreshed)) {
                    result.setZmi(refreshed);
                    return;
                }

                seed = stepIndex + 101;
                stepSeed = seed % 128;
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);

                seed = stepIndex + 85;
                stepSeed = seed % 128;
            } catch (SocketTimeoutException e) {
                Log.i(decodeString("").intern(), decodeString("").intern() + e);
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
            } catch (Exception e) {
                Log.i(decodeString("").intern(), decodeString("").intern() + e);
            }
        } catch (Exception e) {
            result.setSdState(SdState.SD_NOT_AVAILABLE);
            result.setSdReason(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
        }
    }

    // Decodes an encrypted string two characters at a time; the first output char holds the length
    private static String decodeString(String source) {
        // The seed's parity picks the start index, 0 or 1. Pairs are then decoded in place by
        // CharCipher, so the input must hold a full pair at every step from that start.
        int seed = stepSeed + 117;
        stepIndex = seed % 128;
        char[] input = source.toCharArray();
        char[] output = new char[input.length];
        int index = seed % 2 != 0 ? 1 : 0;
        char[] pair = new char[2];

        while (index < input.length) {
            seed = stepSeed + 79;
            stepIndex = seed % 128;
            pair[0] = input[index];
            pair[1] = input[index + 1];
            CharCipher.decode(pair, x, y, z, w);
            output[index] = pair[0];
            output[index + 1] = pair[1];
            index += 2;
        }

        // The first decoded char is read as the text length, so for a count of 5 the result is
        // output[1] through output[5].
        char count = output[0];
        return new String(output, 1, count);
    }
}
