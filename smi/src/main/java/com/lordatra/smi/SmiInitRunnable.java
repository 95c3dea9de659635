/*
 * Runs SmiSession.runSmiRequest on the background thread that SmiManager.startSession starts, and
 * on every way out clears the manager's starting flag through clearStarting, so that a later
 * startSession can launch it again. Ordinary exceptions from the request are absorbed. Other
 * throwables are passed on after the flag is cleared. decodeString rebuilds text from CHAR_TABLE
 * using per-char flag bytes, a rotation and a shift, and rethrow lets checked throwables leave
 * methods that do not declare them.
 */
package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.session.SmiSession;

final class SmiInitRunnable implements Runnable {

    private Context ctx;
    private com.lordatra.smi.network.NetworkReceiver receiver;
    private SmiManager owner;
    private static char[] CHAR_TABLE;

    // Branch-selection counters; their parity picks which branch runs
    private static int stepIndex = 0;
    private static int stepSeed = 1;

    static {
        CHAR_TABLE = new char[]{};
    }

    SmiInitRunnable(SmiManager owner, Context ctx) {
        this.owner = owner;
        this.ctx = ctx;
        this.receiver = null;
    }

    @Override
    public final void run() {
        try {
            int seed = stepIndex + 27;
            stepSeed = seed % 128;

            try {
                // Each path after this call reaches clearStarting exactly once: the normal path
                // below, the Exception path through finally, and the Throwable path before it
                // rethrows. Without that, startSession would keep logging instead of starting a
                // new runnable.
                SmiSession.runSmiRequest(ctx);
            } catch (Exception e) {
                try {
                    decodeString("",
                            new int[]{}).intern();
                    decodeString("",
                            new int[]{}).intern();
                } finally {
                    SmiManager.clearStarting(owner);
                }
                return;
            } catch (Throwable t) {
                SmiManager.clearStarting(owner);
                throw t;
            }

            SmiManager.clearStarting(owner);

            seed = stepSeed + 113;
            stepIndex = seed % 128;
        } catch (Throwable thrown) {
            // The outer catch passes any throwable on unchanged, through the generic rethrow.
            throw rethrow(thrown);
        }
    }

    // Decodes a string from the character table using a bit mask, a rotation and a shift
    private static String decodeString(String source, int[] params) {
        try {
            // params holds [offset into CHAR_TABLE, char count, shift, rotation]. The count chars
            // starting at offset are copied out first, and the later steps work on that copy.
            int seed = stepIndex + 35;
            stepSeed = seed % 128;
            byte[] bits = source.getBytes("");
            int[] values = params;
            int offset = params[0];
            int count = values[1];
            int shift = values[2];
            int rotation = values[3];
            char[] table = CHAR_TABLE;
            char[] chars = new char[count];
            System.arraycopy(table, offset, chars, 0, count);
            if (bits != null) {
                char[] decoded = new char[count];
                char previous = '\0';
                for (int i = 0; i < count; i++) {
                    seed = stepIndex + 115;
                    stepSeed = seed % 128;
                    boolean bitSet;
                    // The seed's parity sets which byte value counts as a set flag. Each char
                    // becomes twice its value, plus 1 when flagged, minus the previous decoded
                    // char. For example, chars {5, 3} with flags {set, clear} give 11, then 6 -
                    // 11, which wraps to 65531 as a char.
                    if (seed % 2 == 0) {
                        bitSet = bits[i] == 0;
                    } else {
                        bitSet = bits[i] == 1;
                    }

                    if (bitSet) {
                        decoded[i] = (char) ((chars[i] << 1) + 1 - previous);
                    } else {
                        decoded[i] = (char) ((chars[i] << 1) - previous);
                    }
                    previous = decoded[i];
                }
                chars = decoded;
            }

            // Rotates left by rotation places: the first rotation chars move to the end, so
            // "abcde" with rotation 2 becomes "cdeab".
            if (rotation > 0) {
                char[] copy = new char[count];
                System.arraycopy(chars, 0, copy, 0, count);
                System.arraycopy(copy, 0, chars, count - rotation, rotation);
                System.arraycopy(copy, rotation, chars, 0, count - rotation);
            }

            // Subtracts the shift from every char, wrapping around within the 16-bit char range.
            if (shift > 0) {
                for (int i = 0; i < count; i++) {
                    chars[i] -= values[2];
                }
            }

            return new String(chars);
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * The unchecked cast to T, which is inferred as RuntimeException at call sites, throws the
     * original throwable unchanged without the compiler requiring a throws clause. The return type
     * lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
