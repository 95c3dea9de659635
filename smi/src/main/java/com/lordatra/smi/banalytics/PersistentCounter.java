/*
 * Keeps two persistent call counts: a foreground count, bumped when SmiSession reports a usable
 * network, and a background count otherwise. The constructor loads both counts from
 * PreferenceStore, but only when SmiManager has an app context. incrementCount writes the bumped
 * value straight back, so a later counter picks it up. reset removes both stored keys and zeroes
 * the fields.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.location.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

final public class PersistentCounter {

    /**
     * Held in memory and mirrored to PreferenceStore after each increment; read back only by the
     * constructor.
     */
    private volatile int foregroundCount = 0;

    private volatile int backgroundCount = 0;

    public PersistentCounter() {

        if (foregroundCount == 0 && backgroundCount == 0) {
            // Without an app context nothing is loaded and both counts start at zero.
            if(null != SmiManager.getInstance().getAppContext()) {

                // Each key is read only when present, so an absent key leaves its count at 0.
                if(PreferenceStore.contains(decode("")
                        .intern())) {
                    foregroundCount = PreferenceStore.getInt(decode("")
                            .intern(), 0);
                }
                if(PreferenceStore.contains(decode("")
                        .intern())) {
                    backgroundCount = PreferenceStore.getInt(decode("")
                            .intern(), 0 );
                }
            }
            }
        }


    public final int getForegroundCount() {

        return (int) foregroundCount;
    }

    public final int getBackgroundCount() {

        return (int) backgroundCount;
    }

    public final void incrementCount() {

        // Stays false if isNetworkUsable throws, so a failed check counts as background.
        boolean isActive = false;
        try {
            isActive = SmiSession.isNetworkUsable();
        } catch(Exception e) {

        }

        if(isActive) {
            foregroundCount++;
            // Persisting on every increment keeps the stored value equal to the field.
            PreferenceStore.putInt(decode("")
                    .intern(), foregroundCount);
        } else {
            backgroundCount++;
            PreferenceStore.putInt(decode("")
                    .intern(), backgroundCount);
        }

    }

    final protected void reset() {

        // Keys are removed before the fields are zeroed, so a counter built after reset also loads
        // nothing and starts at zero.
        List<String> keys = new ArrayList<String>();
        keys.add(decode("")
                .intern());
        keys.add(decode("")
                .intern());
        PreferenceStore.removeKeys(keys);
        foregroundCount = 0;
        backgroundCount = 0;
    }

    /**
     * Only its low 16 bits matter, since decode casts each XOR result to char.
     */
    private static long xorKey = 2289808250806494703L;

    // The first char is the seed; every following char is xored with its index times the seed and the key.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        char seed = chars[0];
        // The output is one char shorter than the input because the seed is not emitted.
        char[] decoded = new char[chars.length - 1];
        for (int index = 1; index < chars.length; ++index) {
            decoded[index - 1] = (char) (int) (chars[index] ^ index * seed ^ xorKey);
        }
        String result = new String(decoded);
        return  result;
    }
}
