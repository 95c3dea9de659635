/*
 * A timer task that postRequest's daemon Timer runs after activeTimeoutSec seconds on API 21 and
 * later. It aborts its HttpPost and sets HttpRequester.lastStatusCode to 100012. postRequest's
 * loop treats that code as a retryable timeout even in debugMode2, and the timer is cancelled if
 * the response comes back first.
 */
package com.lordatra.smi.http;

import java.util.TimerTask;

import org.apache.http.client.methods.HttpPost;

final class PostAbortTask extends TimerTask {
    private static int keyA = -1840051024;
    private static int keyB = 23;
    private static byte[] keyBytes = new byte[0];
    private static int keyC = -425819288;
    /**
     * The request to abort; run() skips the abort when it is null.
     */
    private HttpPost request;
    private static int flowCounter = 0;
    private static int flowState = 1;

    PostAbortTask(HttpPost req) {
        this.request = req;
    }

    @Override
    public final void run() {
        int i2 = flowCounter + 75;
        flowState = i2 % 128;
        if (this.request != null) {
            int i3 = flowCounter + 9;
            flowState = i3 % 128;
            decodeString(425819379, (byte) -93, (short) -51, 1840051024).intern();
            decodeString(425819353, (byte) 29, (short) 76, 1840051037).intern();
            // abort() makes the blocked execute call throw, and postRequest catches that in its
            // generic catch. The code written next is the status that catch leaves in place.
            this.request.abort();
            HttpRequester.lastStatusCode = 100012;
        }
        int i4 = flowState + 3;
        flowCounter = i4 % 128;
    }

    /**
     * Builds the string one character at a time, with keyC added to i for the first character.
     * Each later character is the previous one plus ((table byte + s) cut to a byte) XOR b, with
     * the table read backwards from index. For length 3 the characters are c0, c0 + d1, c0 + d1 +
     * d2.
     */
    private static String decodeString(int i, byte b, short s, int i2) {
        StringBuilder builder = new StringBuilder();
        // With keyB at 23 this is -1, which selects reading the length from the table.
        int length = -24 + keyB;
        // a length of -1 means the length is read from the key table
        boolean fromTable = length == -1;
        if (fromTable) {
            if (keyBytes != null) {
                int i4 = flowState + 35;
                flowCounter = i4 % 128;
                // The parity of the updated counter chooses between the additive and the shifted
                // table lookup, and either result is cut to a byte.
                if (i4 % 2 == 0) {
                    length = (byte) (keyBytes[i2 + keyA] + keyB);
                } else {
                    length = (byte) (keyBytes[i2 * keyA] << keyB);
                }
            } else {
                length = (short) (((short[]) null)[i2 + keyA] + keyB);
            }
        }
        // A length of zero or less yields an empty string.
        if (length > 0) {
            int i5 = flowState + 5;
            flowCounter = i5 % 128;
            int index = i2 + length - 2 + keyA + (fromTable ? 1 : 0);
            char c = (char) (i + keyC);
            builder.append(c);
            for (int j = 1; j < length; j++) {
                if (keyBytes != null) {
                    c += (byte) (keyBytes[index--] + s) ^ b;
                } else {
                    c += (short) (((short[]) null)[index--] + s) ^ b;
                }
                builder.append(c);
            }
        }
        String str = builder.toString();
        int i6 = flowCounter + 121;
        flowState = i6 % 128;
        return str;
    }
}
