/*
 * Tracks the access point name reported for the mobile network and remembers it across runs. The
 * constructor seeds the last known value either from the preference store or from the active
 * mobile network, depending on a session flag. matches then compares each incoming intent's value
 * with it, ignoring case, and persists and reports only changes. decodeString derives the key
 * strings and the system service name from a shared character table.
 */
package com.lordatra.smi.network;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;

/**
 * Handle connectivity changed events tries to retrieve
 * apn via extra info
 *
 */
public final class ConnectivityHandler implements IntentMatcher {
    /**
     * Last known value, null until seeded or changed by matches, and always compared ignoring
     * case.
     */
    private String extraInfo = null;
    private final String storeKey = decodeString('\0', 11, 0).intern();

    private final String extraKey = decodeString('\udfd7', 11, 11).intern();
    private final String stringKey = decodeString('\0', 9, 22).intern();

    private static char[] keyTable;
    private static long keyMultiplier;

    static {
        keyTable = new char[]{};
        keyMultiplier = 3236954398185919156L;
    }

    public ConnectivityHandler() {
        try {
            // Use the stored value when the session flag is set, otherwise read the active mobile network
            boolean networkUsable = SmiSession.isNetworkUsable();
            // Only a connected mobile network yields a value, so any other network type or no
            // connection leaves it null.
            if (!networkUsable) {
                String apn = null;
                ConnectivityManager systemService = (ConnectivityManager) SmiManager.getInstance().getAppContext().
                        getSystemService(decodeString('\0', 12, 115).intern());
                if (systemService != null) {
                    NetworkInfo activeNetworkInfo = systemService.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected() &&
                            ConnectivityManager.TYPE_MOBILE == activeNetworkInfo.getType()) {
                        apn = activeNetworkInfo.getExtraInfo();
                    }
                }
                extraInfo = apn;
            } else {
                extraInfo = PreferenceStore.getString(storeKey, null);
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    @Override
    public boolean matches(Intent intent) {
        // A NetworkInfo extra is checked first and a plain string extra is the fallback; a
        // NetworkInfo that is not connected gives no value.
        boolean result = false;
        String extra = null;
        Bundle extras = intent.getExtras();
        if (extras != null) {
            if (extras.containsKey(extraKey)) {
                NetworkInfo info = (NetworkInfo) extras.getParcelable(extraKey);

                if (NetworkInfo.State.CONNECTED == info.getState()) {
                    extra = info.getExtraInfo();
                }
            } else if (extras.containsKey(stringKey)) {
                extra = extras.getString(stringKey, null);
            }
        }
        // Returns true only for a non-empty value that differs from the stored one, so stored
        // "abc" and incoming "ABC" returns false without writing.
        if (extra != null && !extra.isEmpty()) {
            if (extraInfo == null || !extraInfo.equalsIgnoreCase(extra)) {
                extraInfo = extra;
                PreferenceStore.putString(storeKey, extra);
                result = true;
            }
        }
        return result;
    }

    // Decodes a string from the key table at the given offset
    private static String decodeString(char c, int length, int offset) {
        char[] cs = new char[length];
        for (int i = 0; i < length; i++) {
            // Each char is XORed with its index times the multiplier and with the seed char c,
            // then cut to 16 bits.
            cs[i] = (char) (int) (keyTable[offset + i] ^ i * keyMultiplier ^ c);
        }
        return new String(cs);
    }

}
