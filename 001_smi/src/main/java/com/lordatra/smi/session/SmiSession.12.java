package com.lordatra.smi.session;

import android.os.Build;
import android.webkit.WebView;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.net.PortServer;
import com.lordatra.smi.net.ProxyManager;
import java.io.Serializable;
import java.util.List;
import java.util.Set;

public class SmiSession implements Serializable, Runnable {
    public static final String logTag;
    private static boolean expired;
    public static boolean enabled;
    private static char[] charTable;
    private static int counter2;
    static int counter;
    private static boolean configLoaded;
    private static long bytesSaved;
    private static long bytesTotal;
    private static String[] fallbackUrls;
    private static long elapsedMillis;
    static int counterD;
    private static boolean active2;
    private static List<SdStateChangeListener> listeners;
    static final Set<String> allowedHosts;
    private static PortServer settings;
    private static boolean collectCellInfo;
    public static String sdkVersion;
    private String country;
    private static long lastSentTime;
    static final Set<String> blockedHosts;
    private Exception lastError;

    public static void configureWebView(WebView webview) {
        counterD = (counter + 107) % 128;
        configLoaded = false;
        if (settings != null) {
            if (Build.VERSION.SDK_INT > 18) {
                counter = (counterD + 123) % 128;
                ProxyManager.enableProxy(webview.getContext().getApplicationContext(), decodeString(9, '\u0000', 3437).intern(), settings.getPort());
            }
        }
    }

    public static boolean isSdkActive() {
        int next = counterD + 1;
        counter = next % 128;
        return next % 2 != 0;
    }

    public static boolean hasConfig() {
        int next = counterD + 121;
        counter = next % 128;
        if (next % 2 != 0) {
            // fails on an odd counter value
            int length = ((Object[]) null).length;
        }
        if (settings == null) {
            return false;
        }
        next = counter + 97;
        counterD = next % 128;
        return next % 2 != 0;
    }

    public static void addStateListener(SdStateChangeListener stateChangeListener) {
        counter = (counterD + 75) % 128;
        listeners.add(stateChangeListener);
        counterD = (counter + 113) % 128;
    }

    private static String readStoredValue() {
        counterD = (counter + 85) % 128;
        String str = PreferenceStore.getString(decodeString(6, '\uc834', 1702).intern(), (String) null);
        AesCipher instance = AesCipher.getInstance();
        String str2 = "";
        if (str != null) {
            counterD = (counter + 119) % 128;
            try {
                str2 = instance.decrypt(str);
            } catch (Exception e) {
                // an undecodable stored value yields the empty string
            }
        }
        return str2;
    }

    public static boolean isReady2() {
        int next = counter + 29;
        counterD = next % 128;
        boolean z = collectCellInfo;
        if (next % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        next = counterD + 7;
        counter = next % 128;
        if (next % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return z;
    }

    public static void resetTransferStats() {
        counter = (counterD + 41) % 128;
        bytesSaved = 0L;
        bytesTotal = 0L;
        int next = counter + 83;
        counterD = next % 128;
        if (next % 2 == 0) {
            int fault = 30 / 0;
        }
    }

    // Decodes an obfuscated string from the character table.
    private static String decodeString(int i, char c, int i2) {
        char[] cArr = new char[i];
        counter = (counterD + 69) % 128;
        int i3 = 0;
        while (i3 < i) {
            counter = (counterD + 105) % 128;
            cArr[i3] = (char) (charTable[i2 + i3] ^ i3 * elapsedMillis ^ c);
            i3++;
        }
        return new String(cArr);
    }

    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
