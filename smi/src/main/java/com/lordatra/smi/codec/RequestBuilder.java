/*
 * Builds a request query string once, at construction: a given prefix followed by a URL-encoded
 * list of key/value fields that describe the app and device. The values come from SmiManager, the
 * Android release from Build.VERSION, the app's versionName and package name, and a block chosen
 * by connectionType. All literal keys and separators come from decodeString, which XORs slices of
 * keyChars. toggleSeed and toggleState are shared static counters whose parity picks the delimiter
 * in buildParams and the first filled char in decodeString, so the order of calls changes the
 * decoded text. getParams returns the cached string, and isEnabled returns the flag given to the
 * constructor.
 */
package com.lordatra.smi.codec;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.SmiManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class RequestBuilder {
    private static int toggleSeed;
    private static int toggleState;
    private static long seed;
    private static char[] keyChars;
    /**
     * Only reported by isEnabled; building the params does not read it.
     */
    private boolean enabled;
    private int retryCount;
    /**
     * Compared with the RemoteConfig.Mode constants in buildParams to choose which parameter block
     * is appended.
     */
    private int connectionType;
    /**
     * Computed once in the constructor; getParams returns it without rebuilding.
     */
    private String params;
    static {
        RequestBuilder.toggleSeed = 1;
        RequestBuilder.toggleState = 0;
        RequestBuilder.keyChars = new char[] {};
        // Multiplied by the char index in decodeString; after the cast to char, only the low 16
        // bits of each product matter.
        RequestBuilder.seed = -2086376291411882173L;
    }
    
    public RequestBuilder(final boolean enabled, final String prefix, final int connectionType, final int retryCount) {
        super();
        this.enabled = enabled;
        this.connectionType = connectionType;
        this.retryCount = retryCount;
        // buildParams dereferences SmiManager.getInstance().getAppContext() without a null check,
        // so the context must be available before a RequestBuilder with a non-empty prefix is
        // made.
        this.params = this.buildParams(prefix);
    }

    public final boolean isEnabled() {
        final int current = RequestBuilder.toggleSeed;
        final int first = current + 97;
        RequestBuilder.toggleState = first % 128;
        final boolean result = this.enabled;
        final int second = RequestBuilder.toggleSeed + 121;
        RequestBuilder.toggleState = second % 128;
        return result;
    }
    
    private String buildParams(final String prefix) {
        final int current = RequestBuilder.toggleState;
        final int step = current + 33;
        RequestBuilder.toggleSeed = step % 128;
        final String delimiter;
        // The parity of step picks between two decoded delimiters; for example, with toggleState
        // 0, step is 33, which is odd, so the first branch runs.
        if (step % 2 != 0) {
            delimiter = decodeString('\0', 1, 34).intern();
        }
        else {
            delimiter = decodeString('\0', 0, 98).intern();
        }
        String encoded = "";
        // A null or empty prefix yields an empty string, but only after the delimiter has already
        // been decoded and toggleSeed updated.
        if (prefix == null || prefix.isEmpty()) {
            return "";
        }
        String versionName = "";
        try {
            final SmiManager instance = SmiManager.getInstance();
            final Context appContext = instance.getAppContext();
            final PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            // When packageInfo is null, versionName stays empty and that field is sent blank.
            if (packageInfo != null) {
                RequestBuilder.toggleState = (RequestBuilder.toggleSeed + 101) % 128;
                versionName = packageInfo.versionName;
            }
            final StringBuilder query = new StringBuilder();
            final StringBuilder fields = query.append(decodeString('\u8352', 13, 21).intern()).append(delimiter);
            SmiManager.getInstance();
            // The ternary appends exactly one block. MODE_PRIMARY and any other mode each add
            // ParamValues.defaultValue once under different decoded keys, while MODE_SECONDARY
            // adds it twice, separated by another decoded string.
            fields.append(SmiManager.loadDecodedValue()).append(decodeString('\0', 1, 11).intern()).append(decodeString('\0', 9, 35).intern()).append(delimiter).append(new StringBuilder().append(LookupStrings.Keys.label).append(Build.VERSION.RELEASE).toString()).append(decodeString('\0', 1, 11).intern()).append(decodeString('\u1a0c', 9, 44).intern()).append(delimiter).append(versionName).append(decodeString('\0', 1, 11).intern()).append((this.connectionType == RemoteConfig.Mode.MODE_PRIMARY) ? (new StringBuilder().append(decodeString('\0', 11, 0).intern()).append(ParamValues.defaultValue).append(decodeString('\0', 1, 11).intern()).toString()) : ((this.connectionType == RemoteConfig.Mode.MODE_SECONDARY) ? (new StringBuilder().append(decodeString('\0', 11, 0).intern()).append(ParamValues.defaultValue).append(decodeString('\0', 5, 12).intern()).append(ParamValues.defaultValue).append(decodeString('\0', 1, 11).intern()).toString()) : (new StringBuilder().append(decodeString('\0', 4, 17).intern()).append(ParamValues.defaultValue).append(decodeString('\0', 1, 11).intern()).toString()))).append(decodeString('\u33f9', 6, 53).intern()).append(delimiter).append(SmiManager.getInstance().getAppContext().getPackageName()).append(decodeString('\0', 1, 11).intern()).append(decodeString('\u8994', 15, 59).intern()).append(delimiter).append(decodeString('\0', 17, 74).intern());
            // The whole field list is encoded as one string, so any reserved characters in the
            // delimiters and separators are escaped along with the values. The charset name is
            // itself decoded.
            encoded = URLEncoder.encode(query.toString(), decodeString('\uc931', 5, 91).intern());
        }
        catch (final PackageManager.NameNotFoundException ex) {
            Log.i(decodeString('\u2515', 20, 96).intern(), new StringBuilder().append(decodeString('\0', 52, 116).intern()).append(ex).toString());
        }
        catch (final UnsupportedEncodingException ex) {
            Log.i(decodeString('\u2515', 20, 96).intern(), new StringBuilder().append(decodeString('\0', 52, 116).intern()).append(ex).toString());
        }
        return new StringBuilder().append(prefix).append(encoded).toString();
    }
    
    public final String getParams() {
        RequestBuilder.toggleSeed = (RequestBuilder.toggleState + 31) % 128;
        final String params = this.params;
        RequestBuilder.toggleState = (RequestBuilder.toggleSeed + 99) % 128;
        return params;
    }
    
    // XORs a slice of keyChars with a position-dependent mask and the given char.
    private static String decodeString(final char c, final int size, final int off) {
        final int current = RequestBuilder.toggleState;
        RequestBuilder.toggleSeed = (current + 1) % 128;
        // When the updated toggleSeed is even, index 0 is skipped and stays '\0'; for example,
        // toggleState 1 gives toggleSeed 2, so start is 1.
        final int start = (RequestBuilder.toggleSeed % 2 == 0) ? 1 : 0;
        final char[] value = new char[size];
        // toggleSeed is overwritten again from toggleState, so the next call's parity depends on
        // toggleState, not on the start chosen here.
        RequestBuilder.toggleSeed = (RequestBuilder.toggleState + 5) % 128;
        for (int i = start; i < value.length; ++i) {
            // Each char is keyChars[off + i] XOR (i * seed), truncated to 16 bits and then XORed
            // with c. This reads size chars starting at off, so off + size must stay within
            // keyChars.
            value[i] = (char)(((char)(RequestBuilder.keyChars[off + i] ^ i * RequestBuilder.seed)) ^ c);
        }
        return new String(value);
    }
}
