package com.lordatra.smi.session;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.net.PortServer;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Session state is split between instance fields, read through the final getters, and static
 * fields that every instance shares and that the static getters read.
 */
public class SmiSession implements Serializable, Runnable {

    public static final String logTag;
    protected static ScheduledFuture pendingTask;
    private static PortServer settings;
    private static DeviceSyncThread appContext;
    private static String cachedPrefix;
    private static int retryCount;
    private static boolean active;
    private static boolean defaultEnabled;
    private static boolean busy;
    private static String serverUrl;
    private static String carrierName;
    private static String accessKey;
    public static ScheduledExecutorService executor;
    private String userAgent = "";
    private static String apiKey2;
    private static List<String> pendingUrls;
    private String packageName = "";
    private String token = "";
    private static String host;
    private static String lastMessage;
    private boolean connected = false;

    private URI endpoint;
    private String proxy = "";
    public static boolean enabled;

    private int resultCode = 0;

    private final String packageName2;
    private String endpoint2;
    private String endpointUrl;
    private int status;
    private SessionListener listener;
    private static String appSuffix;
    private int port;
    private static AtomicLong requestCounter;
    private final String identifier;
    private final int maxQueueSize;
    private String carrier;
    private final int maxRetries3;
    private String cacheKey;
    private String cacheValue;
    private String country;
    private String language;
    private String checksum;
    private boolean connected3;
    private static long startTime;
    private static long lastSentTime;
    private static boolean expired;

    private static String appName;
    private static String cookie;
    private static String brand;
    private static String apiKey;

    private boolean allowed;
    private static long interval;
    private long baseTime;
    private long bytesReceived;
    public static String sdkVersion;
 
    private static int maxRetries2;
    private static int connectTimeout;
    private static int intervalMinutes;
    private static boolean cachingEnabled;
    private static boolean connected2;

    public static boolean analyticsEnabled;
    public static ConnectionType config;
    
    private static boolean dispatched;
    private static long lastEventTime;

    /**
     * Volatile makes a reassigned queue reference visible to other threads. Bounded blocking
     * queues handle their own synchronisation for offers and takes.
     */
    public static volatile ArrayBlockingQueue<EventReporter> pendingEvents;
    public static volatile ArrayBlockingQueue<EventReporter> eventQueue;

    public static boolean debugMode2;

    private static boolean active2;
    
    private boolean forceUpdate;
    private boolean cancelled;
    // Control-flow counters, advanced on every call
    static int counter2;
    /**
     * Every update sets one counter to the other plus a fixed offset, modulo 128, so both always
     * stay within 0..127. For example, with counterD at 0, getUserAgent sets counter2 to 35 and
     * then counterD to (35 + 31) % 128 = 66.
     */
    static int counterD;

    public static final class Mode {
        public static final int ONE;
        public static final int TWO;
        public static final int THREE;
        public static final int FOUR;
        /**
         * Holds the four constants in ascending order, 1 to 4.
         */
        private static final int[] VALUES;
        private static int stepCounter = 0;
        private static int stepResult;

        static {
            stepResult = 1;
            ONE = 1;
            TWO = 2;
            THREE = 3;
            FOUR = 4;
            VALUES = new int[]{1, 2, 3, 4};
            int i = stepCounter + 17;
            stepResult = i % 128;
            if (i % 2 == 0) {
                int length = ((Object[]) null).length;
            }
        }

        /**
         * Hands out a clone, so callers that write into the returned array cannot change VALUES.
         */
        public static int[] values() {
            int i = 2 % 2;
            int i1 = stepCounter + 5;
            stepResult = i1 % 128;
            if (i1 % 2 == 0) {
            }
            int[] is = VALUES.clone();
            int i2 = stepResult + 51;
            stepCounter = i2 % 128;
            if (i2 % 2 != 0) {
                int i3 = 64 / 0;
            }
            return is;
        }
    }

    /**
     * Strings start empty and counts start at -1. A fresh session reports priority 3, sequence -1
     * and error code 0 until other code assigns these fields.
     */
    public SmiSession() {
        packageName2 = "";
        endpoint2 = "";
        endpointUrl = "";
        status = 3;
        // Every new session starts with the shared SessionListener.handler, not a listener of its
        // own.
        listener = SessionListener.handler;
        port = -1;
        identifier = "";
        maxQueueSize = -1;
        carrier = "";
        maxRetries3 = -1;
        cacheKey = "";
        cacheValue = "";
        country = "";
        language = "";
        checksum = "";
        connected3 = false;
        allowed = false;
        baseTime = 0L;
        bytesReceived = 0L;
        forceUpdate = false;
        cancelled = false;
    }

    public final boolean isForceUpdate() {
        int i = 2 % 2;
        counterD = (counter2 + 39) % 128;
        if (counterD % 2 == 0) {
        }
        boolean z = this.forceUpdate;
        counter2 = (counterD + 103) % 128;
        switch ( counter2 % 2 != 0 ? 31 : 9 ) {
            case 31: {
                int length = ((Object[]) null).length;
                return z;
            }
            default:
                return z;
        }
    }

    /**
     * Returns appSuffix, which may be null until it is assigned.
     */
    public static String getUserAgent() {
        int i = 2 % 2;
        counter2 = (counterD + 35) % 128;
        if (counter2 % 2 != 0) {
        }
        String str = appSuffix;
        counterD = (counter2 + 31) % 128;
        switch ( counterD % 2 == 0 ? 1 : 0 ) {
            case 1: {
                ((SmiSession) null).superHashCode();
                return str;
            }
            default:
                return str;
        }
    }

    /**
     * Returns the port field, which the constructor sets to -1.
     */
    public final int getSequence() {
        int i = 2 % 2;
        counterD = (counter2 + 11) % 128;
        if (counterD % 2 == 0) {
        }
        int i2 = this.port;
        counter2 = (counterD + 87) % 128;
        if (counter2 % 2 != 0) {
        }
        return i2;
    }

    /**
     * Returns lastMessage, which may be null until it is assigned.
     */
    public static String getUa() {
        int i = 2 % 2;
        counter2 = (counterD + 91) % 128;
        if (counter2 % 2 != 0) {
        }
        String str = lastMessage;
        counter2 = (counterD + 111) % 128;
        if (counter2 % 2 != 0) {
        }
        return str;
    }

    public final int getPriority() {
        int i = 2 % 2;
        counterD = (counter2 + 17) % 128;
        if (counterD % 2 == 0) {
        }
        int i2 = this.status;
        counterD = (counter2 + 51) % 128;
        if (counterD % 2 == 0) {
        }
        return i2;
    }

    /**
     * Returns this session's proxy field, which starts as an empty string.
     */
    public final String getUaVersion() {
        int i = 2 % 2;
        counterD = (counter2 + 69) % 128;
        String str;
        if (counterD % 2 == 0) {
            str = this.proxy;
            ((SmiSession) null).superHashCode();
        } else {
            str = this.proxy;
        }
        counter2 = (counterD + 63) % 128;
        switch ( counter2 % 2 != 0 ? 0 : 1 ) {
            case 1:
                return str;
            default: {
                int i3 = 90 / 0;
                return str;
            }
        }
    }

    public final int getErrorCode() {
        int i = 2 % 2;
        counter2 = (counterD + 85) % 128;
        int i2;
        if (counter2 % 2 != 0) {
            i2 = this.resultCode;
            int length = ((Object[]) null).length;
        } else {
            i2 = this.resultCode;
        }
        return i2;
    }

    public static String getHost() {
        int i = 2 % 2;
        counter2 = (counterD + 123) % 128;
        if (counter2 % 2 != 0) {
        }
        String str = host;
        counterD = (counter2 + 95) % 128;
        switch ( counterD % 2 == 0 ? 86 : 60 ) {
            case 86: {
                int i3 = 52 / 0;
                return str;
            }
            default:
                return str;
        }
    }

    /**
     * Returns the stored interval as it is. No elapsed time is computed.
     */
    public static long getUptime() {
        int i = 2 % 2;
        counterD = (counter2 + 73) % 128;
        long j;
        if (counterD % 2 == 0) {
            j = interval;
            int length = ((Object[]) null).length;
        } else {
            j = interval;
        }
        counter2 = (counterD + 77) % 128;
        switch ( counter2 % 2 != 0 ? 0 : 1 ) {
            case 0: {
                int i3 = 78 / 0;
                return j;
            }
            default:
                return j;
        }
    }

    public final String getCacheKey() {
        int i = 2 % 2;
        counterD = (counter2 + 117) % 128;
        String str;
        if (counterD % 2 != 0) {
            str = this.cacheKey;
        } else {
            str = this.cacheKey;
            ((SmiSession) null).superHashCode();
        }
        return str;
    }

    public final String getCacheValue() {
        int i = 2 % 2;
        counter2 = (counterD + 41) % 128;
        if (counter2 % 2 != 0) {
        }
        String str = this.cacheValue;
        counter2 = (counterD + 11) % 128;
        switch ( counter2 % 2 != 0 ? 0 : 1 ) {
            case 1:
                return str;
            default: {
                int i3 = 23 / 0;
                return str;
            }
        }
    }

    public final String getCountry() {
        int i = 2 % 2;
        counter2 = (counterD + 83) % 128;
        String str;
        if (counter2 % 2 != 0) {
            str = this.country;
            int i2 = 97 / 0;
        } else {
            str = this.country;
        }
        return str;
    }

    public final String getLanguage() {
        int i = 2 % 2;
        counter2 = (counterD + 23) % 128;
        String str;
        if (counter2 % 2 != 0) {
            str = this.language;
            ((SmiSession) null).superHashCode();
        } else {
            str = this.language;
        }
        return str;
    }

    /**
     * Returns packageName only when it is non-null and non-empty. Otherwise it returns the host
     * application's package name, which needs SmiManager to hold a context.
     */
    public final String getPackageName() {
        int i = 2 % 2;
        counter2 = (counterD + 111) % 128;
        if (counter2 % 2 != 0) {
            String str = this.packageName;
            int length = ((Object[]) null).length;
            if (str == null) {
                return SmiManager.getInstance().getContext().getApplicationContext().getPackageName();
            }
        } else if (this.packageName == null) {
            return SmiManager.getInstance().getContext().getApplicationContext().getPackageName();
        }
        // An empty string is treated like null, so the "" set by the field initializer also leads
        // to the fallback.
        if (!this.packageName.isEmpty()) {
            counter2 = (counterD + 33) % 128;
            String str;
            if (counter2 % 2 != 0) {
                str = this.packageName;
                int length = ((Object[]) null).length;
            } else {
                str = this.packageName;
            }
            return str;
        }
        // Falls back to the host application's package name
        return SmiManager.getInstance().getContext().getApplicationContext().getPackageName();
    }

    public static long getStartTime() {
        int i = 2 % 2;
        counterD = (counter2 + 35) % 128;
        if (counterD % 2 == 0) {
        }
        long j = startTime;
        counterD = (counter2 + 71) % 128;
        switch ( counterD % 2 == 0 ? 50 : 1 ) {
            case 1:
                return j;
            default: {
                int i3 = 63 / 0;
                return j;
            }
        }
    }

    public static long getLastSentTime() {
        int i = 2 % 2;
        counterD = (counter2 + 91) % 128;
        long j;
        if (counterD % 2 == 0) {
            j = lastSentTime;
            int length = ((Object[]) null).length;
        } else {
            j = lastSentTime;
        }
        counter2 = (counterD + 5) % 128;
        switch ( counter2 % 2 != 0 ? 0 : 1 ) {
            case 1:
                return j;
            default: {
                int i3 = 85 / 0;
                return j;
            }
        }
    }

    public final boolean isConnected3() {
        int i = 2 % 2;
        counter2 = (counterD + 65) % 128;
        boolean z;
        if (counter2 % 2 == 0) {
            z = this.connected3;
        } else {
            z = this.connected3;
            int i2 = 34 / 0;
        }
        return z;
    }

    public static String getCookie() {
        int i = 2 % 2;
        counter2 = (counterD + 39) % 128;
        if (counter2 % 2 != 0) {
        }
        String str = cookie;
        counterD = (counter2 + 105) % 128;
        switch ( counterD % 2 == 0 ? 0 : 1 ) {
            case 0: {
                int i3 = 6 / 0;
                return str;
            }
            default:
                return str;
        }
    }

    /**
     * Overwrites the one cookie shared by every session, since cookie is static.
     */
    public static void setCookie(String s) {
        int i = 2 % 2;
        counter2 = (counterD + 103) % 128;
        if (counter2 % 2 == 0) {
            cookie = s;
        } else {
            cookie = s;
            int length = ((Object[]) null).length;
        }
        counter2 = (counterD + 23) % 128;
        if (counter2 % 2 != 0) {
            int length = ((Object[]) null).length;
        }
    }

    /**
     * Reports defaultEnabled. No initialisation work is done or checked here.
     */
    public static boolean isInitialized() {
        int i = 2 % 2;
        counter2 = (counterD + 49) % 128;
        boolean z;
        if (counter2 % 2 == 0) {
            z = defaultEnabled;
        } else {
            z = defaultEnabled;
            ((SmiSession) null).superHashCode();
        }
        return z;
    }

    /**
     * Maps the session to a numeric platform code. Expiry wins over any name match, and 7 is the
     * fallback.
     */
    public static int getPlatformCode() {
        int i = 2 % 2;

        // When expired is set, appName is never read, so it may still be null here.
        if (expired) {
            return 9;
        } else if (appName.equalsIgnoreCase(decodeString(5, '\0', 0).intern())) {
            counterD = (counter2 + 119) % 128;
            if (counterD % 2 == 0) {
            }
            return 4;
        } else if (appName.equalsIgnoreCase(decodeString(6, '\u891a', 5).intern())) {
            return 5;
        } else if (appName.equalsIgnoreCase(decodeString(7, '\u0c84', 11).intern())) {
            return 6;
        }
        // Reached only when no name matched, so the result is always 7.
        counterD = (counter2 + 105) % 128;
        if (counterD % 2 == 0) {
            ((SmiSession) null).superHashCode();
            return 7;
        }
        return 7;
    }

    /**
     * Runs its body once the time stored in requestCounter has passed. requestCounter must be
     * assigned before the first call, or get() throws.
     */
    public static void initializeOnce() {
        int i = 2 % 2;
        int due = 0;
        long currentTimeMillis = System.currentTimeMillis();
        // requestCounter is compared with System.currentTimeMillis(), so it holds an epoch time in
        // milliseconds. An equal value does not yet count as due.
        if (requestCounter.get() < currentTimeMillis) {
            counter2 = (counterD + 97) % 128;
            if (counter2 % 2 != 0) {
            }
            due = 1;
        }
        if (due != 0) {
            counterD = (counter2 + 17) % 128;
            if (counterD % 2 == 0) {
            }
            // The dispatched flag limits the worker stop and the log buffer write to one run,
            // until something clears the flag again.
            if (!dispatched) {
                dispatched = true;
                SmiWorker.getInstance().stop();
                DeviceSyncThread.setLogBuffer(decodeString(2, '\0', 41).intern());
                counterD = (counter2 + 17) % 128;
                if (counterD % 2 == 0) {
                }
                int i4 = 2 % 2;
            }
        }
    }

    public static long getLastUpdate() {
        int i = 2 % 2;
        counterD = (counter2 + 67) % 128;
        long j;
        if (counterD % 2 != 0) {
            j = lastEventTime;
        } else {
            j = lastEventTime;
            int length = ((Object[]) null).length;
        }
        return j;
    }

    public static void resetDispatched() {
        int i = 2 % 2;
        counter2 = (counterD + 43) % 128;
        if (counter2 % 2 != 0) {
            dispatched = true;
        } else {
            dispatched = false;
        }
        counterD = (counter2 + 59) % 128;
        if (counterD % 2 == 0) {
            int i3 = 42 / 0;
        }
    }

    /**
     * Returns true when either the brand or the key matches its expected name, ignoring case.
     */
    public static boolean isKnownBrand() {
        int i = 2 % 2;
        // brand is always dereferenced and so must be non-null before this is called.
        if (!brand.equalsIgnoreCase(decodeString(20, '\0', 101).intern())) {
            counterD = (counter2 + 93) % 128;
            if (counterD % 2 == 0) {
            }
            // apiKey is consulted only when brand did not match, so a null apiKey fails only on
            // that path.
            if (apiKey.equalsIgnoreCase(decodeString(10, '\0', 121).intern())) {
                return true;
            }

            counterD = (counter2 + 71) % 128;
            if (counterD % 2 == 0) {
            }
            return false;
        }
        return true;
    }

    /**
     * The int maxRetries2 is widened to long, so any int value is returned unchanged.
     */
    public static long getMaxRetries() {
        int i = 2 % 2;
        counterD = (counter2 + 45) % 128;
        long j;
        if (counterD % 2 != 0) {
            j = maxRetries2;
        } else {
            j = maxRetries2;
            int length = ((Object[]) null).length;
        }
        return j;
    }

    /**
     * Returns connectTimeout widened to long. No clock is read here.
     */
    public static long getSessionStart() {
        int i = 2 % 2;
        counter2 = (counterD + 97) % 128;
        if (counter2 % 2 != 0) {
        }
        long j = connectTimeout;
        counterD = (counter2 + 105) % 128;
        switch ( counterD % 2 == 0 ? 58 : 17 ) {
            case 17:
                return j;
            default: {
                ((SmiSession) null).superHashCode();
                return j;
            }
        }
    }

    /**
     * Returns the cachingEnabled flag. No network state is queried.
     */
    public static boolean isWifiConnected() {
        int i = 2 % 2;
        counterD = (counter2 + 15) % 128;
        if (counterD % 2 == 0) {
        }
        boolean z = cachingEnabled;
        counterD = (counter2 + 27) % 128;
        if (counterD % 2 == 0) {
        }
        return z;
    }

    /**
     * Returns the connected2 flag. No location service is queried.
     */
    public static boolean isLocationEnabled() {
        int i = 2 % 2;
        counter2 = (counterD + 5) % 128;
        if (counter2 % 2 != 0) {
        }
        boolean z = connected2;
        counterD = (counter2 + 27) % 128;
        switch ( counterD % 2 == 0 ? 1 : 0 ) {
            case 0:
                return z;
            default: {
                ((SmiSession) null).superHashCode();
                return z;
            }
        }
    }

    /**
     * Returns intervalMinutes as stored. No display metrics are read.
     */
    public static int getScreenDensity() {
        int i = 2 % 2;
        counter2 = (counterD + 23) % 128;
        int i2;
        if (counter2 % 2 != 0) {
            i2 = intervalMinutes;
            int i3 = 60 / 0;
        } else {
            i2 = intervalMinutes;
        }
        return i2;
    }

    public static boolean isActive() {
        int i = 2 % 2;
        counterD = (counter2 + 73) % 128;
        boolean z;
        if (counterD % 2 == 0) {
            z = active2;
            ((SmiSession) null).superHashCode();
        } else {
            z = active2;
        }
        counterD = (counter2 + 85) % 128;
        if (counterD % 2 == 0) {
        }
        return z;
    }
}
