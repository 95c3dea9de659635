/*
 * Background thread that starts an SD session from the settings handed to its constructor. On API
 * level 14 or higher it first checks that the AesCipher singleton exists, then stores the settings
 * in SmiManager, then runs SmiSession.runSmiRequest. If the level is lower or the cipher is
 * missing, a context that implements SdStateChangeListener gets a SmiResult naming the reason, and
 * a line is logged. Any exception resets SmiSession's dispatch state and is reported through
 * EventReporter with the exception text appended.
 */
package com.lordatra.smi.session;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.dex.StringDecoder;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.info.EventReporter;

import java.util.List;

public final class SdStartThread extends Thread {
    private List<String> hostList;
    private Context context;
    private List<String> hostListAlt;
    private String sdToken;
    private String configName;
    private boolean enabled;
    /**
     * The -1 default is always replaced by the constructor argument.
     */
    private int sdMode = -1;

    /**
     * The parameters come in a different order than storeConfig takes them; hostListAlt goes
     * before hostList there.
     */
    public SdStartThread(final String sdToken, final Context context, final
                  String configName, final int sdMode, final boolean
            enabled, final List<String> hostListAlt, final List<String>
            hostList) {
        this.sdToken = sdToken;
        this.context = context;
        this.configName = configName;
        this.hostList = hostList;
        this.sdMode = sdMode;
        this.enabled = enabled;
        this.hostListAlt = hostListAlt;
    }

    public final void run() {
        try {
            if (Build.VERSION.SDK_INT >= 14) {
                if (AesCipher.getInstance() == null) {
                    // A context that does not implement the listener gets no callback; only the
                    // log line is written.
                    if (context instanceof SdStateChangeListener) {
                        SdStateChangeListener listener = (SdStateChangeListener) context;
                        listener.onChange(new SmiResult(SdReason
                                .SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED));
                    }
                    Log.i(decryptString("").intern(), decryptString("").intern());
                    return;
                }

                // The settings are stored before runSmiRequest, so the request runs with this
                // thread's token, mode and host lists.
                SmiManager.getInstance().storeConfig(sdToken, configName, sdMode, enabled, hostListAlt, hostList);

                SmiSession.runSmiRequest(context);

            } else {
                if (context instanceof SdStateChangeListener) {
                    SdStateChangeListener listener = (SdStateChangeListener) context;
                    listener.onChange(new SmiResult(SdReason
                            .SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED));
                }
                Log.i(decryptString("").intern(), decryptString("").intern());
            }
        } catch (Exception e) {
            // The reporting is wrapped in its own try, so a failure while resetting or sending the
            // event is also dropped and the thread ends.
            try {
                SmiSession.resetDispatched();
                decryptString("").intern();
                decryptString("").intern();
                EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.NINE)
                        , EventReporter.lookupAltName(EventReporter.Channel.THREE), decryptString("").intern()
                                + e, -1);
            } catch (Exception er) {
            }

        }
    }
private static long decryptKey = 6193087081374236755L;
/**
 * Passes the input through StringDecoder with decryptKey, then XORs each char from index 4 on with
 * a key char and (i - 4) * decryptKey. The compound ^= narrows that long to its low 16 bits. The
 * decoded array must hold at least four chars, or the String constructor throws.
 */
private static String decryptString(String input) {
 char[] data = StringDecoder.decode(decryptKey, (char[]) input.toCharArray());
 // the first four chars are the key for the rest
 for (int i = 4; i < data.length; i++) {
  data[i] ^= data[i % 4] ^ ((i - 4) * decryptKey);
 }
 return new String(data, 4, data.length - 4);
}
}
