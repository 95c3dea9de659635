package com.lordatra.smi.session;

import android.util.Log;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.codec.TokenGenerator;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.PreferenceStore;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONObject;

/**
 * Most configuration lives in static fields, so parseConfig on any instance overwrites host,
 * apiKey, interval and the expiry values for every instance.
 */
public class SmiSession implements Serializable, Runnable {
    public static final String logTag;

    private String carrier;
    private Exception lastError;

    private int port;
    private int resultCode = 0;
    private String userAgent = "";
    private String cacheValue;
    private static StatusMessages reporter;
    private static String brand;
    private static String[] fallbackUrls;
    private static int backoffMultiplier;
    private String checksum;
    private static String lastMessage;
    public static String sdkVersion;

    private static List<String> pendingUrls;
    private static String cookie;
    private static int connectTimeout;

    private static String host;
    private static String appName;
    private static boolean active;
    private static String appSuffix;
    private String cacheKey;
    private String endpoint2;
    private String packageName = "";
    private boolean allowed;
    public static boolean enabled;
    private static AtomicLong requestCounter;
    private static long interval;
    private static long lastSentTime;
    private static int batchSize;
    private String country;
    private static boolean compressed;
    private static long startTime;
    private static String apiKey;
    private String token = "";
    private static boolean expired;
    public static ScheduledExecutorService executor;

    protected static ScheduledFuture pendingTask;
    private static int retryCount;
    private Record listener;
    private String language;
    private long bytesReceived;
    private static boolean initialized;
    private static int maxRetries2;
    private int status;
    private long baseTime;
    // Rolling counters that select between branches on every call
    static int counterD;
    static int counter2;
    private static String apiKey2;
    private static String carrierName;

    public static void updateTrackedApps(List<String> list) {
        // The counters are always reduced modulo 128, so they stay within 0..127.
        counter2 = (counterD + 19) % 128;
        if (list != null) {
            int step = counterD + 31;
            counter2 = step % 128;
            boolean sameApps;
            List<String> current = pendingUrls;
            if (step % 2 == 0) {
                ((SmiSession) null).super$hashCode();
            }
            // With no stored list yet, any non-null list counts as a change.
            if (current == null) {
                counter2 = (counterD + 125) % 128;
                sameApps = false;
            } else {
                // Comparing as sets ignores order and duplicates, so a reordered list does not
                // trigger a reset.
                sameApps = new HashSet<>(list).equals(new HashSet<>(current));
            }
            if (!sameApps) {
                // The flag is written before the new set is stored and the worker is stopped.
                PreferenceStore.putBoolean(decodeString(13, '\0', 601).intern(), true);
                reportStrings();
                HashSet<String> appSet = new HashSet<>();
                appSet.addAll(list);
                // The field keeps the caller's list, while the preference receives a separate set
                // built from it.
                pendingUrls = list;
                PreferenceStore.putStringSet(decodeString(7, '\u15e8', 1647).intern(), appSet);
                SmiWorker.getInstance().stop();
                return;
            }
        }
        // Reached only when the list is null or has the same members as the stored one.
        Log.i(logTag, decodeString(31, '\0', 2134).intern());
        counterD = (counter2 + 21) % 128;
    }

    public static void updateKey(String str) {
        if (str != null) {
            int step = counter2 + 55;
            counterD = step % 128;
            // The comparison ignores case, and a null stored key never matches, so the first key
            // is always stored.
            boolean sameKey = str.equalsIgnoreCase(apiKey2);
            if (step % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            if (!sameKey) {
                PreferenceStore.putBoolean(decodeString(13, '\0', 601).intern(), true);
                reportStrings();
                // The field is updated before encryption, so if encryption fails, a repeat call
                // with the same key still returns early.
                apiKey2 = str;
                AesCipher cipher = AesCipher.getInstance();
                try {
                    String encrypted = cipher.encrypt(str);
                    PreferenceStore.putString(decodeString(6, '\uc834', 1702).intern(), encrypted);
                    SmiWorker.getInstance().stop();
                } catch (Exception e) {
                    // On encryption failure nothing is persisted and the worker keeps running;
                    // only an event is sent.
                    EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.THREE), EventReporter.lookupAltName(EventReporter.Channel.TWO), decodeString(15, '\uf4fe', 2196).intern() + e, -1);
                }
                return;
            }
        }
        Log.i(logTag, decodeString(32, '\0', 2211).intern());
        counter2 = (counterD + 113) % 128;
    }

    private static boolean isModeMatch() {
        int step = counterD + 19;
        counter2 = step % 128;
        if (step % 2 == 0) {
            return decodeString(64, '\u4a61', 13095).intern().equals(carrierName);
        }
        return decodeString(12, '\u4a61', 2243).intern().equals(carrierName);
    }

    private void parseConfig(JSONObject json) throws Exception {
        counter2 = (counterD + 61) % 128;
        // The nested object, host and appSuffix are required, and getJSONObject or getString
        // throws if they are missing. All later fields are optional.
        JSONObject config = json.getJSONObject(decodeString(4, '\0', 2255).intern());
        host = config.getString(decodeString(12, '\u7c32', 2259).intern());
        appSuffix = config.getString(decodeString(6, '\0', 2271).intern());
        if (config.has(decodeString(9, '\0', 2277).intern())) {
            this.bytesReceived = config.getLong(decodeString(9, '\0', 2277).intern());
        }
        if (config.has(decodeString(9, '\0', 2286).intern())) {
            this.listener = Record.fromCode(config.getInt(decodeString(9, '\0', 2286).intern()));
        }
        // A top-level value is read after the nested one and overrides it.
        if (json.has(decodeString(9, '\0', 2277).intern())) {
            this.bytesReceived = json.getLong(decodeString(9, '\0', 2277).intern());
        }
        // A top-level interval wins. Otherwise it is the age of baseTime: now 10,000 ms and
        // baseTime 9,400 give 600.
        if (json.has(decodeString(11, '\u5704', 1911).intern())) {
            interval = json.getLong(decodeString(11, '\u5704', 1911).intern());
        } else if (config.has(decodeString(10, '\u86ae', 2324).intern())) {
            this.baseTime = config.getLong(decodeString(10, '\u86ae', 2324).intern());
            interval = System.currentTimeMillis() - this.baseTime;
        }
        if (config.has(decodeString(16, '\0', 2352).intern())) {
            this.allowed = config.getBoolean(decodeString(16, '\0', 2352).intern());
        }
        if (config.has(decodeString(6, '\0', 2368).intern())) {
            int step = counterD + 5;
            counter2 = step % 128;
            if (step % 2 == 0) {
                this.port = config.getInt(decodeString(22, '\0', 10449).intern());
            } else {
                this.port = config.getInt(decodeString(6, '\0', 2368).intern());
            }
        }
        if (config.has(decodeString(8, '\0', 2374).intern())) {
            this.carrier = config.getString(decodeString(8, '\0', 2374).intern());
        }
        if (config.has(decodeString(7, '\ub1cb', 2382).intern())) {
            brand = config.getString(decodeString(7, '\ub1cb', 2382).intern()).trim();
        }
        if (config.has(decodeString(10, '\0', 2389).intern())) {
            int step = counter2 + 31;
            counterD = step % 128;
            if (step % 2 != 0) {
                apiKey = config.getString(decodeString(107, '\0', 10731).intern()).trim();
            } else {
                apiKey = config.getString(decodeString(10, '\0', 2389).intern()).trim();
            }
        }
        if (config.has(decodeString(10, '\0', 2399).intern())) {
            // This relies on baseTime from earlier in this call, or the previous value if unset.
            // For example, now 10,000, value 9,700 and baseTime 9,400 give 10,300.
            requestCounter.set(System.currentTimeMillis() + (config.getLong(decodeString(10, '\0', 2399).intern()) - this.baseTime));
        }
        if (config.has(decodeString(14, '\uc246', 2409).intern())) {
            this.cacheKey = config.getString(decodeString(14, '\uc246', 2409).intern());
        }
        if (config.has(decodeString(15, '\0', 2423).intern())) {
            this.cacheValue = config.getString(decodeString(15, '\0', 2423).intern());
        }
        if (config.has(decodeString(13, '\u35ec', 2438).intern())) {
            this.language = config.getString(decodeString(13, '\u35ec', 2438).intern());
        }
        if (config.has(decodeString(9, '\ua864', 2451).intern())) {
            this.country = config.getString(decodeString(9, '\ua864', 2451).intern());
        }
        if (config.has(decodeString(7, '\0', 2460).intern())) {
            int step = counterD + 21;
            counter2 = step % 128;
            if (step % 2 == 0) {
                this.checksum = config.getString(decodeString(7, '\0', 27058).intern());
            } else {
                this.checksum = config.getString(decodeString(7, '\0', 2460).intern());
            }
        }
        if (config.has(decodeString(4, '\u0984', 1982).intern())) {
            parseConfig2(config.getJSONObject(decodeString(4, '\u0984', 1982).intern()));
        }
        if (config.has(decodeString(13, '\u1eb7', 2467).intern())) {
            counterD = (counter2 + 101) % 128;
            JSONObject expiryJson = config.getJSONObject(decodeString(13, '\u1eb7', 2467).intern());
            if (expiryJson.has(decodeString(16, '\0', 2480).intern())) {
                // The string is parsed as a double and truncated, so "12.9" becomes 12.
                // Non-numeric text throws NumberFormatException.
                lastSentTime = Double.valueOf(Double.parseDouble(expiryJson.getString(decodeString(16, '\0', 2480).intern()))).longValue();
            }
            if (expiryJson.has(decodeString(17, '\uad2c', 2496).intern())) {
                int step = counterD + 23;
                counter2 = step % 128;
                if (step % 2 == 0) {
                    startTime = Double.valueOf(Double.parseDouble(expiryJson.getString(decodeString(70, '\uad2c', 30508).intern()))).longValue();
                } else {
                    startTime = Double.valueOf(Double.parseDouble(expiryJson.getString(decodeString(17, '\uad2c', 2496).intern()))).longValue();
                }
            }
            // A missing limit defaults to 0, so any positive startTime then counts as expired.
            long limitValue = expiryJson.has(decodeString(16, '\0', 2513).intern()) ? Double.valueOf(Double.parseDouble(expiryJson.getString(decodeString(16, '\0', 2513).intern()))).longValue() : 0L;
            if (expiryJson.has(decodeString(11, '\ud55b', 2529).intern())) {
                appName = expiryJson.getString(decodeString(11, '\ud55b', 2529).intern());
            }
            // When startTime is absent from this object, the comparison uses startTime left over
            // from earlier configuration. Exceeding the limit clamps startTime down to it.
            if (limitValue < startTime) {
                startTime = limitValue;
                expired = true;
            } else {
                expired = false;
            }
        }
        if (config.has(decodeString(10, '\uddc8', 2540).intern())) {
            JSONObject settingsJson = config.getJSONObject(decodeString(10, '\uddc8', 2540).intern());
            if (settingsJson != null) {
                parseSettings(settingsJson);
                if (reporter == null) {
                    reporter = new StatusMessages();
                }
                // fallbackUrls needs at least nine entries here, or the call throws
                // ArrayIndexOutOfBoundsException.
                StatusMessages.setMessages(fallbackUrls[0], fallbackUrls[1], fallbackUrls[2], fallbackUrls[3], fallbackUrls[4], fallbackUrls[5], fallbackUrls[6], fallbackUrls[7], fallbackUrls[8]);
            }
        }
        // Status is 2 by default and becomes 6, with result code 100006, for a known brand.
        this.status = 2;
        if (isKnownBrand()) {
            this.status = 6;
            this.resultCode = 100006;
        }
        // Status 2 always goes on to scheduling. Any other status continues only if it passes the
        // parity-selected check.
        if (this.status != 2) {
            int step = counterD + 39;
            counter2 = step % 128;
            if (step % 2 == 0 ? this.status != 91 : this.status != 6) {
                return;
            }
        }
        // The hash source depends on whether retryCount equals the DEVICE mode code.
        if (ConnectionMode.DEVICE.code == retryCount) {
            lastMessage = buildDeviceHash();
        } else {
            lastMessage = computeHash();
        }
        // This call passes apiKey2, the key set through updateKey, not apiKey from this
        // configuration.
        TaskQueue.schedule(this.packageName, apiKey2, host, this.userAgent, requestCounter.get(), appSuffix, this.carrier, this.port, this.checksum, this.status);
    }

    /**
     * Returns "" when host is null or empty, or when digesting fails.
     */
    private static String computeHash() {
        counter2 = (counterD + 111) % 128;
        String str = "";
        if (host != null) {
            int step = counterD + 109;
            counter2 = step % 128;
            boolean empty = host.isEmpty();
            if (step % 2 == 0) {
                int quotient = 11 / 0;
            }
            if (!empty) {
                try {
                    str = TokenGenerator.digestHex(host + LookupStrings.empty);
                } catch (NoSuchAlgorithmException e) {
                    return str;
                } catch (UnsupportedEncodingException e) {
                    return str;
                }
            }
        }
        counter2 = (counterD + 43) % 128;
        return str;
    }

    public static int getCacheVersion() {
        counterD = (counter2 + 31) % 128;
        int value = backoffMultiplier;
        int step = counter2 + 29;
        counterD = step % 128;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    public static int getBatchSize() {
        int step = counterD + 101;
        counter2 = step % 128;
        int value = batchSize;
        if (step % 2 == 0) {
            int length = ((Object[]) null).length;
        }
        return value;
    }

    public static boolean isActive2() {
        int step = counter2 + 49;
        counterD = step % 128;
        boolean value = active;
        if (step % 2 != 0) {
            int length = ((Object[]) null).length;
        }
        int nextStep = counter2 + 125;
        counterD = nextStep % 128;
        if (nextStep % 2 != 0) {
            int quotient = 84 / 0;
        }
        return value;
    }

}
