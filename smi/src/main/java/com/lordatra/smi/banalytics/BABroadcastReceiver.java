/*
 * Receives broadcasts and logs each action, using a tag and message prefix decoded at runtime by
 * decodeString. When the action equals one decoded action name (ignoring case), it switches the
 * shared SmiWorker singleton into background mode. decodeString splits each pair of ints into four
 * 16-bit chars, passes them through BlockCipher.decryptBlock with a copy of stringKey, and keeps
 * the requested number of chars.
 */
package com.lordatra.smi.banalytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.lordatra.dex.BlockCipher;
import com.lordatra.smi.SmiWorker;

public class BABroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "[dmi]BABCReceiver";
    // Counters updated alternately along the control flow
    private static int flowState = 0;
    private static int flowParity = 1;
    // Key material for decoding the embedded strings
    private static int[] stringKey = {-2090773521, 482430734, -599627523, 869876711, -1977613570, -1532136228, -616677824, 2099724175, 647065337, 590031338, -1914852995, 356788821, -1189753466, -830014420, -1084419234, -1623379996, -1966691438, 1252903071};

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The worker is fetched before the action is checked, so it is obtained even for
        // broadcasts that are then ignored.
        SmiWorker instance = SmiWorker.getInstance();
        final String action = intent.getAction();
        // The second argument to decodeString is how many decoded chars to keep; for example, 10
        // ints give 20 chars, which are trimmed to 17.
        Log.i(decodeString(new int[]{-885281329, -903328676, -1015367367, -1198628020, -59985984, 1179707536, -1293423801, 184647097, -1483294066, 1358019123}, 17).intern(), decodeString(new int[]{1248259289, -1784162643, -609692892, -499133930, 1881670299, -1330870208}, 9).intern() + action);
        // A null action is only logged, and nothing else happens.
        if (action != null) {
            int step = flowState + 49;
            flowParity = step % 128;
            // Any other action returns early and leaves background mode unchanged.
            if (!action.equalsIgnoreCase(decodeString(new int[]{-389456234, -1398255444, 1342200473, 998587811, 1775784286, 1383749850, 745868930, -1559615789}, 16).intern())) {
                return;
            }
            int modeStep = flowState + 101;
            flowParity = modeStep % 128;
            // The upload alarm's action turns background mode on, which runs the due upload.
            instance.setBackgroundMode(true);
            int tailStep = flowParity + 31;
            flowState = tailStep % 128;
            if ((tailStep % 2 != 0 ? '=' : '%') != '=') {
            } else {
            }
        }
    }

    // Decodes an encrypted string, two ints (four chars) per block, trimmed to the given length
    private static String decodeString(int[] encoded, int length) {
        int step = flowParity + 11;
        flowState = step % 128;
        int[] input = encoded;
        int[] keySource = stringKey;
        char[] block = new char[4];
        // Each int carries two chars, so the output is twice the input length, and the requested
        // length must not exceed it or the String constructor throws.
        char[] output = new char[input.length << 1];
        // The loop works on a copy, so stringKey keeps its declared values whatever decryptBlock
        // does to the array it receives.
        int[] key = (int[]) keySource.clone();
        int index = 0;
        while (true) {
            if (!(index < input.length)) {
                return new String(output, 0, length);
            }
            int loopStep = flowParity + 85;
            flowState = loopStep % 128;
            // The high half comes before the low half, and the input needs an even count, since
            // each step reads index + 1.
            block[0] = (char) (input[index] >> 16);
            block[1] = (char) input[index];
            block[2] = (char) (input[index + 1] >> 16);
            block[3] = (char) input[index + 1];
            BlockCipher.decryptBlock(block, key, false);
            output[index << 1] = block[0];
            output[(index << 1) + 1] = block[1];
            output[(index << 1) + 2] = block[2];
            output[(index << 1) + 3] = block[3];
            index += 2;
        }
    }
}
