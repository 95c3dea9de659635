/*
 * Tracks the active network from connectivity broadcasts and passes mobile and Wi-Fi changes to
 * one static StateListener. refreshNetworkType seeds lastNetworkType and creates the
 * ConnectivityHandler matcher. onReceive relies on that matcher, because a connected mobile
 * broadcast calls intentMatcher.matches without a null check. lastNetworkType holds back repeat
 * notices for the same type, and isConnected exposes the connected flag. Errors in onReceive are
 * sent to EventReporter instead of being thrown.
 */
package com.lordatra.smi.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.logging.SdkLogger;
import com.lordatra.smi.session.SmiSession;

public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Starts at -1 until a type is recorded; 0 and 1 are compared as ConnectivityManager's mobile
     * and Wi-Fi type constants.
     */
    private static int lastNetworkType;
    /**
     * Can become true only for a reported but disconnected non-Wi-Fi network while SmiManager
     * reports not enabled; every other onReceive path clears it.
     */
    private static boolean connected;
    private static StateListener listener;
    private static IntentMatcher intentMatcher;
    private static char[] encodedChars;
    private static long cipherKey;
    // Counters that drive the opaque branches below
    private static int branchCounter = 0;
    private static int branchIndex;

    static {
        branchIndex = 1;
        encodedChars = new char[]{};
        cipherKey = -9018760135790539607L;
        lastNetworkType = -1;
        connected = false;
        listener = null;
        intentMatcher = null;
        int step = branchCounter + 3;
        branchIndex = step % 128;
    }

    public static void refreshNetworkType(Context context) {
        int step = branchCounter + 15;
        branchIndex = step % 128;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode('\ue7ab', 12, 0).intern());
        // Without the service the method returns early, leaving lastNetworkType and intentMatcher
        // untouched.
        if (connectivityManager == null) {
            return;
        }
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // Only a connected network updates the stored type; a missing or disconnected network
        // keeps the previous value.
        if (networkInfo != null && networkInfo.isConnected()) {
            int nextStep = branchIndex + 21;
            branchCounter = nextStep % 128;
            ˏ:
            lastNetworkType = networkInfo.getType();
        }
        // Created once and then reused for the rest of the process.
        if (intentMatcher == null) {
            intentMatcher = new ConnectivityHandler();
        }
    }

    public static void setListener(StateListener stateListener) {
        int step = branchCounter + 99;
        branchIndex = step % 128;
        // Replaces any earlier listener; null silences notifications because onReceive checks for
        // it.
        listener = stateListener;
        int nextStep = branchIndex + 39;
        branchCounter = nextStep % 128;
    }

    public final void onReceive(Context context, Intent intent) {
        int step = branchIndex + 25;
        branchCounter = step % 128;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decode('\ue7ab', 12, 0).intern());
            if (connectivityManager == null) {
                return;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Stores the telephony network type, mapped through SmiSession.lookupString, into
            // SmiSession.sdkVersion on every broadcast that gets past the service check.
            SmiSession.sdkVersion = SmiSession.lookupString(((TelephonyManager) context.getSystemService(decode('\u42d2', 5, 75).intern())).getNetworkType());
            if (networkInfo != null && !networkInfo.isConnected() && 1 != networkInfo.getType()) {
                int enabledStep = branchIndex + 71;
                branchCounter = enabledStep % 128;
                boolean enabled = SmiManager.getInstance().isEnabled();
                if (enabled) {
                    connected = false;
                } else {
                    int flagStep = branchIndex + 79;
                    branchCounter = flagStep % 128;
                    if (flagStep % 2 == 0) {
                        connected = true;
                    } else {
                        connected = false;
                    }
                }
            } else {
                connected = false;
            }
            // Only a present, connected network reaches the type handling below; connected has
            // already been settled above.
            if (networkInfo == null)
                return;
            if (!networkInfo.isConnected()) {
                return;
            }
            int typeStep = branchCounter + 79;
            branchIndex = typeStep % 128;
            boolean mobile;
            if (0 == networkInfo.getType()) {
                int mobileStep = branchIndex + 63;
                branchCounter = mobileStep % 128;
                mobile = true;
            } else {
                mobile = false;
            }
            networkInfo.getType();
            // A mobile network notifies when the matcher accepts the intent or the previous type
            // was not mobile. Example: with lastNetworkType 1, a mobile broadcast notifies and
            // sets it to 0, and a second mobile broadcast notifies only if matches returns true.
            if (mobile && (intentMatcher.matches(intent) || lastNetworkType != 0)) {
                SdkLogger.log(decode('\u0f54', 2, 119).intern());
                lastNetworkType = 0;
                NetworkState networkState = NetworkState.MOBILE;
                if (listener != null) {
                    int notifyStep = branchIndex + 45;
                    branchCounter = notifyStep % 128;
                    listener.onStateChange(networkState);
                }
                // Only mobile changes run flushAll and then enableIfAllowed, in that order.
                AnalyticsCollector analyticsCollector = AnalyticsCollector.getInstance();
                analyticsCollector.flushAll();
                analyticsCollector.enableIfAllowed();
                return;
            }
            // Wi-Fi notifies only on a change from another type; other types neither notify nor
            // update lastNetworkType.
            if (1 == networkInfo.getType() && 1 != lastNetworkType) {
                lastNetworkType = 1;
                if (listener != null) {
                    listener.onStateChange(NetworkState.WIFI);
                    int notifyStep = branchIndex + 49;
                    branchCounter = notifyStep % 128;
                }
            }
        } catch (Exception e) {
            // Any exception, including one thrown by the listener, is reported with its toString
            // appended; a failure while reporting is swallowed so the receiver never throws.
            try {
                EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.NINE),
                        EventReporter.lookupAltName(EventReporter.Channel.THREE),
                        decode('\0', 29, 150).intern() + e.toString(), -1);
            } catch (Exception ignored) {
            }
        }

    }

    public static boolean isConnected() {
        int step = branchIndex + 61;
        branchCounter = step % 128;
        // Reflects the latest onReceive result, or false before any broadcast.
        boolean value = connected;
        int nextStep = branchIndex + 91;
        branchCounter = nextStep % 128;
        return value;
    }

    // Decodes an obfuscated string constant from encodedChars
    private static String decode(char seed, int length, int offset) {
        int step = branchIndex + 25;
        branchCounter = step % 128;
        char[] chars = new char[length];
        int nextStep = branchIndex + 91;
        branchCounter = nextStep % 128;
        // Each char mixes the table entry at offset plus i with i times cipherKey and the seed, so
        // offset plus length must stay within encodedChars.
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * cipherKey ^ seed);
        }
        return new String(chars);
    }
}
