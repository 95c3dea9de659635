package com.lordatra.smi.session;
import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.webkit.WebView;
import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.codec.RoamingMonitor;
import com.lordatra.smi.codec.TokenGenerator;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.Coordinates;
import com.lordatra.smi.location.LocationFinder;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.location.ReportScheduler;
import com.lordatra.smi.net.PortServer;
import com.lordatra.smi.net.ProxyManager;
import com.lordatra.smi.net.SocketConnection;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only instance fields are serialized with a session; every static field below is shared by all
 * instances in the process and is neither written nor restored by serialization.
 */
public class SmiSession implements Serializable, Runnable {

    /**
     * Final without an initializer, so a static initializer must assign it exactly once, as with
     * allowedHosts and blockedHosts.
     */
    public static final String logTag;
    protected static ScheduledFuture scheduledTask;
    private static PortServer portServer;
    public static ConnectionType connectionType;
    public static String sdkVersion;
    private static int roamingIntervalMinutes = 0;
    private static boolean active;
    private static boolean configLoaded;
    private static boolean storedSettingsPending;
    private static String accessKey;
    private static String cookie;
    private static String carrierName;
    public static ScheduledExecutorService executor;
    private String userAgent = "";
    private static String logSuffix;
    private static List<String> pendingUrls;
    private String proxy = "";
    private String authToken = "";
    private static String apiKey;
    private static String sessionSecret;
    private boolean connected = false;
    private URI endpoint;
    private String token = "";
    private boolean closed = false;
    private static boolean connectionPending;
    private String packageName = "";
    public static boolean enabled = false;
    private int resultCode = 0;
    /**
     * This and the other final instance fields without an initializer must be assigned exactly
     * once in every constructor.
     */
    private final String packageName2;
    private String cacheKey;
    private String cacheValue;
    private Exception lastError;
    public static boolean debugMode = false;
    private int status;
    private Record record;
    private static String cachedPrefix;
    private int port;
    /**
     * Increments from several threads are not lost here, unlike the plain static int counters.
     */
    private static AtomicLong requestCounter;
    private String endpointUrl;
    private final int maxRetries3;
    private String language;
    private final int maxQueueSize;
    private String country;
    private String checksum;
    private String networkOperatorCode;
    private String deviceName;
    private String networkName;
    private boolean cancelled;
    private static StatusMessages statusMessages;
    private static String[] fallbackUrls;
    private static long clockOffset = 0;
    private static long lastEventTime;
    private static boolean deviceSyncEnabled;
    private static String lastMessage;
    private static SmiSession instance;
    private static String accessKey2;
    private static String apiKey3;
    private static String carrier2;
    private static DeviceSyncThread deviceSyncThread;
    private boolean allowed;
    private static long elapsedMillis;
    private long bytesReceived = 0;
    private long baseTime = 0;
    private static boolean periodicUploadEnabled;
    public static String serverUrl;
    private static boolean busy;
    public static boolean debugMode2 = false;
    private static int pendingUploadDelayMinutes;
    private static int maxRetries2;
    private static int backoffMultiplier;
    private static int configuredRoamingIntervalMinutes;
    static int counter;
    private static int connectionModeCode = 0;
    private static int batchSize;
    private static int activeCheckMinutes;
    private static boolean active2;
    private static boolean compressed;
    public static boolean analyticsEnabled;
    public static boolean online;
    private static boolean expired;
    private static long lastSentTime;
    /**
     * volatile covers only reassignment of the queue reference; the queue is bounded by the
     * capacity given when it is built, so offer fails and put blocks once it is full.
     */
    public static volatile ArrayBlockingQueue<EventReporter> pendingEvents;
    public static volatile ArrayBlockingQueue<EventReporter> eventQueue;
    /**
     * volatile makes writes visible to other threads but gives no atomic check-then-set.
     */
    private static volatile String authHeader;
    private static volatile boolean cachedFlag;
    /**
     * final fixes the reference only; the set's contents can still change unless it is built
     * unmodifiable.
     */
    static final Set<String> allowedHosts;
    static final Set<String> blockedHosts;
    public static boolean initialized;
    private static boolean connected3;
    private static boolean pendingUploadEnabled;
    private static int idleCheckMinutes;
    private static long idleCheckTime;
    private static boolean collectCellInfo;
    private static String appSuffix;
    private static int pendingCount;
    private static long activeCheckTime;
    private static long lastSyncTime = 0;
    private boolean forceUpdate;
    private static List<SdStateChangeListener> listeners;
    private static char[] charTable;
    private static long startTime;
    static int counter2;
    static int modCounter;

    protected static ScheduledFuture pendingTask;
    private static boolean initializing;
    private static String host;
    private static String appName;
    private static String brand;
    private static RoamingMonitor roamingMonitor;
    private static int intervalMinutes;
    private static boolean dispatched;
    static int counterD;
    static
    {
        try {
            counter2 = 0;
            counterD = 1;
            char f = (char) 5727;
            char[] charArr = new char[f];
            java.nio.ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(charArr, 0, f);
            charTable = charArr;
            elapsedMillis = -8026001186015701044L;
            // the decoding table must be in place before any string below is decoded
            logTag = new StringBuilder().append(decodeString(5, '\u2fa2', 5718).intern()).append(SmiSession.class.getSimpleName())
                    .toString();
            pendingTask = null;
            portServer = null;
            deviceSyncThread = null;
            cachedPrefix = null;
            connectionModeCode = ConnectionMode.DEFAULT.value;
            initializing = false;
            deviceSyncEnabled = true;
            busy = false;
            serverUrl = "";
            carrierName = "";
            appSuffix = "";
            executor = Executors.newScheduledThreadPool(5);
            sessionSecret = "";
            pendingUrls = new ArrayList<String>();
            host = "";
            lastMessage = "";
            connectionPending = true;
            enabled = true;
            initialized = false;
            accessKey = "";
            requestCounter = new AtomicLong(-1);
            statusMessages = null;
            startTime = 0;
            lastSentTime = 0;
            expired = false;
            appName = decodeString(4, '\000', 5723).intern();
            instance = null;
            cookie = "";
            brand = "";
            apiKey = "";
            roamingMonitor = null;
            clockOffset = 0;
            debugMode = false;
            sdkVersion = decodeString(4, '\000', 3907).intern();
            compressed = true;
            configLoaded = false;
            maxRetries2 = 15;
            pendingUploadDelayMinutes = 10;
            roamingIntervalMinutes = 5;
            configuredRoamingIntervalMinutes = 60;
            intervalMinutes = 720;
            counter = 3;
            batchSize = 10;
            backoffMultiplier = 2;
            periodicUploadEnabled = false;
            pendingUploadEnabled = false;
            storedSettingsPending = true;
            analyticsEnabled = false;
            connectionType = ConnectionType.DEFAULT;
            dispatched = false;
            lastEventTime = 0;
            pendingEvents = new ArrayBlockingQueue <EventReporter> (1000);
            eventQueue = new ArrayBlockingQueue <EventReporter> (1000);
            authHeader = "";
            cachedFlag = true;
            allowedHosts = new HashSet<String>();
            blockedHosts = new HashSet<String>();
            debugMode2 = false;
            active2 = false;
            activeCheckMinutes = 0;
            lastSyncTime = 0;
            collectCellInfo = false;
            logSuffix = "";
            idleCheckMinutes = 0;
            listeners = Collections.synchronizedList(new ArrayList<SdStateChangeListener>());
            int counter;
            counter =  (counterD + 125) ;
            counter2 =  counter % 128;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
    private final String identifier;
    private String carrier;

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
        }

        /**
         * Hands out a clone, so callers that write into the returned array cannot change VALUES.
         */
        public static int[] values() {
            int i1 = stepCounter + 5;
            stepResult = i1 % 128;
            int[] is = VALUES.clone();
            int i2 = stepResult + 51;
            stepCounter = i2 % 128;
            return is;
        }
    }

    /**
     * Strings start empty and counts start at -1. A fresh session reports priority 3, sequence -1
     * and error code 0 until other code assigns these fields.
     */
    public SmiSession() {
        packageName2 = "";
        networkOperatorCode = "";
        endpointUrl = "";
        status = 3;
        // Every new session starts with Record.SUCCESS until a configuration sets its record.
        record = Record.SUCCESS;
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
        counterD = (counter2 + 39) % 128;
        boolean z = this.forceUpdate;
        counter2 = (counterD + 103) % 128;
        return z;
    }

    /**
     * Returns appSuffix, which may be null until it is assigned.
     */
    public static String getAppSuffix() {
        counter2 = (counterD + 35) % 128;
        String str = appSuffix;
        counterD = (counter2 + 31) % 128;
        return str;
    }

    /**
     * Returns the port field, which the constructor sets to -1.
     */
    public final int getPort() {
        counterD = (counter2 + 11) % 128;
        int i2 = this.port;
        counter2 = (counterD + 87) % 128;
        return i2;
    }

    /**
     * Returns lastMessage, which may be null until it is assigned.
     */
    public static String getUa() {
        counter2 = (counterD + 91) % 128;
        String str = lastMessage;
        counter2 = (counterD + 111) % 128;
        return str;
    }

    public final int getStatus() {
        counterD = (counter2 + 17) % 128;
        int i2 = this.status;
        counterD = (counter2 + 51) % 128;
        return i2;
    }

    /**
     * Returns this session's proxy field, which starts as an empty string.
     */
    public final String getUaVersion() {
        counterD = (counter2 + 69) % 128;
        String str;
        str = this.proxy;
        counter2 = (counterD + 63) % 128;
        return str;
    }

    public final int getErrorCode() {
        counter2 = (counterD + 85) % 128;
        int i2;
        i2 = this.resultCode;
        return i2;
    }

    public static String getHost() {
        counter2 = (counterD + 123) % 128;
        String str = host;
        counterD = (counter2 + 95) % 128;
        return str;
    }

    /**
     * Returns the stored clock offset as it is.
     */
    public static long getClockOffset() {
        counterD = (counter2 + 73) % 128;
        long j;
        j = clockOffset;
        counter2 = (counterD + 77) % 128;
        return j;
    }

    public final String getCacheKey() {
        counterD = (counter2 + 117) % 128;
        String str;
        str = this.cacheKey;
        return str;
    }

    public final String getCacheValue() {
        counter2 = (counterD + 41) % 128;
        String str = this.cacheValue;
        counter2 = (counterD + 11) % 128;
        return str;
    }

    public final String getCountry() {
        counter2 = (counterD + 83) % 128;
        String str;
        str = this.country;
        return str;
    }

    public final String getLanguage() {
        counter2 = (counterD + 23) % 128;
        String str;
        str = this.language;
        return str;
    }

    /**
     * Returns packageName only when it is non-null and non-empty. Otherwise it returns the host
     * application's package name, which needs SmiManager to hold a context.
     */
    public final String getPackageName() {
        counter2 = (counterD + 111) % 128;
        if (counter2 % 2 != 0) {
            String str = this.packageName;
            if (str == null) {
                return SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName();
            }
        } else if (this.packageName == null) {
            return SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName();
        }
        // An empty string is treated like null, so the "" set by the field initializer also leads
        // to the fallback.
        if (!this.packageName.isEmpty()) {
            counter2 = (counterD + 33) % 128;
            String str;
            str = this.packageName;
            return str;
        }
        // Falls back to the host application's package name
        return SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName();
    }

    public static long getStartTime() {
        counterD = (counter2 + 35) % 128;
        long j = startTime;
        counterD = (counter2 + 71) % 128;
        return j;
    }

    public static long getLastSentTime() {
        counterD = (counter2 + 91) % 128;
        long j;
        j = lastSentTime;
        counter2 = (counterD + 5) % 128;
        return j;
    }

    public final boolean isConnected3() {
        counter2 = (counterD + 65) % 128;
        boolean z;
        z = this.connected3;
        return z;
    }

    public static String getCookie() {
        counter2 = (counterD + 39) % 128;
        String str = cookie;
        counterD = (counter2 + 105) % 128;
        return str;
    }

    /**
     * Overwrites the one cookie shared by every session, since cookie is static.
     */
    public static void setCookie(String s) {
        counter2 = (counterD + 103) % 128;
        cookie = s;
        counter2 = (counterD + 23) % 128;
    }

    /**
     * Reports deviceSyncEnabled.
     */
    public static boolean isDeviceSyncEnabled() {
        counter2 = (counterD + 49) % 128;
        boolean z;
        z = deviceSyncEnabled;
        return z;
    }

    /**
     * Maps the session to a numeric platform code. Expiry wins over any name match, and 7 is the
     * fallback.
     */
    public static int getPlatformCode() {

        // When expired is set, appName is never read, so it may still be null here.
        if (expired) {
            return 9;
        } else if (appName.equalsIgnoreCase(decodeString(5, '\0', 0).intern())) {
            counterD = (counter2 + 119) % 128;
            return 4;
        } else if (appName.equalsIgnoreCase(decodeString(6, '\u891a', 5).intern())) {
            return 5;
        } else if (appName.equalsIgnoreCase(decodeString(7, '\u0c84', 11).intern())) {
            return 6;
        }
        // Reached only when no name matched, so the result is always 7.
        counterD = (counter2 + 105) % 128;
        if (counterD % 2 == 0) {
            return 7;
        }
        return 7;
    }

    /**
     * Runs its body once the time stored in requestCounter has passed. requestCounter must be
     * assigned before the first call, or get() throws.
     */
    public static void initializeOnce() {
        int due = 0;
        long currentTimeMillis = System.currentTimeMillis();
        // requestCounter is compared with System.currentTimeMillis(), so it holds an epoch time in
        // milliseconds. An equal value does not yet count as due.
        if (requestCounter.get() < currentTimeMillis) {
            counter2 = (counterD + 97) % 128;
            due = 1;
        }
        if (due != 0) {
            counterD = (counter2 + 17) % 128;
            // The dispatched flag limits the worker stop and the log buffer write to one run,
            // until something clears the flag again.
            if (!dispatched) {
                dispatched = true;
                SmiWorker.getInstance().stop();
                DeviceSyncThread.setLogBuffer(decodeString(2, '\0', 41).intern());
                counterD = (counter2 + 17) % 128;
            }
        }
    }

    public static long getLastUpdate() {
        counterD = (counter2 + 67) % 128;
        long j;
        j = lastEventTime;
        return j;
    }

    public static void resetDispatched() {
        counter2 = (counterD + 43) % 128;
        dispatched = false;
        counterD = (counter2 + 59) % 128;
    }

    /**
     * Returns true when either the brand or the key matches its expected name, ignoring case.
     */
    public static boolean isKnownBrand() {
        // brand is always dereferenced and so must be non-null before this is called.
        if (!brand.equalsIgnoreCase(decodeString(20, '\0', 101).intern())) {
            counterD = (counter2 + 93) % 128;
            // apiKey is consulted only when brand did not match, so a null apiKey fails only on
            // that path.
            if (apiKey.equalsIgnoreCase(decodeString(10, '\0', 121).intern())) {
                return true;
            }

            counterD = (counter2 + 71) % 128;
            return false;
        }
        return true;
    }

    /**
     * The int maxRetries2 is widened to long, so any int value is returned unchanged.
     */
    public static long getMaxRetries() {
        counterD = (counter2 + 45) % 128;
        long j;
        j = maxRetries2;
        return j;
    }

    /**
     * Returns pendingUploadDelayMinutes widened to long.
     */
    public static long getPendingUploadDelayMinutes() {
        counter2 = (counterD + 97) % 128;
        long j = pendingUploadDelayMinutes;
        counterD = (counter2 + 105) % 128;
        return j;
    }

    /**
     * Returns the periodicUploadEnabled flag.
     */
    public static boolean isPeriodicUploadEnabled() {
        counterD = (counter2 + 15) % 128;
        boolean z = periodicUploadEnabled;
        counterD = (counter2 + 27) % 128;
        return z;
    }

    /**
     * Returns the pendingUploadEnabled flag.
     */
    public static boolean isPendingUploadEnabled() {
        counter2 = (counterD + 5) % 128;
        boolean z = pendingUploadEnabled;
        counterD = (counter2 + 27) % 128;
        return z;
    }

    /**
     * Returns intervalMinutes as stored.
     */
    public static int getUploadIntervalMinutes() {
        counter2 = (counterD + 23) % 128;
        int i2;
        i2 = intervalMinutes;
        return i2;
    }

    public static boolean isActive() {
        counterD = (counter2 + 73) % 128;
        boolean z;
        z = active2;
        counterD = (counter2 + 85) % 128;
        return z;
    }
	private int site = 0;
	private String url = "";

	public final String getUrl() {
		return url;
	}
	private boolean completed = false;
	private static DeviceSyncThread syncThread;
	private static int sequenceCounter;

	private URI uri;

	/**
	 * Null, empty or malformed URLs give false; otherwise only the host suffix is compared.
	 */
	public static boolean isAllowedUrl(final String url){
		boolean result = false;
		if(url != null && !url.isEmpty()){
			try {
				String host = new URL(url).getHost();
				if (!host.isEmpty()) {
					result = host.endsWith(decodeString(11, '\ud87b', 270).intern());
				}
			} catch (final MalformedURLException e) {
				e.getMessage();
			}
		}
		return result;
	}

	/**
	 * Stops any previous monitor first, so only one poller runs.
	 */
	private static void restartMonitor(Context context, int interval) {
		if (roamingMonitor != null) {
			roamingMonitor.stopPolling();
			roamingMonitor = null;
		}
		roamingMonitor = new RoamingMonitor(context);
		roamingMonitor.startPolling(interval);
	}

	/**
	 * Whether a cached configuration is stored and its expiry time has not passed yet.
	 *
	 * @return true if the cached configuration is still valid
	 */
	public static boolean isBlocked() {
		boolean result = false;
		if (PreferenceStore.contains(decodeString(21, '\u8905', 425).intern())) {
			long expiry = PreferenceStore.getLong(decodeString(21, '\u8905', 425).intern(), -1L);
			if (PreferenceStore.contains(decodeString(17, '\ub272', 355).intern())) {
				if (expiry > System.currentTimeMillis()) {
					result = true;
				} else {
					// Expired cache: a marker goes into logSuffix and the result stays false.
					logSuffix = decodeString(2, '\0', 41).intern();
				}
			}
		}
		return result;
	}

	public static SmiSession createSession(Context appContext, String url, String secret, String key, boolean startSynchronously) throws Exception {
		// Stored settings are read only once, while storedSettingsPending is set. connectionType must already be
		// non-null for its default.
		if (appContext != null && storedSettingsPending) {

			roamingIntervalMinutes = PreferenceStore.getInt(decodeString(12, '\u89fc', 131).intern(), roamingIntervalMinutes);
			configuredRoamingIntervalMinutes = PreferenceStore.getInt(decodeString(11, '\0', 143).intern(), configuredRoamingIntervalMinutes);

			maxRetries2 = PreferenceStore.getInt(decodeString(13, '\0', 154).intern(), maxRetries2);
			pendingUploadDelayMinutes = PreferenceStore.getInt(decodeString(13, '\0', 167).intern(), pendingUploadDelayMinutes);
			periodicUploadEnabled = PreferenceStore.getBoolean(decodeString(14, '\0', 180).intern(), periodicUploadEnabled);
			pendingUploadEnabled = PreferenceStore.getBoolean(decodeString(14, '\0', 194).intern(), pendingUploadEnabled);

			active = PreferenceStore.getBoolean(decodeString(20, '\0', 208).intern(), false);
			deviceSyncEnabled = PreferenceStore.getBoolean(decodeString(22, '\0', 228).intern(), true);

			connectionType = ConnectionType.parse(PreferenceStore.getString(decodeString(20, '\0', 250).intern(), connectionType.toString()));

			storedSettingsPending = false;
		}

		// Cleared on every call so that only this request's checks can set it.
		logSuffix = "";

		SmiSession session = new SmiSession();

		if (url != null && !url.isEmpty()) {
			session.token = url;
		}

		sessionSecret = secret;
		session.packageName = appContext.getApplicationContext().getPackageName();
		session.userAgent = key;

		if (SmiSession.isWifiConnected(SmiManager.getInstance().getAppContext())) {
			session.status = 1;
			session.url = session.token;
			if (roamingMonitor != null) {
				System.out.println(decodeString(21, '\0', 324).intern());
				roamingMonitor.stopPolling();
				roamingMonitor = null;
			}
			return session;
		} else if (!SmiSession.isMobileConnected(appContext)) {
			session.status = 3;
			session.url = session.token;
			session.site = 100013;
			return session;
		}
		// Waits for any running sync so that busy and the error code below reflect its result.
		if (syncThread != null) {
			if (syncThread.isAlive()) {
				syncThread.join();
			}
		}
		if (busy) {
			session.status = 3;
			session.url = session.token;
			return session;
		}
		int errorCode = DeviceSyncThread.getStatusCode();
		// Positive error codes from the sync thread skip the refresh path and are returned in site
		// with status 3.
		if (errorCode <= 0 || isBlocked()) {
			boolean refresh = false;
			long expiry = PreferenceStore.getLong(decodeString(10, '\u833b', 345).intern(), -1L);
			// If no expiry is stored, expiry is -1 and the time check always passes. So refresh is
			// false only when no encrypted configuration is stored and the stored expiry lies in
			// the future.
			if (PreferenceStore.contains(decodeString(17, '\ub272', 355).intern()) || System.currentTimeMillis() > expiry) {
				refresh = true;
				if (expiry != -1L) {
					logSuffix = decodeString(2, '\0', 372).intern();
				}
			}
			if (refresh) {
				// An allowed host returns status 5 before any URI parsing or network work.
				if (isAllowedUrl(url)) {
					session.url = url;
					session.status = 5;
					return session;
				}
				try {

					if (startSynchronously) {
						session.authToken = decodeString(9, '\u2c21', 547).intern();
					}

					if (!(url == null)) {
						if (!url.toString().isEmpty()) {
							session.uri = new URI(url);
						}
					}

					// While a required sync is still running and no connection is pending, the
					// session falls back to status 3.
					if (DeviceSyncThread.hasValidConfig() && !DeviceSyncThread.isSyncComplete() && DeviceSyncThread.shouldSend() && !connectionPending) {
						session.status = 3;
						session.url = session.token;
						reportStatus(DeviceSyncThread.isSyncComplete(), DeviceSyncThread.shouldSend());
						return session;
					}

					if (PreferenceStore.getPreferences() == null) {
						throw new Exception(decodeString(30, '\0', 614).intern());
					} else if (!PreferenceStore.getBoolean(decodeString(13, '\0', 601).intern(), false) && SmiSession.isBlocked()) {
						AesCipher cipherDecrypt = AesCipher.getInstance();
						String encryptedData = PreferenceStore.getString(decodeString(17, '\ub272', 355).intern(), null);
						// If the cached value reads as null, the request continues to a full run
						// instead of returning.
						if (!(encryptedData == null)) {

							JSONObject conf = new JSONObject(cipherDecrypt.decrypt(encryptedData));
							lastSyncTime = PreferenceStore.getLong(decodeString(12, '\u09b5', 4341).intern(), 0L);
							// Marks a session built from the cached configuration rather than from
							// a new run.
							session.cancelled = true;
							session.parseConfig(conf);
							if (!(url == null || url.isEmpty())) {
								session.url = session.buildEndpointUrl();
							}
							return session;
						}
					} else {
						List<String> list = new ArrayList<>();
						list.add(decodeString(17, '\ub272', 355).intern());
						list.add(decodeString(21, '\u8905', 425).intern());
						PreferenceStore.removeKeys(list);
					}
					// Runs inline off the main thread. On the main thread the work goes to a new
					// thread that is joined, so the caller still blocks until it ends; an
					// interrupted join is ignored.
					if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
						session.run();
					} else {
						Thread thread = new Thread(session);
						thread.start();
						try {
							thread.join();
						} catch (Exception ignored) {

						}
					}

				} catch (Exception e) {

					EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.THREE), EventReporter.lookupAltName(EventReporter.Channel.THREE), e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
					throw e;
				}
				// Failures recorded by run() are only reported here, not thrown; the status check
				// below still decides the result.
				if (session.lastError != null) {
					String errorInfo = "";
					if (session.lastError.getMessage() != null) {
						errorInfo = session.lastError.getMessage();
					} else {
						errorInfo = session.lastError.getClass().getSimpleName();
					}
					EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.THREE), EventReporter.lookupAltName(EventReporter.Channel.THREE), errorInfo, -1);
				}
				initSettings();

				// Only statuses 2 and 6 count as success; anything else falls back to status 3
				// with the token as URL.
				if (session.status != 2 && session.status != 6) {
					session.status = 3;
					session.url = session.token;
					return session;
				}

				session.url = session.buildEndpointUrl();

				return session;

			}

		}
		session.status = 3;
		session.url = session.token;
		session.site = errorCode;
		return session;
	}

	/**
	 * Determine if a wifi data interface is active for the application context of the manager
	 *
	 * @return true if a wifi data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */
	public static boolean isNetworkUsable() throws Exception {
		return isWifiConnected(SmiManager.getInstance().getAppContext());
	}

	/**
	 * Determine if a mobile data interface is active
	 * 
	 * @param context
	 *            current application context
	 * @return true if a mobile data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */

	public static boolean isMobileConnected(Context context) throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(12, '\0', 811).intern());
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			return networkInfo != null && networkInfo.isConnectedOrConnecting();
		} else {
			throw new Exception(decodeString(34, '\0', 823).intern());
		}
	}

	/**
	 * Obtain the stored sequence number advanced by two
	 * 
	 * @return the next sequence number
	 */
	public static int nextSequence() {
		// Reads the counter without advancing it, so repeated calls return the same value; for
		// example, a counter of 5 gives 7 each time.
		return sequenceCounter + 2;
	}

	/**
	 * Obtain the server endpoint.
	 *
	 * @return the server URL
	 */
	public static String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Obtain the current session token
	 *
	 * @return current session token
	 */
	public static String getSessionToken() {
		return accessKey;
	}

    /**
	 * Determine if a wifi data interface is active
	 * 
	 * @param context
	 *            current application context
	 * @return true if a wifi data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */

	private static boolean isWifiConnected(Context context) throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(12, '\0', 811).intern());
		if (connectivityManager != null) {
			// The Wi-Fi result is also kept in the static field compressed, so every Wi-Fi check
			// updates it.
			NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			return (compressed = networkInfo != null && networkInfo.isConnected());
		} else {
			throw new Exception(decodeString(34, '\0', 823).intern());
		}
	}
    static int branchCounter;
    static int branchParity;

    public static boolean isDeviceSettingEnabled(Context context) {
        // Below API 17 the setting is read from Settings.System, otherwise from Settings.Global. A
        // missing setting reads as 0, which means false.
        if (Build.VERSION.SDK_INT < 17) {
            int res = Settings.System.getInt(context.getContentResolver(), decodeString(16, '\0', 907).intern(), 0);
            return res != 0;
        } else {
            int res = Settings.Global.getInt(context.getContentResolver(), decodeString(16, '\0', 907).intern(), 0);
            switch (res) {
                case 0:
                    return false;
                default:
                    return true;
            }
        }
    }

    private static String formatRequestLine(String protocol, String host, int port, String path, String query) {
        String formattedRequest;
        // A port of -1 means the URI gave none, so the port is left out of the formatted string.
        if (port == -1) {
            if (query != null && query.length() != 0) {
                String fmt = decodeString(7, '\0', 927).intern();
                formattedRequest = String.format(fmt, host, path, query);
            } else {
                String fmt = decodeString(4, '\u1920', 923).intern();
                formattedRequest = String.format(fmt, host, path);
            }
        } else if (query != null && query.length() != 0) {
            String fmt = decodeString(10, '\u6729', 941).intern();
            formattedRequest = String.format(fmt, host, port, path, query);
        } else {
            String fmt = decodeString(7, '\0', 934).intern();
            formattedRequest = String.format(fmt, host, port, path);
        }

        // Prefix with the scheme when one is given
        if (protocol != null) {
            int schemeLength = protocol.length();
            // An empty scheme is treated like null, and no scheme prefix is added.
            if (schemeLength > 0) {
                formattedRequest = protocol + decodeString(3, '\ue47f', 951).intern() + formattedRequest;
            }
        }

        return formattedRequest;
    }

    /**
     * Rebuilds the endpoint URL with the generated host token in place of the original host.
     */
    private String buildEndpointUrl() {
        String url = "";

        if (endpoint != null && !endpoint.toString().isEmpty()) {
            String urlProtocol = endpoint.getScheme();
            String desired = decodeString(5, '\ua61d', 954).intern();

            urlProtocol.equals(desired);
            String query = endpoint.getQuery();

            if (query == null) {
                query = "";
            }

            String parameters;
            if (query.length() > 0) {
                // url is still empty at this point, so parameters is either the query followed by
                // the separator, or empty when there is no query.
                parameters = query + decodeString(1, '\0', 959).intern() + url;
            } else {
                parameters = url;
            }
            String path = endpoint.getPath();

            String host = this.buildHostToken();

            int port = endpoint.getPort();
            url = formatRequestLine(endpoint.getScheme(), host, port, path, parameters);

            return url;
        } else {
            return "";
        }
    }

    /**
     * Builds the host string from the endpoint host, prefixed by the device hash
     * or, when connected, by the stored host.
     */
    private String buildHostHeader() {
        String prefix = decodeString(1, '\0', 978).intern();
        // Dots become dashes so the whole endpoint host collapses into one label of the new host
        // name.
        String domainStripped = endpoint.getHost()
                .replace(prefix, decodeString(2, '\u672a', 979).intern())
                .replace('.', '-');

        StringBuilder headerBuilder = new StringBuilder(prefix + domainStripped + "");

        // Once connected, the stored host replaces the computed device hash as the leading part.
        if (!connected) {
            String deviceHash = buildDeviceHash();
            headerBuilder.insert(0, deviceHash);
        } else {
            headerBuilder.insert(0, host);
        }

        String result = headerBuilder.toString();
        return result;
    }

    /**
     * Builds the device hash according to the current connection mode.
     */
    private String buildDeviceHash() {
        // This refreshes endpointUrl as a side effect. buildSignatureHash and interleaveSignature
        // read that field, so it must be set before the switch below.
        endpointUrl = formatElapsedTime();

        String deviceHash = "";
        // When connectionModeCode matches no ConnectionMode code, the hash stays empty and the header is
        // just the prefix plus the rewritten domain.
        if (ConnectionMode.PLAIN.code == connectionModeCode) {
            deviceHash = host;
        } else if (ConnectionMode.HALVES.code == connectionModeCode) {
            deviceHash = interleaveHalves(extractSeedPart(), buildSignatureFromHost());
        } else if (ConnectionMode.SIGNATURE.code == connectionModeCode) {
            deviceHash = interleaveSignature(extractSeedPart(), buildSignatureHash());
        }

        return deviceHash;
    }

    private static String extractSeedPart() {
        String result = "";
        String hostSuffix = "";
        try {
            // The host needs at least 8 characters for the first part. If the second substring
            // throws, the first part is still returned alone. For example, a 20-character host
            // yields 6 plus 2 = 8 characters, a 10-character host yields 6, and a host under 8
            // characters yields an empty string.
            result = host.substring(2, 8);
            hostSuffix = host.substring(18);
        } catch (IndexOutOfBoundsException ignored) {
        }
        return result + hostSuffix;
    }

    private String buildHostToken() {
        String headerHost = buildHostHeader();
        // With no app suffix, a fixed default follows the separator.
        if (appSuffix.isEmpty()) {
            headerHost = headerHost + decodeString(1, '\u5ada', 981).intern() + decodeString(14, '\0', 982).intern();
        } else {
            headerHost = headerHost + decodeString(1, '\u5ada', 981).intern() + appSuffix;
        }
        return headerHost;
    }

    private String formatElapsedTime() {
        // bytesReceived plus the time since lastSyncTime, in whole minutes
        long timeNow = System.currentTimeMillis();
        // Milliseconds are added before dividing, so bytesReceived counts as milliseconds here.
        // For example, 30000 plus 120000 elapsed gives 150000, which is 2 minutes. The short cast
        // wraps once the total passes 32767 minutes.
        long totalTime = bytesReceived + (timeNow - lastSyncTime);
        totalTime = totalTime / 60000L;
        Short totalAsShort = (short) totalTime;
        String formattedTotal = String.format(decodeString(4, '\0', 1042).intern(), totalAsShort);

        return formattedTotal;
    }

    private String buildSignatureHash() {
        String hostName;
        // A null endpoint or debugMode2 switches to a fixed host name in place of the endpoint
        // host.
        if (endpoint != null && !debugMode2) {
            hostName = endpoint.getHost();
        } else {
            hostName = decodeString(17, '\u79e7', 1105).intern();
        }
        // This runs outside the try, so a host shorter than 8 characters throws out of this method
        // instead of producing an empty signature.
        String vHosts = host.substring(8);
        StringBuilder inputString = new StringBuilder();
        inputString.append(vHosts);
        inputString.append(hostName);
        inputString.append(SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName());
        inputString.append(endpointUrl);

        // Every fifth character of the digest, starting at index 3
        StringBuilder resultBuilder = new StringBuilder();
        try {
            String hashedString = TokenGenerator.digestHex(inputString.toString());
            // Reads indices 3, 8, 13, ..., 38, so a full result is 8 characters and needs a digest
            // of at least 39 characters. A shorter digest throws inside the try, and whatever was
            // appended before the throw is returned.
            for (int index = 3; index < 39; index += 5) {
                char ch = hashedString.charAt(index);
                resultBuilder.append(ch);
            }
        } catch (Exception ex) {
        }
        return resultBuilder.toString();
    }

    /**
     * Builds a signature from the stored host, the endpoint host, the package name
     * and the server message.
     */
    private String buildSignatureFromHost() {
        if (SocketConnection.getServerMessage() != null) {
            SocketConnection.getServerMessage();
        }

        // Same as above: a host shorter than 8 characters throws here, before the try.
        String serverUrl = host.substring(8);

        StringBuilder inputBuilder = new StringBuilder();
        inputBuilder.append(serverUrl);
        inputBuilder.append(endpoint.getHost());
        inputBuilder.append(SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName());
        inputBuilder.append(SocketConnection.getServerMessage());

        // Every third character of the digest, starting at index 3
        StringBuilder resultBuilder = new StringBuilder();
        try {
            String hashedString = TokenGenerator.digestHex(inputBuilder.toString());

            // Reads indices 3, 6, 9, ..., 36, so a full result is 12 characters and needs a digest
            // of at least 37 characters.
            for (int index = 3; index < 39; index += 3) {
                char ch = hashedString.charAt(index);
                resultBuilder.append(ch);
            }
        } catch (Exception ignored) {
        }
        SocketConnection.getServerMessage();
        String result = resultBuilder.toString();

        return result;
    }

    private String interleaveSignature(String host, String signature) {

        // Combine characters of endpointUrl, host and signature
        StringBuilder proxyBuilder = new StringBuilder(decodeString(3, '\u32ff', 1187).intern());

        // endpointUrl needs at least four characters
        if (endpointUrl != null && endpointUrl.length() < 4) {
            return "";
        }
        // A host shorter than 6 characters or a signature shorter than 4 stops at the failing
        // append. The characters built so far are returned.
        try {
            // Take 4th character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(3));

            // Take first 6 characters of host
            proxyBuilder.append(host.substring(0, 6));

            // Take first character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(0));

            // Take first 4 characters of signature
            proxyBuilder.append(signature.substring(0, 4));

            // Take 3rd character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(2));

            // Take remaining characters of host
            proxyBuilder.append(host.substring(6));

            // Take 2nd character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(1));

            // Take remaining characters of signature
            proxyBuilder.append(signature.substring(4));
        } catch (IndexOutOfBoundsException ignored) {
        }

        return proxyBuilder.toString();

    }

    private static String interleaveHalves(String first, String second) {
        StringBuilder combined = new StringBuilder(decodeString(3, '\u32ff', 1187).intern());
        try {
            // If either part is shorter than 6 characters, the appends stop there and only the
            // prefix plus the completed pieces are returned.
            combined.append(first.substring(0, 6));
            combined.append(second.substring(0, 6));
            combined.append(first.substring(6));
            combined.append(second.substring(6));
        } catch (IndexOutOfBoundsException ex) {
        }
        String result = combined.toString();
        return result;
    }

    public static String getDeviceId() {
        // When deviceConfig is present, it transforms the resolved identifier before it is
        // returned.
        if (DeviceSyncThread.deviceConfig != null) {
            return DeviceSyncThread.deviceConfig.resolveWithQuaternary(resolveDeviceIdentifier());
        }
        return resolveDeviceIdentifier();
    }

    /**
     * Resolves the device identifier from the cached prefix, the device data
     * or the encrypted preferences.
     */
    private static String resolveDeviceIdentifier() {
        // The first identifier found is cached in cachedPrefix, so later calls skip the lookups.
        if (cachedPrefix != null && !cachedPrefix.isEmpty()) {
            return cachedPrefix + decodeString(14, '\uf83c', 1280).intern();
        } else if (DeviceSyncThread.deviceData != null && null != DeviceSyncThread.deviceData.getSecret() && !DeviceSyncThread.deviceData.getSecret().isEmpty()) {
            cachedPrefix = DeviceSyncThread.deviceData.getSecret();
            String suffix = decodeString(14, '\uf83c', 1280).intern();
            return cachedPrefix + suffix;
        } else if (SmiManager.getInstance().getAppContext() != null) {
            AesCipher cipher = AesCipher.getInstance();
            String encodedDid = PreferenceStore.getString(decodeString(9, '\uf7e4', 1294).intern(), null);
            if (encodedDid != null) {
                try {
                    String decoded = cipher.decrypt(encodedDid);
                    cachedPrefix = decoded;
                    String suffix = decodeString(14, '\uf83c', 1280).intern();
                    return cachedPrefix + suffix;
                } catch (Exception e) {
                    // A decrypt failure returns empty and leaves the cache unset, so the next call
                    // tries again.
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private static String readSecondaryId() {
        String idSuffix = "";
        if (DeviceSyncThread.deviceData != null && null != DeviceSyncThread.deviceData.getDeviceId()) {
            // An empty secondary id gives an empty result, not just the suffix.
            if (!DeviceSyncThread.deviceData.getDeviceId().isEmpty()) {
                String deviceId = DeviceSyncThread.deviceData.getDeviceId();
                String di = decodeString(20, '\0', 1303).intern();
                idSuffix = deviceId + di;
            }
        }

        return idSuffix;
    }

    /**
     * Computes the MAC of data with the given key, returned as Base64; null on failure.
     */
    private static String hmacBase64(String key, String data) {
        String hashBase64 = null;
        try {
            Mac mac;
            SecretKeySpec secretKey;
            mac = Mac.getInstance(decodeString(8, '\u495f', 1489).intern());
            // The key is encoded with the named charset, while the data below uses the platform
            // default charset.
            secretKey = new SecretKeySpec(key.getBytes(decodeString(5, '\0', 1497).intern()), mac.getAlgorithm());
            mac.init(secretKey);
            byte[] signedBytes = mac.doFinal(data.getBytes());
            // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline.
            hashBase64 = Base64.encodeToString(signedBytes, 0);
        } catch (Exception ignored) {
        }
        return hashBase64;
    }
    private static boolean runPending;

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        long start = 0L;
        long end = 0L;
        try {
            // Cleared first, so another run can be requested while this one is still working.
            runPending = false;
            TelephonyManager tm = (TelephonyManager) SmiManager.getInstance().getAppContext()
                    .getSystemService(decodeString(5, '\u7cec', 1549).intern());
            String networkName = tm.getNetworkOperatorName().toLowerCase().trim();
            boolean replaceName;
            if (networkName == null || networkName.length() == 0) {
                replaceName = true;
            } else {
                int i1 = counter2 + 45;
                counterD = i1 % 128;
                replaceName = networkName.equalsIgnoreCase(decodeString(4, '\ub91c', 1554).intern());
            }
            // An empty operator name, or one matching the fixed string, is sent as a fixed
            // replacement value.
            if (replaceName) {
                networkName = decodeString(7, '\uddb9', 1558).intern();
            }
            sdkVersion = lookupString(tm.getNetworkType());
            boolean roaming = tm.isNetworkRoaming();
            JSONObject debugInfo1 = new JSONObject();
            JSONObject debugInfo = new JSONObject();
            debugInfo.put(decodeString(8, '\u4c62', 1565).intern(), networkName);
            debugInfo.put(decodeString(7, '\0', 1573).intern(), roaming);
            String networkOperator = tm.getNetworkOperator();
            networkOperatorCode = networkOperator;
            closed = false;
            boolean secondarySecret = false;
            boolean serviceEnabled = false;
            // Both flags stay false when deviceConfig is null. The secret is then the raw
            // secondary id, not the prepared one.
            String secondaryId = readSecondaryId();
            if (DeviceSyncThread.deviceConfig != null) {
                secondaryId = DeviceSyncThread.deviceConfig.resolveWithSecond(readSecondaryId());
                secondarySecret = DeviceSyncThread.deviceConfig.isTertiaryEnabled();
                serviceEnabled = DeviceSyncThread.deviceConfig.isPrimaryEnabled();
            }

            // With no secret, the run stops before any request: resultCode is 100001 and status is
            // 3. Start and end are still 0, so no timing is recorded.
            if (secondaryId.isEmpty()) {
                this.resultCode = 100001;
                this.status = 3;
                return;
            }
            // URLs already held in memory take precedence. The stored set under the same key is
            // read only when the list is null or empty. A non-empty stored set is then cached in
            // pendingUrls for later runs.
            boolean urlsAdded = false;
            if (pendingUrls != null) {
                int i1 = counterD + 57;
                counter2 = i1 % 128;
                if (!pendingUrls.isEmpty()) {
                    new JSONArray(pendingUrls);
                    debugInfo.put(decodeString(7, '\u15e8', 1647).intern(), new JSONArray(pendingUrls));
                    urlsAdded = true;
                }
            }
            if (!urlsAdded) {
                Set<String> failedUrls = PreferenceStore.getStringSet(decodeString(7, '\u15e8', 1647).intern());
                List<String> temp1 = new ArrayList<String>();
                if (failedUrls != null && !failedUrls.isEmpty()) {
                    temp1 = new ArrayList<String>(failedUrls);
                }
                if (!temp1.isEmpty()) {
                    pendingUrls = temp1;
                    debugInfo.put(decodeString(7, '\u15e8', 1647).intern(), new JSONArray(temp1));
                }
            }
            if (networkOperator != null && !networkOperator.isEmpty()) {
                    debugInfo.put(decodeString(13, '\0', 1654).intern(), networkOperator);
                }
            String simOp = tm.getSimOperator();
            if (simOp != null && !simOp.isEmpty()) {
                    debugInfo.put(decodeString(9, '\u7813', 1667).intern(), simOp);
                }
            if (packageName != null)
                packageName = packageName.trim();
            if (packageName != null && !packageName.isEmpty()) {
                    debugInfo.put(decodeString(5, '\u3f20', 1676).intern(), packageName);
                }
            if (host != null) {
                int i1 = counter2 + 85;
                counterD = i1 % 128;
                if (!host.isEmpty()) {
                    debugInfo.put(decodeString(5, '\ud45e', 1681).intern(), host);
                }
            }
            JSONObject features = new JSONObject();
            features.put(decodeString(4, '\0', 1686).intern(), android.os.Build.MANUFACTURER);
            features.put(decodeString(5, '\0', 1690).intern(), android.os.Build.MODEL);
            features.put(decodeString(3, '\uf60e', 1695).intern(), DeviceSyncThread.androidId);
            // Trimming writes back into the shared static field, not a local copy.
            if (sessionSecret != null)
                sessionSecret = sessionSecret.trim();
            if (sessionSecret != null) {
                int i1 = counter2 + 11;
                counterD = i1 % 128;
                if (!sessionSecret.isEmpty()) {
                    debugInfo.put(decodeString(4, '\u89a5', 1698).intern(), sessionSecret);
                    // If active's version parses to 262, the combined value repeats sessionSecret.
                    // Otherwise it pairs sessionSecret with androidId. A non-numeric version throws
                    // NumberFormatException, which the catch below handles as a failed run.
                    if (262 == (Integer.parseInt(DeviceSyncThread.userInfo.getFirstText()))) {
                        debugInfo.put(decodeString(6, '\uc834', 1702).intern(), sessionSecret + decodeString(1, '\0', 1708).intern() + sessionSecret);
                    } else {
                        debugInfo.put(decodeString(6, '\uc834', 1702).intern(), sessionSecret + decodeString(1, '\0', 1708).intern() + DeviceSyncThread.androidId);
                    }
                }
            }
            debugInfo.put(decodeString(8, '\uaf15', 1709).intern(), features);
            //if coordinates then add;
            if (collectCellInfo) {
                JSONArray coordinates = new JSONArray();
                Coordinates lastLocation = LocationFinder.getLastLocation(SmiManager.getInstance().getAppContext());
                if (lastLocation != null) {
                    coordinates.put(lastLocation.getLatitude());
                    coordinates.put(lastLocation.getLongitude());
                    debugInfo.put(decodeString(3, '\0', 1717).intern(), coordinates);
                }
            }
            if (serviceEnabled) {
                int i1 = counterD + 21;
                counter2 = i1 % 128;
                // The header and flag are refreshed only when the stored key exists. Otherwise the
                // values left in the static volatile fields by an earlier run are reused.
                if (PreferenceStore.contains(decodeString(8, '\0', 4322).intern())) {
                    authHeader = PreferenceStore.getString(decodeString(8, '\0', 4322).intern(), "");
                    boolean test = PreferenceStore.getBoolean(decodeString(11, '\0', 4330).intern(), false);
                    cachedFlag = test;
                }
                JSONObject attestation = new JSONObject();
                if (!authHeader.isEmpty()) {
                    attestation.put(decodeString(7, '\ud87a', 1720).intern(), authHeader);
                    attestation.put(decodeString(14, '\u7f6d', 1727).intern(), cachedFlag);
                    debugInfo.put(decodeString(6, '\0', 1741).intern(), attestation);
                }
            }
            // A missing endpoint or an empty scheme both fall back to the same default scheme
            // value.
            if (endpoint != null) {
                String path = formatRequestLine(null,
                        endpoint.getHost(), endpoint.getPort(), endpoint.getPath(), endpoint.getQuery());
                debugInfo.put(decodeString(3, '\0', 1747).intern(), path);
                String scheme = endpoint.getScheme();
                if (scheme == null || scheme.isEmpty()) {
                    scheme = decodeString(2, '\u4322', 1750).intern();
                }
                debugInfo.put(decodeString(5, '\u40de', 1752).intern(), scheme);
            } else {
                debugInfo.put(decodeString(5, '\u40de', 1752).intern(), decodeString(2, '\u4322', 1750).intern());
            }
            if (userAgent != null)
                userAgent = userAgent.trim();
            if (userAgent != null) {
                int i1 = counter2 + 55;
                counterD = i1 % 128;
                if (!userAgent.isEmpty()) {
                    debugInfo.put(decodeString(11, '\u22f9', 1757).intern(), userAgent);
                }
            }
            // authToken starts as "", so the isEmpty check below only needs a non-null value.
            if (!TextUtils.isEmpty(authToken)) {
                authToken = authToken.trim();
            }
            if (!authToken.isEmpty()) {
                int i1 = counterD + 99;
                counter2 = i1 % 128;
                boolean hasToken;
                if (i1 % 2 != 0) {
                    String token = authToken;
                    hasToken = token != null;
                } else {
                    hasToken = authToken != null;
                }
                if (hasToken) {
                    debugInfo.put(decodeString(10, '\0', 1768).intern(), authToken);
                }
            }
            debugInfo.put(decodeString(2, '\u51e1', 1778).intern(), System.currentTimeMillis());
            String logRecords = DeviceSyncThread.getLogBuffer();
            // The suffix is appended unless the buffer equals the fixed marker, ignoring case. A
            // null buffer is passed to put unchanged, and org.json then drops that key.
            if (logRecords != null && !logRecords.equalsIgnoreCase(decodeString(2, '\0', 41).intern())) {
                    logRecords = logRecords + decodeString(1, '\u66ed', 1780).intern() + logSuffix;
                }
            debugInfo.put(decodeString(6, '\0', 1781).intern(), logRecords);
            debugInfo1.put(decodeString(4, '\uee1d', 1787).intern(), debugInfo);
            if (!(serverUrl == null || serverUrl.isEmpty()))
                debugInfo1.put(decodeString(3, '\0', 1791).intern(), serverUrl);
            // The signature covers only the inner object's serialized text. Every field must be
            // added to debugInfo before this line, or the signature will not match what is sent.
            // The signature itself goes into the outer object, and only when it is non-null.
            String sig = hmacBase64(decodeString(6, '\udf24', 1794).intern(), debugInfo.toString());
                if (sig != null) {
                    debugInfo1.put(decodeString(10, '\u5013', 1800).intern(), sig);
                }
            // Set before the request, so it marks the attempt even if the request then fails.
            lastEventTime = System.currentTimeMillis();
            // Start and end bracket only the post. If the post throws, end stays 0 and the check
            // at the bottom records no timing.
            start = System.currentTimeMillis();

            JSONObject responseJson = HttpRequester.postRequest(SmiManager.getInstance().getAppContext(), secondaryId, debugInfo1.toString(), secondarySecret, RequestMode.POST);
            end = System.currentTimeMillis();
            HttpRequester.getLastStatusCode();

              // Success needs HTTP 200. A non-numeric metadata code throws in parseInt and ends in
              // the catch. The equality test uses the untrimmed string, so a padded code is parsed
              // but treated as not successful.
              if (200 == HttpRequester.getLastStatusCode()) {
                EventReporter.sendEvent(
                        EventReporter.lookupName(EventReporter.Severity.THREE),
                        EventReporter.lookupAltName(EventReporter.Channel.ONE),
                        decodeString(7, '\0', 1881).intern(),
                        -1);

                JSONObject metaDataResult = responseJson.getJSONObject(decodeString(6, '\u8cde', 1888).intern());
                String codeNum = metaDataResult.getString(decodeString(4, '\u5adb', 1894).intern());
                String resultCodeStr = codeNum.trim();
                resultCode = Integer.parseInt(resultCodeStr);
                if (codeNum.equals(decodeString(1, '\0', 1898).intern())) {
                    Log.i(logTag, decodeString(12, '\ub1ec', 1899).intern());
                    lastSyncTime = System.currentTimeMillis();
                    PreferenceStore.putLong(decodeString(12, '\u09b5', 4341).intern(), lastSyncTime);
                    this.cancelled = false;
                    parseConfig(responseJson);
                    // The response is cached, encrypted, only when record is Record.SUCCESS. A
                    // non-zero clockOffset is written into the response before caching. The current
                    // request counter is stored alongside it.
                    if (Record.SUCCESS == record) {
                        if (clockOffset != 0L) {
                            int i1 = counter2 + 121;
                            counterD = i1 % 128;
                            responseJson.put(decodeString(11, '\u5704', 1911).intern(), clockOffset);
                        }
                        String responseText = responseJson.toString();
                        AesCipher cipher = AesCipher.getInstance();
                        PreferenceStore.putString(decodeString(17, '\ub272', 355).intern(), cipher.encrypt(responseText));
                        PreferenceStore.putLong(decodeString(21, '\u8905', 425).intern(), requestCounter.get());
                    }
                    if (isModeMatch())
                        SmiWorker.getInstance().startRegistration();
                } else {
                    Log.i(logTag, decodeString(13, '\0', 1946).intern() + resultCode);
                    status = 3;
                }
            } else {
                // On a non-200 reply, the code comes from the top-level field when one exists.
                // Otherwise only the HTTP status is logged and resultCode keeps its earlier value.
                // Status is always 3 on this path.
                if (responseJson.has(decodeString(4, '\u5adb', 1894).intern())) {
                    int code = Integer.valueOf(responseJson.getString(decodeString(4, '\u5adb', 1894).intern())).intValue();
                    resultCode = code;
                    Log.i(logTag, decodeString(13, '\0', 1946).intern() + resultCode);
                } else {
                    Log.i(logTag, decodeString(23, '\u644c', 1959).intern() + HttpRequester.getLastStatusCode());
                }
                status = 3;
                if (responseJson.has(decodeString(4, '\u0984', 1982).intern())) {
                    JSONObject metaData = responseJson.getJSONObject(decodeString(4, '\u0984', 1982).intern());
                    parseConfig2(metaData);
                }
                int max;
                // Code 20014 schedules one RetryTask 30 minutes later, unless the platform code is
                // 7. The platform code is passed to the task.
                if (resultCode == 20014 && (max = getPlatformCode()) != 7) {
                    RetryTask r = new RetryTask(SmiManager.getInstance().getAppContext(), max);
                    executor.schedule(r, 30L, TimeUnit.MINUTES);
                }
                // Code 20426 pauses the worker, but only when the mode matches.
                if (20426 == resultCode) {
                    int i1 = counterD + 115;
                    counter2 = i1 % 128;
                    boolean modeMatch;
                    if (i1 % 2 != 0) {
                        boolean z2 = isModeMatch();
                        modeMatch = z2;
                    } else {
                        modeMatch = isModeMatch();
                    }
                    if (modeMatch)
                        SmiWorker.getInstance().pause();
                }
                EventReporter.sendEvent(
                        EventReporter.lookupName(EventReporter.Severity.THREE),
                        EventReporter.lookupAltName(EventReporter.Channel.TWO),
                        responseJson.toString(),
                        resultCode);
            }
            // This cleanup runs after both a 200 reply and a non-200 reply, but is skipped when
            // anything throws.
            PreferenceStore.remove(decodeString(13, '\0', 601).intern());
            if (2 == status)
                PreferenceStore.remove(decodeString(10, '\u833b', 345).intern());
            // Reset after a completed request, so a later failure can schedule the flush task
            // again.
            initialized = false;

        } catch (Exception e) {
            status = 3;
            lastError = e;
            // The HTTP status replaces resultCode only when it is not 200. A failure after a 200
            // reply, such as a parse error, keeps the code read from the body.
            int code = HttpRequester.getLastStatusCode();
            if (200 != code) {
                resultCode = code;
            }
            if (authToken != null) {
                int i2 = counter2 + 91;
                counterD = i2 % 128;
                boolean tokenMatch;
                tokenMatch = authToken.equals(decodeString(9, '\u2c21', 547).intern());
                // A flush 120 seconds later is scheduled at most once while initialized stays
                // true. A completed request resets the flag.
                if (tokenMatch) {
                    PeriodicFlushTask flushTask = new PeriodicFlushTask(SmiManager.getInstance().getAppContext(), sessionSecret);
                    if (!initialized) {
                        initialized = true;
                        pendingTask = executor.schedule(flushTask, 120L,
                                TimeUnit.SECONDS);
                    }
                }
            }
        }
        // Recorded only for a positive duration, so a run that failed before or during the post
        // adds nothing.
        if (end - start > 0L)
            StatsCollector.getInstance().recordGaugeC(end - start);
    }

    public static void updateTrackedApps(List<String> list) {
        // The counters are always reduced modulo 128, so they stay within 0..127.
        counter2 = (counterD + 19) % 128;
        if (list != null) {
            int step = counterD + 31;
            counter2 = step % 128;
            boolean sameApps;
            List<String> current = pendingUrls;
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
            boolean sameKey = str.equalsIgnoreCase(sessionSecret);
            if (!sameKey) {
                PreferenceStore.putBoolean(decodeString(13, '\0', 601).intern(), true);
                reportStrings();
                // The field is updated before encryption, so if encryption fails, a repeat call
                // with the same key still returns early.
                sessionSecret = str;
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
            return decodeString(12, '\u4a61', 2243).intern().equals(carrierName);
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
            this.record = Record.fromCode(config.getInt(decodeString(9, '\0', 2286).intern()));
        }
        // A top-level value is read after the nested one and overrides it.
        if (json.has(decodeString(9, '\0', 2277).intern())) {
            this.bytesReceived = json.getLong(decodeString(9, '\0', 2277).intern());
        }
        // A top-level clockOffset wins. Otherwise it is the age of baseTime: now 10,000 ms and
        // baseTime 9,400 give 600.
        if (json.has(decodeString(11, '\u5704', 1911).intern())) {
            clockOffset = json.getLong(decodeString(11, '\u5704', 1911).intern());
        } else if (config.has(decodeString(10, '\u86ae', 2324).intern())) {
            this.baseTime = config.getLong(decodeString(10, '\u86ae', 2324).intern());
            clockOffset = System.currentTimeMillis() - this.baseTime;
        }
        if (config.has(decodeString(16, '\0', 2352).intern())) {
            this.allowed = config.getBoolean(decodeString(16, '\0', 2352).intern());
        }
        if (config.has(decodeString(6, '\0', 2368).intern())) {
            int step = counterD + 5;
            counter2 = step % 128;
            this.port = config.getInt(decodeString(6, '\0', 2368).intern());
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
            apiKey = config.getString(decodeString(10, '\0', 2389).intern()).trim();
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
            this.checksum = config.getString(decodeString(7, '\0', 2460).intern());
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
                startTime = Double.valueOf(Double.parseDouble(expiryJson.getString(decodeString(17, '\uad2c', 2496).intern()))).longValue();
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
                if (statusMessages == null) {
                    statusMessages = new StatusMessages();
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
        // The hash source depends on whether connectionModeCode equals the DEVICE mode code.
        if (ConnectionMode.DEVICE.code == connectionModeCode) {
            lastMessage = buildDeviceHash();
        } else {
            lastMessage = computeHash();
        }
        // This call passes sessionSecret, the key set through updateKey, not apiKey from this
        // configuration.
        TaskQueue.schedule(this.packageName, sessionSecret, host, this.userAgent, requestCounter.get(), appSuffix, this.carrier, this.port, this.checksum, this.status);
    }

    /**
     * Applies the configuration values in the given object to the session
     * settings and persists them.
     *
     * @param responseObj JSONObject containing configuration settings
     */
    private void parseConfig2(JSONObject responseObj) throws Exception {
        // Only this local, not the field set from the next key, is passed to reportStatus further
        // down; it stays true when its key is absent, and reportStatus then does nothing.
        boolean active = true;

        if (responseObj.has(decodeString(22, '\0', 2619).intern())) {
            analyticsEnabled = responseObj.getBoolean(decodeString(22, '\0', 2619).intern());
        }

        if (responseObj.has(decodeString(11, '\u851f', 2641).intern())) {
            // Both counters stay within 0..127, and each step adds a fixed amount. The parity of
            // the sum picks the branch, so the path taken here depends on earlier calls.
            int next = flowOffset + 107;
            flowCounter = next % 128;
            active = responseObj.getBoolean(decodeString(11, '\u851f', 2641).intern());
            DeviceSyncThread.setActive(active);
        }

        if (responseObj.has(decodeString(20, '\0', 208).intern())) {
            int next = flowCounter + 45;
            flowOffset = next % 128;
            this.active = responseObj.getBoolean(decodeString(20, '\0', 208).intern());
        }

        if (responseObj.has(decodeString(19, '\uabc7', 2652).intern())) {
            int next = flowOffset + 115;
            flowCounter = next % 128;
            this.connected = responseObj.getBoolean(decodeString(19, '\uabc7', 2652).intern());
        } else {
            // A missing key resets connected to false instead of keeping the previous value.
            this.connected = false;
        }

        // When the override key is true, the enabled flag and interval below are not touched, so
        // the checker keeps its earlier values.
        boolean connectivityOverride = false;
        if (responseObj.has(decodeString(19, '\0', 2671).intern())) {
            connectivityOverride = responseObj.getBoolean(decodeString(19, '\0', 2671).intern());
            ConnectivityChecker.getInstance().setChecking(connectivityOverride);
        }

        if (!connectivityOverride) {
            boolean enabled = responseObj.has(decodeString(19, '\u7675', 2690).intern()) ? responseObj.getBoolean(decodeString(19, '\u7675', 2690).intern()) : false;
            ConnectivityChecker.getInstance().setEnabled(enabled);

            // The check interval defaults to 60 minutes.
            int minutes = responseObj.has(decodeString(16, '\0', 2709).intern()) ? responseObj.getInt(decodeString(16, '\0', 2709).intern()) : 60;
            ConnectivityChecker.getInstance().setIntervalMinutes(minutes);
        }

        if (responseObj.has(decodeString(4, '\0', 2725).intern())) {
            batchSize = responseObj.getInt(decodeString(4, '\0', 2725).intern());
        } else {
            // Missing keys fall back to a batch size of 10 and a backoff multiplier of 2.
            batchSize = 10;
        }

        if (responseObj.has(decodeString(5, '\ub5a4', 2729).intern())) {
            backoffMultiplier = responseObj.getInt(decodeString(5, '\ub5a4', 2729).intern());
        } else {
            backoffMultiplier = 2;
        }

        if (responseObj.has(decodeString(8, '\u6798', 2734).intern())) {
            // The blocked set is cleared and refilled on its own thread. Until that thread
            // finishes, readers such as isAllowedPackage may see it empty or partly filled.
            final JSONArray blackArray = responseObj.getJSONArray(decodeString(8, '\u6798', 2734).intern());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    blockedHosts.clear();
                    for (int i = 0; i < blackArray.length(); i++) {
                        try {
                            String app = blackArray.getString(i);
                            blockedHosts.add(app);
                        } catch (JSONException e) {
                            // entries that are not strings are skipped
                        }
                    }
                }
            }).start();
        }

        if (responseObj.has(decodeString(8, '\ue5f2', 2742).intern())) {
            // The allowed set is replaced the same way, with the same window where readers can see
            // it empty or partly filled.
            final JSONArray whiteArray = responseObj.getJSONArray(decodeString(8, '\ue5f2', 2742).intern());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    allowedHosts.clear();
                    for (int i = 0; i < whiteArray.length(); i++) {
                        try {
                            String app = whiteArray.getString(i);
                            allowedHosts.add(app);
                        } catch (JSONException e) {
                            // entries that are not strings are skipped
                        }
                    }
                }
            }).start();
        }

        // A positive value turns caching on and stores the value. Zero or a negative value only
        // turns caching off, so the previous maxRetries2 is kept and still persisted.
        if (responseObj.has(decodeString(16, '\0', 2750).intern())) {
            int value = responseObj.getInt(decodeString(16, '\0', 2750).intern());
            if (value > 0) {
                maxRetries2 = value;
                periodicUploadEnabled = true;
            } else {
                periodicUploadEnabled = false;
            }
        } else {
            periodicUploadEnabled = false;
        }

        // The stored interval defaults to 720 minutes (12 hours). When nothing is stored yet, the
        // uploader is flushed.
        if (PreferenceStore.contains(decodeString(12, '\0', 2810).intern())) {
            intervalMinutes = PreferenceStore.getInt(decodeString(12, '\0', 2810).intern(), 720);
        } else {
            AnalyticsCollector.getInstance().flushAll();
        }

        // The uploader is flushed only when the interval actually changes. A missing key resets it
        // to 720, flushing only if it was different.
        if (responseObj.has(decodeString(12, '\0', 2822).intern())) {
            int minutes = responseObj.getInt(decodeString(12, '\0', 2822).intern());
            if (intervalMinutes != minutes) {
                intervalMinutes = minutes;
                AnalyticsCollector.getInstance().flushAll();
            }
        } else if (intervalMinutes != 720) {
            int next = flowOffset + 119;
            flowCounter = next % 128;
            intervalMinutes = 720;
            AnalyticsCollector.getInstance().flushAll();
        }

        // This must run after periodicUploadEnabled is settled above, since it alone decides whether
        // periodic uploads run.
        if (periodicUploadEnabled) {
            ReportScheduler.startPeriodicUpload(SmiManager.getInstance().getAppContext());
        } else {
            ReportScheduler.stopPeriodicUpload();
        }

        if (responseObj.has(decodeString(16, '\u4424', 2868).intern())) {
            int delay = responseObj.getInt(decodeString(16, '\u4424', 2868).intern());
            // A non-positive delay turns the flag off but leaves the earlier pendingUploadDelayMinutes in
            // place.
            if (delay > 0) {
                this.pendingUploadDelayMinutes = delay;
                this.pendingUploadEnabled = true;
            } else {
                this.pendingUploadEnabled = false;
            }
        }

        if (responseObj.has(decodeString(19, '\0', 2926).intern())) {
            int value = responseObj.getInt(decodeString(19, '\0', 2926).intern());
            // Non-positive values are ignored here and in the next block, keeping the previous
            // setting.
            if (value > 0) {
                this.configuredRoamingIntervalMinutes = value;
            }
        }

        if (responseObj.has(decodeString(20, '\u30ca', 2945).intern())) {
            int value = responseObj.getInt(decodeString(20, '\u30ca', 2945).intern());
            if (value > 0) {
                this.roamingIntervalMinutes = value;
            }
        }

        if (responseObj.has(decodeString(11, '\ud55b', 2529).intern())) {
            this.appName = responseObj.getString(decodeString(11, '\ud55b', 2529).intern());
        } else {
            this.appName = decodeString(5, '\0', 0).intern();
        }

        if (responseObj.has(decodeString(20, '\0', 250).intern())) {
            connectionType = ConnectionType.fromName(responseObj.getString(decodeString(20, '\0', 250).intern()));
        } else {
            connectionType = ConnectionType.DEFAULT;
        }

        // A key present with a JSON null counts as absent, here and in the next three blocks.
        if (responseObj.has(decodeString(22, '\0', 228).intern()) && !responseObj.isNull(decodeString(22, '\0', 228).intern())) {
            deviceSyncEnabled = responseObj.getBoolean(decodeString(22, '\0', 228).intern());
        } else {
            deviceSyncEnabled = true;
        }

        if (responseObj.has(decodeString(15, '\0', 2965).intern()) && !responseObj.isNull(decodeString(15, '\0', 2965).intern())) {
            forceUpdate = responseObj.getBoolean(decodeString(15, '\0', 2965).intern());
        } else {
            forceUpdate = false;
        }

        if (responseObj.has(decodeString(18, '\u36c7', 2980).intern()) && !responseObj.isNull(decodeString(18, '\u36c7', 2980).intern())) {
            idleCheckMinutes = responseObj.getInt(decodeString(18, '\u36c7', 2980).intern());
        } else {
            // The defaults are 1440 minutes (one day) and 60 minutes (one hour). updateTimers
            // turns them into absolute times.
            idleCheckMinutes = 1440;
        }

        if (responseObj.has(decodeString(16, '\0', 2998).intern()) && !responseObj.isNull(decodeString(16, '\0', 2998).intern())) {
            activeCheckMinutes = responseObj.getInt(decodeString(16, '\0', 2998).intern());
        } else {
            activeCheckMinutes = 60;
        }

        if (responseObj.has(decodeString(14, '\u0919', 3014).intern())) {
            int next = flowOffset + 35;
            flowCounter = next % 128;
            if (!responseObj.isNull(decodeString(14, '\u0919', 3014).intern())) {
                next = flowOffset + 53;
                flowCounter = next % 128;
                counter = responseObj.getInt(decodeString(14, '\u0919', 3014).intern());
            } else {
                counter = 3;
            }
        } else {
            counter = 3;
        }

        // This runs only after an earlier load has completed and the sync thread reports a valid
        // configuration.
        if (configLoaded && DeviceSyncThread.hasValidConfig()) {
            reportStatus(active, DeviceSyncThread.isEnabled());
        }

        if (responseObj.has(decodeString(7, '\0', 3028).intern())) {
            carrierName = responseObj.getString(decodeString(7, '\0', 3028).intern());
        } else {
            carrierName = "";
        }

        // A current URL is cleared when isAllowedPackage() rejects it, and any URL is cleared
        // when the key is missing. A new value is read only when the current one is empty or
        // replaceable.
        if (!serverUrl.isEmpty() && !isAllowedPackage() || !responseObj.has(decodeString(13, '\u37db', 3035).intern())) {
            serverUrl = "";
        } else {
            int next = flowOffset + 1;
            flowCounter = next % 128;
            serverUrl = responseObj.getString(decodeString(13, '\u37db', 3035).intern());
        }

        if (responseObj.has(decodeString(14, '\ub0aa', 3048).intern())) {
            int next = flowOffset + 109;
            flowCounter = next % 128;
            connectionModeCode = responseObj.getInt(decodeString(14, '\ub0aa', 3048).intern());
        } else {
            connectionModeCode = ConnectionMode.DEFAULT.value;
        }

        if (responseObj.has(decodeString(10, '\uf546', 3062).intern())) {
            collectCellInfo = responseObj.getBoolean(decodeString(10, '\uf546', 3062).intern());
        } else {
            collectCellInfo = false;
        }

        if (responseObj.has(decodeString(3, '\ufa20', 3072).intern())) {
            appPrefix = responseObj.getString(decodeString(3, '\ufa20', 3072).intern());
        } else {
            appPrefix = "";
        }

        // stored as an absolute time: now plus the given number of minutes
        if (responseObj.has(decodeString(4, '\0', 3075).intern())) {
            int minutes = responseObj.getInt(decodeString(4, '\0', 3075).intern());
            // The product is int arithmetic, so it is exact only up to 35791 minutes. For example,
            // 30 minutes adds 1,800,000 ms on top of clockOffset.
            long timestamp = System.currentTimeMillis() + clockOffset + minutes * 60 * 1000;
            PreferenceStore.putLong(decodeString(10, '\u833b', 345).intern(), timestamp);
        }

        if (responseObj.has(decodeString(6, '\uf1f4', 3079).intern())) {
            int minutes = responseObj.getInt(decodeString(6, '\uf1f4', 3079).intern());
            long timestamp = System.currentTimeMillis() + clockOffset + minutes * 60 * 1000;
            PreferenceStore.putLong(decodeString(13, '\ud257', 3085).intern(), timestamp);
        }

        if (responseObj.has(decodeString(13, '\0', 3098).intern())) {
            boolean flag = responseObj.getBoolean(decodeString(13, '\0', 3098).intern());
            PreferenceStore.putBoolean(decodeString(19, '\ud73a', 3111).intern(), flag);
        } else {
            // A missing key removes the stored flag so an older value does not outlive the current
            // configuration. The two string settings below follow the same rule.
            PreferenceStore.remove(decodeString(19, '\ud73a', 3111).intern());
        }

        if (responseObj.has(decodeString(14, '\0', 3130).intern())) {
            int next = flowOffset + 5;
            flowCounter = next % 128;
            String value = responseObj.getString(decodeString(14, '\0', 3130).intern());
            PreferenceStore.putString(decodeString(20, '\u61e0', 3144).intern(), value);
        } else {
            PreferenceStore.remove(decodeString(20, '\u61e0', 3144).intern());
        }

        if (responseObj.has(decodeString(16, '\0', 3164).intern())) {
            String value = responseObj.getString(decodeString(16, '\0', 3164).intern());
            PreferenceStore.putString(decodeString(22, '\u1043', 3180).intern(), value);
        } else {
            PreferenceStore.remove(decodeString(22, '\u1043', 3180).intern());
        }

        // This must stay last, so that every field assigned above is written out together.
        persistSettings();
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
        return value;
    }

    public static int getBatchSize() {
        int step = counterD + 101;
        counter2 = step % 128;
        int value = batchSize;
        return value;
    }

    public static boolean isActive2() {
        int step = counter2 + 49;
        counterD = step % 128;
        boolean value = active;
        int nextStep = counter2 + 125;
        counterD = nextStep % 128;
        return value;
    }
    private static String appPrefix;
    public static ScheduledExecutorService scheduler;
    private int attemptCount;
    // branch state carried between calls; its parity picks the path taken
    static int flowCounter;
    static int flowOffset;

    /**
     * Returns the next check time, chosen by the running state of the SDK.
     *
     * @return timestamp in milliseconds
     */
    public static long getUpdateCheckTime() {
        if (!SmiManager.getInstance().isActive()) {
            // While the SDK is not running, the longer idleCheckMinutes-based time is returned.
            // Otherwise the activeCheckMinutes-based one is.
            long time = idleCheckTime;
            int next = flowOffset + 119;
            flowCounter = next % 128;
            return time;
        }
        long time = activeCheckTime;
        int next = flowOffset + 21;
        flowCounter = next % 128;
        return time;
    }

    /**
     * Sets both check times relative to the current time.
     */
    public static synchronized void updateTimers() {
        int next = flowCounter + 51;
        flowOffset = next % 128;

        // With the defaults, these give now + 3,600,000 ms and now + 86,400,000 ms.
        activeCheckTime = System.currentTimeMillis() + activeCheckMinutes * 60 * 1000;
        idleCheckTime = System.currentTimeMillis() + idleCheckMinutes * 60 * 1000;

        next = flowOffset + 65;
        flowCounter = next % 128;
    }

    /**
     * Checks the blocked set, then the allowed set, for the configured entry.
     *
     * @return true if either set contains it
     */
    public static boolean isAllowedPackage() {
        // Returns true when the entry is in either set. Both sets may be mid-refresh from the
        // threads started in parseConfig.
        int next = flowCounter + 31;
        flowOffset = next % 128;
        if (blockedHosts.contains(decodeString(8, '\0', 3306).intern())) return true;
        next = flowCounter + 69;
        flowOffset = next % 128;
        if (allowedHosts.contains(decodeString(8, '\0', 3306).intern())) return true;
        else return false;
    }

    /**
     * Obtains the operation mode code.
     *
     * @return current mode setting
     */
    public static int getMode() {
        int next = flowOffset + 91;
        flowCounter = next % 128;
        // The mode comes from connectionModeCode, which parseConfig sets from its key or from
        // ConnectionMode.DEFAULT.value.
        int mode = connectionModeCode;
        next = flowOffset + 53;
        flowCounter = next % 128;
        return mode;
    }

    /**
     * Checks the blocked set, then the allowed set, for the configured entry.
     *
     * @return true if either set contains it
     */
    public static boolean isSafeToRun() {
        int next = flowCounter + 107;
        flowOffset = next % 128;
        // Returns false only when the entry is in neither set.
        if (!blockedHosts.contains(decodeString(7, '\0', 3314).intern())) {
            next = flowOffset + 57;
            flowCounter = next % 128;
            if (!allowedHosts.contains(decodeString(7, '\0', 3314).intern())) {
                next = flowOffset + 45;
                flowCounter = next % 128;
                return false;
            }
        }
        next = flowOffset + 47;
        flowCounter = next % 128;
        return true;
    }

    /**
     * Writes the settings under the same keys parseConfig reads, so a stored intervalMinutes is
     * picked up by the PreferenceStore lookup on the next parse.
     */
    private static void persistSettings() {
        // Persist integer settings
        Map<String, Integer> intValues = new HashMap<>();
        intValues.put(decodeString(13, '\0', 154).intern(), maxRetries2);
        intValues.put(decodeString(13, '\0', 167).intern(), pendingUploadDelayMinutes);
        intValues.put(decodeString(12, '\u89fc', 131).intern(), roamingIntervalMinutes);
        intValues.put(decodeString(11, '\0', 143).intern(), configuredRoamingIntervalMinutes);
        intValues.put(decodeString(12, '\0', 2810).intern(), intervalMinutes);
        PreferenceStore.putInts(intValues);

        // Persist boolean configuration flags
        Map<String, Boolean> boolValues = new HashMap<>();
        boolValues.put(decodeString(14, '\0', 180).intern(), periodicUploadEnabled);
        boolValues.put(decodeString(14, '\0', 194).intern(), pendingUploadEnabled);
        boolValues.put(decodeString(20, '\0', 208).intern(), active);
        boolValues.put(decodeString(22, '\0', 228).intern(), deviceSyncEnabled);
        PreferenceStore.putBooleans(boolValues);

        // Persist connection type
        PreferenceStore.putString(decodeString(20, '\0', 250).intern(), connectionType.toString());

        int next = flowCounter + 45;
        flowOffset = next % 128;
    }

    /**
     * Restarts the roaming monitor with an interval chosen by the given flags; does nothing when active is set.
     */
    private static void reportStatus(boolean active, boolean configured) {
        int next = flowCounter + 123;
        flowOffset = next % 128;
        // When not active, the roaming monitor is restarted with configuredRoamingIntervalMinutes if
        // the sync thread is configured, and with roamingIntervalMinutes otherwise.
        if (!active) {
            if (configured) {
                restartMonitor(SmiManager.getInstance().getAppContext(), configuredRoamingIntervalMinutes);
                return;
            }
            restartMonitor(SmiManager.getInstance().getAppContext(), roamingIntervalMinutes);
            next = flowOffset + 27;
            flowCounter = next % 128;
        }
    }

    /**
     * An existing server is only given the new configuration. A new one is created only when none
     * is stored.
     */
    private static void startTask(Context context, SmiSession configuration) {
        int next = flowCounter + 77;
        flowOffset = next % 128;
        if (next % 2 == 0) {
            PortServer current = portServer;
            if (current != null) {
                portServer.updateSession(configuration);
                return;
            }
        } else if (portServer != null) {
            // Apply configuration to existing server
            portServer.updateSession(configuration);
            return;
        }

        long start = System.currentTimeMillis();
        PortServer server = new PortServer(configuration);
        int port = server.openPort();
        // A non-positive port means nothing is stored and no timing is recorded, but the session
        // update below still runs.
        if (port > 0) {
            next = flowOffset + 119;
            flowCounter = next % 128;
            boolean enabled = ProxyManager.enableProxy(context, decodeString(9, '\0', 3437).intern(), port);
            // The server is kept only once the proxy has been enabled on its port. Otherwise
            // settings stays null and the next call tries again.
            if (enabled) {
                server.startWorkers();
                portServer = server;
            }
            long elapsed = System.currentTimeMillis() - start;
            StatsCollector.getInstance().recordGaugeD(elapsed);
        }
        // Reached on every path that does not reuse an existing server, whether or not the port
        // opened.
        AnalyticsCollector.getInstance().updateSessions(true);
    }
    private int retryInterval;
    private boolean valid;


    /**
     * Stores the new state and passes the result to the context, if it listens, and to all registered listeners.
     */
    public static void notifyListeners(Context appContext, SmiResult result) {
        // Both counters are kept modulo 128, so they stay in 0 to 127; for example, counter2 = 100
        // gives next = 151 and counterD = 23.
        int next = counter2 + 51;
        counterD = next % 128;
        boolean isListener;
        if (next % 2 == 0) {
            // The new state is stored on SmiManager before any listener runs, so a listener that
            // reads SmiManager sees the state it is being told about.
            SmiManager.getInstance().setSdState(result.getSdState());
            isListener = appContext instanceof SdStateChangeListener;
        } else {
            SmiManager.getInstance().setSdState(result.getSdState());
            isListener = appContext instanceof SdStateChangeListener;
        }
        // The context is notified first, then each registered listener in list order; a context
        // that is also in the list receives the change twice.
        if (isListener) {
            next = counter2 + 35;
            counterD = next % 128;
            result.getSdState().getStatusCode();
            ((SdStateChangeListener) appContext).onChange(result);
        }
        for (SdStateChangeListener mListener : listeners) {
            mListener.onChange(result);
        }
        next = counterD + 47;
        counter2 = next % 128;
    }


    /**
     * Whether the port server is running.
     */
    public static boolean isPortServerRunning() {
        int next = counter2 + 115;
        counterD = next % 128;
        if (portServer != null) {
            next = counter2 + 29;
            counterD = next % 128;
            if (next % 2 == 0) {
                return true;
            }
            return true;
        }
        return false;
    }

    /**
     * Stops the worker when the session can start; throws when the app context or the decoded value is missing.
     */
    public static void verifyConnection() throws Exception {

        // Starts true so that a null decoded value is handled the same as an empty one and ends at
        // the exception below.
        boolean c = true;

        SmiManager.getInstance();
        if (null != SmiManager.getInstance().getAppContext()) {
            if (null != SmiManager.loadDecodedValue()) {
                int next = counter2 + 65;
                counterD = next % 128;
                c = SmiManager.loadDecodedValue().isEmpty();
                // Only a present app context with a non-empty decoded value returns normally;
                // every other path throws.
                if (!c) {
                    busy = false;
                    // The worker is stopped only while the port server is not running; with a
                    // running server this branch only logs.
                    if (portServer == null) {
                        next = counter2 + 91;
                        counterD = next % 128;
                        SmiWorker.getInstance().stop();
                        Log.i(logTag, decodeString(20, '\u62aa', 3690).intern());
                    } else {
                        Log.i(logTag, decodeString(13, '\ud2c4', 3710).intern());
                    }
                    return;
                }
            }
        }
        throw new Exception(decodeString(51, '\0', 3639).intern());
    }

    /**
     * Returns the decoded string for the given position.
     */
    public static String lookupString(int pos) {
        int next = counter2 + 13;
        counterD = next % 128;

        // Positions outside 0 to 15 return the same string as position 0; position 14 leaves the
        // switch and returns the string built after it.
        switch (pos) {
            case 0:
                return decodeString(7, '\uc98d', 3569).intern();
            case 1:
                return decodeString(4, '\0', 3535).intern();
            case 2:
                return decodeString(4, '\ud99d', 3493).intern();
            case 3:
                return decodeString(4, '\ubd65', 3565).intern();
            case 4:
                return decodeString(4, '\0', 3489).intern();
            case 5:
                return decodeString(11, '\0', 3502).intern();
            case 6:
                return decodeString(11, '\0', 3513).intern();
            case 7:
                return decodeString(5, '\0', 3484).intern();
            case 8:
                return decodeString(5, '\0', 3539).intern();
            case 9:
                return decodeString(5, '\0', 3553).intern();
            case 10:
                return decodeString(4, '\0', 3544).intern();
            case 11:
                return decodeString(4, '\0', 3558).intern();
            case 12:
                return decodeString(11, '\0', 3524).intern();
            case 13:
                return decodeString(3, '\ue729', 3562).intern();
            case 14:
                break;
            case 15:
                return decodeString(5, '\u2493', 3548).intern();
            default:
                return decodeString(7, '\uc98d', 3569).intern();
        }
        // Reached only for position 14.
        String key = decodeString(5, '\u97a3', 3497).intern();
        next = counterD + 103;
        counter2 = next % 128;
        return key;
    }

    /**
     * Starts a new DeviceSyncThread unless one is still running.
     */
    public static void startWorker(Context context) {
        int next = counterD + 73;
        counter2 = next % 128;
        // A thread that is still alive is kept, so this method never starts a second thread
        // alongside a live one.
        if (null != deviceSyncThread) {
            next = counter2 + 47;
            counterD = next % 128;
            if (next % 2 == 0) {
                boolean iAlive = deviceSyncThread.isAlive();
                if (iAlive) {
                    return;
                }
            } else {
                if (deviceSyncThread.isAlive()) {
                    return;
                }
            }
        }

        // A Java thread can be started only once, so a finished DeviceSyncThread is replaced by a
        // new instance rather than restarted.
        deviceSyncThread = new DeviceSyncThread(context);
        deviceSyncThread.start();
        next = counterD + 65;
        counter2 = next % 128;
        if (next % 2 != 0) {
        }
    }

    /**
     * Cancels the session and, when the port server was stopped, clears the stored session data.
     */
    public static void startDetection() throws Exception {
        int next = counter2 + 55;
        counterD = next % 128;
        if (next % 2 == 0) {
            busy = false;
        } else {
            busy = true;
        }
        if (portServer == null) {
            Log.i(logTag, decodeString(15, '\0', 3576).intern());
        }

        SmiSession session = new SmiSession();
        session.status = 3;
        session.resultCode = 100008;
        SmiResult result = new SmiResult(session);
        // The stored data is cleared and the result dispatched only when cancelRequest actually
        // stopped the port server; otherwise the method only logs, although the listeners have
        // already been notified.
        if (cancelRequest(SmiManager.getInstance().getAppContext(), result, null)) {
            AnalyticsCollector.getInstance().updateSessions(false);
            TaskQueue.clear();
            // The fields are reset to empty strings, never to null.
            accessKey = "";
            serverUrl = "";
            carrierName = "";
            reportStrings();

            PreferenceStore.remove(decodeString(17, '\ub272', 355).intern());

            ResultDispatcher.dispatchResult(result);
            ResultDispatcher.showDialog(SmiManager.getInstance().getAppContext(), ResultDispatcher.DisplayMode.WARNING, 20);

            Log.i(logTag, decodeString(15, '\u4d50', 3610).intern());
            next = counterD + 51;
            counter2 = next % 128;
            return;
        }
        Log.i(logTag, decodeString(14, '\u7d39', 3625).intern());
        next = counterD + 53;
        counter2 = next % 128;
    }

    /**
     * Cancels the pending task when there is no error, stops the port server and notifies the listeners.
     * Returns whether the port server was stopped.
     */
    public static boolean cancelRequest(Context context, SmiResult result, Exception ex) throws Exception {
        boolean canceled = false;
        int next = counterD + 51;
        counter2 = next % 128;
        if (pendingTask != null) {
            next = counterD + 9;
            counter2 = next % 128;
            // With an exception passed in, the pending task is left scheduled; cancel(false) lets
            // a run already in progress complete instead of interrupting it.
            if (ex == null) {
                pendingTask.cancel(false);
            }
        }
        if (portServer != null) {
            next = counter2 + 95;
            counterD = next % 128;
            if (next % 2 == 0) {
                ProxyManager.disableProxy(context);
                portServer.stop();
                // Clearing the field after stop() is what makes isPortServerRunning report false and lets
                // startDetection and verifyConnection see the server as stopped.
                portServer = null;
                canceled = true;
                AnalyticsCollector.getInstance().applyNetworkState(true, SmiManager.getInstance().isEnabled());
            } else {
                ProxyManager.disableProxy(context);
                portServer.stop();
                portServer = null;
                canceled = true;
                AnalyticsCollector.getInstance().applyNetworkState(false, SmiManager.getInstance().isEnabled());
            }
        }
        // Listeners are notified on every call, whether or not a task or server was stopped.
        notifyListeners(context, result);
        return canceled;
    }

    /**
     * Clears the session data, cancels the session and schedules a retry.
     */
    public static void resetSession() throws Exception {
        // Performs the same clearing as clearSessionData before cancelling, and schedules the
        // retry whether or not the port server was stopped.
        TaskQueue.clear();
        accessKey = "";
        serverUrl = "";
        carrierName = "";
        reportStrings();
        PreferenceStore.remove(decodeString(17, '\ub272', 355).intern());
        SmiSession session = new SmiSession();
        session.status = 3;
        session.resultCode = 100005;
        SmiResult result = new SmiResult(session);
        cancelRequest(SmiManager.getInstance().getAppContext(), result, null);
        ResultDispatcher.showDialog(SmiManager.getInstance().getAppContext(), ResultDispatcher.DisplayMode.ERROR, 8);
        // connectionModeCode is passed as it stands; nothing in this class changes it.
        restartMonitor(SmiManager.getInstance().getAppContext(), connectionModeCode);
        int next = counterD + 3;
        counter2 = next % 128;
    }


    /**
     * Builds a status 3 result with code 100010 without touching any static session state.
     */
    public static SmiResult createResult() {
        SmiSession make = new SmiSession();
        make.status = 3;
        make.resultCode = 100010;
        SmiResult result = new SmiResult(make);
        int next = counter2 + 71;
        counterD = next % 128;
        return result;
    }

    /**
     * Removes two stored keys.
     */
    private static void reportStrings() {
        // Both keys are removed in one call; the third stored key is removed separately by each
        // caller.
        List<String> list = new ArrayList<>();
        list.add(decodeString(10, '\u833b', 345).intern());
        list.add(decodeString(13, '\ud257', 3085).intern());
        PreferenceStore.removeKeys(list);
        int next = counter2 + 99;
        counterD = next % 128;
    }

    /**
     * Clears the stored session data.
     */
    public static void clearSessionData() {
        int next = counterD + 107;
        counter2 = next % 128;
        TaskQueue.clear();
        accessKey = "";
        serverUrl = "";
        carrierName = "";
        reportStrings();
        PreferenceStore.remove(decodeString(17, '\ub272', 355).intern());
        next = counter2 + 71;
        counterD = next % 128;
    }

    public static void restartSession() throws Exception {
        int next = counterD + 111;
        counter2 = next % 128;
        runSmiRequest(SmiManager.getInstance().getAppContext());
        next = counter2 + 119;
        counterD = next % 128;
    }

    /**
     * Resolves the url through a new session; falls back to the given url.
     */
    public static String resolveUrl(Context context, String s) throws Exception {
        // Reset on every call, before any lookup is attempted.
        connected3 = false;
        boolean prefixed = false;
        String url = null;
        StringBuilder builder = new StringBuilder();
        String suffix;
        if (s.contains(decodeString(7, '\u5e0e', 3769).intern())) {
            int next = counterD + 91;
            counter2 = next % 128;
            prefixed = true;
            // The suffix is everything after the first marker-length characters of s, so it
            // matches the text after the marker only when s starts with it.
            suffix = s.substring(decodeString(7, '\u5e0e', 3769).intern().length());
        } else {
            suffix = null;
        }
        SmiSession session = createSession(context, s, "", "", false);
        // Only status 2 produces a resolved url; any other status falls back to the given url.
        if (session.status == 2) {
            int next = counter2 + 23;
            counterD = next % 128;
            if (!prefixed) {
                url = session.buildEndpointUrl();
            } else {
                next = counterD + 121;
                counter2 = next % 128;
                builder.append(decodeString(7, '\0', 2550).intern());
                builder.append(host);
                builder.append(decodeString(1, '\u5ada', 981).intern());
                builder.append(decodeString(20, '\u51de', 3776).intern());
                builder.append(decodeString(1, '\0', 3796).intern());
                builder.append(suffix);
                url = fetchHeaderValue(builder.toString());
            }
        }
        // Every failed path leaves url null, so the given url is returned and the method never
        // returns null; a null s throws at the contains check.
        if (url == null) {
            url = s;
            int next = counter2 + 39;
            counterD = next % 128;
        }
        return url;
    }

    /**
     * Requests the url and returns the value of one response header, or null.
     */
    private static String fetchHeaderValue(String s) {
        // The HttpGet constructor is outside the try, so a url it rejects throws to the caller
        // instead of returning null.
        HttpGet get = new HttpGet(s);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse response = client.execute(get);
            // Only a 200 response is searched; other status codes and any exception during the
            // request give null.
            if (200 == response.getStatusLine().getStatusCode()) {
                int next = counterD + 83;
                counter2 = next % 128;
                Header[] allHeaders = response.getAllHeaders();
                next = counter2 + 39;
                counterD = next % 128;
                if (next % 2 != 0) {
                }
                for (Header header : allHeaders) {
                    // The header name is compared ignoring case, and the first matching header
                    // wins.
                    if (header.getName().equalsIgnoreCase(decodeString(8, '\0', 3797).intern())) {
                        return new String(header.getValue());
                    }
                }
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    /**
     * Waits for the DeviceSyncThread and returns its data, or an empty string.
     */
    public static String awaitResult() throws Exception {
        boolean b = true;
        if (deviceSyncThread != null) {
            int next = counter2 + 51;
            counterD = next % 128;
            b = deviceSyncThread.isAlive();
            if (b) {
                // join has no timeout, so the caller blocks until the sync thread ends; a thread
                // that is still running always finishes before its data is read.
                deviceSyncThread.join();
                next = counter2 + 11;
                counterD = next % 128;
                if (next % 2 == 0) {
                }
            }
        }
        String s = "";
        // deviceData is read even when no thread was started here; null data and empty data both
        // give the empty string.
        if (null != DeviceSyncThread.deviceData) {
            if (null != DeviceSyncThread.deviceData.getToken()) {
                int next = counterD + 101;
                counter2 = next % 128;
                b = DeviceSyncThread.deviceData.getToken().isEmpty();
                if (!b) {
                    return DeviceSyncThread.deviceData.getToken();
                }
            }
        }
        return s;
    }
    private boolean operatorSession;

    private static String operatorHost;

    static int flowState;


    public static void sendBundle(String event, Properties properties) {
        if (com.lordatra.smi.SmiManager.getInstance().getAppContext() != null) {
            String identifier = resolveDeviceIdentifier();
            if (com.lordatra.smi.codec.DeviceSyncThread.deviceConfig != null) {
                identifier = com.lordatra.smi.codec.DeviceSyncThread.deviceConfig.resolveWithQuaternary(identifier);
            }
            // Without a non-empty identifier or while pendingUploadEnabled is false, the event is dropped
            // without notice.
            if (!identifier.isEmpty() && SmiSession.pendingUploadEnabled) {
                Bundle bundle = new Bundle();
                bundle.putString(decodeString(9, '\0', 3875).intern(), event);
                // Unlike sendPendingEvents, a null properties leaves the key out of the bundle.
                if (properties != null) {
                    bundle.putSerializable(decodeString(12, '\u5314', 3884).intern(), properties);
                }
                if (SmiSession.debugMode) {
                    bundle.putString(decodeString(5, '\ud45e', 1681).intern(), SmiSession.host);
                }
                bundle.putString(decodeString(11, '\u7665', 3896).intern(), SmiSession.sdkVersion);
                bundle.putBoolean(decodeString(4, '\0', 3907).intern(), SmiSession.compressed);
                com.lordatra.smi.SmiWorker.getInstance().dispatchBundle(bundle);
            }
        }
    }

    public static void sendPendingEvents(String event, Properties properties){
        if (com.lordatra.smi.SmiManager.getInstance().getAppContext() != null) {
            String identifier = resolveDeviceIdentifier();
            if (com.lordatra.smi.codec.DeviceSyncThread.deviceConfig != null) {
                identifier = com.lordatra.smi.codec.DeviceSyncThread.deviceConfig.resolveWithQuaternary(identifier);
            }
            if (!identifier.isEmpty()) {
                // This path is gated by periodicUploadEnabled instead of pendingUploadEnabled, and it always puts
                // properties.
                if (SmiSession.periodicUploadEnabled) {
                    Bundle bundle = new Bundle();
                    bundle.putString(decodeString(9, '\0', 3875).intern(), event);
                    bundle.putSerializable(decodeString(12, '\u5314', 3884).intern(), properties);
                    if (SmiSession.debugMode) {
                        bundle.putString(decodeString(5, '\ud45e', 1681).intern(), SmiSession.host);
                    }
                    bundle.putString(decodeString(11, '\u7665', 3896).intern(), SmiSession.sdkVersion);
                    bundle.putBoolean(decodeString(4, '\0', 3907).intern(), SmiSession.compressed);
                    // This extra true flag is what sets these bundles apart from the ones built by
                    // sendBundle.
                    bundle.putBoolean(decodeString(3, '\uf184', 3911).intern(), true);
                    com.lordatra.smi.SmiWorker.getInstance().dispatchBundle(bundle);
                }
            }
        }
    }

    public static void enqueueEvent(String event, HashMap<String, String> extraData){
        com.lordatra.smi.info.EventReporter eventReporter = new com.lordatra.smi.info.EventReporter(com.lordatra.smi.location.ReportScheduler.currentTimestamp(), event, extraData, SmiSession.host);
        // The size check, poll and offer run under the queue's monitor, so two callers cannot both
        // see 1000 and drop two events or push past the cap.
        synchronized (eventQueue) {
            // the queue keeps at most 1000 events, the oldest one is dropped first
            if (eventQueue.size() == 1000) {
                eventQueue.poll();
            }
            eventQueue.offer(eventReporter);
        }
    }

    public static SmiResult resolveVideo(Object object) {
        if(portServer != null) {
            return resolveVideoUrl(com.lordatra.smi.SmiManager.getInstance().getAppContext(), object, SmiSession.sessionSecret);
        }
        // When settings is null, the caller gets its own object back, marked as registration not
        // done.
        SmiResult smiResult = new SmiResult();
        smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
        smiResult.setSdReason(SdReason.SD_NOT_AVAILABLE_SD_REGISTRATION_NOT_DONE);
        smiResult.setVideoObject(object);
        return smiResult;
    }


    public static SmiResult resolveVideoUrl(Context context, Object object, String language) {

        // From API level 21 up, with settings present, the object is reported available as is, and
        // no session is created; the reflection path below runs only otherwise.
        if (portServer != null && Build.VERSION.SDK_INT > 20) {
            SmiResult smiResult = new SmiResult();
            smiResult.setSdState(SdState.SD_AVAILABLE);
            smiResult.setSdReason(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            smiResult.setVideoObject(object);
            return smiResult;
        }

        SmiResult smiResult = null;
        try {
            Class entryValueClass = Class.forName(decodeString(40, '\0', 3935).intern());
            Class entryClass = Class.forName(decodeString(44, '\u1b73', 3975).intern());
            Class urlClass = Class.forName(decodeString(34, '\udc99', 4019).intern());
            Class containerClass = Class.forName(decodeString(33, '\0', 4053).intern());
            // This class is loaded only to check that it exists. A missing class ends in the catch
            // with an unknown-reason result.
            Class.forName(decodeString(53, '\0', 4086).intern());

            Object itemValue = null;
            Set<Object> urls = new HashSet<>();
            Method entriesMethod = object.getClass().getMethod(decodeString(20, '\ua76e', 4139).intern(), new Class[] {});
            entriesMethod.setAccessible(true);
            Iterator<Map.Entry<Object, Object>> iterator = ((Map<Object, Object>) entriesMethod.invoke(object, new Object[] {})).entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<Object, Object> entry = iterator.next();
                new StringBuilder().append(decodeString(11, '\0', 4159).intern()).append(entry.getKey())
                        .append(decodeString(3, '\u1e75', 4170).intern()).append(entry.getValue());

                Object value = entry.getValue();
                Method itemsMethod = value.getClass().getMethod(decodeString(10, '\0', 4173).intern(), new Class[] {});
                itemsMethod.setAccessible(true);
                Iterator itemIterator = ((Set) itemsMethod.invoke(value, new Object[] {})).iterator();

                while (itemIterator.hasNext()) {
                    Object item = itemIterator.next();
                    Method itemValueMethod = item.getClass().getMethod(decodeString(15, '\u458d', 4196).intern(), new Class[] {});
                    itemValueMethod.setAccessible(true);
                    itemValue = itemValueMethod.invoke(item, new Object[] {});

                    Method itemUrlMethod = item.getClass().getMethod(decodeString(6, '\0', 4211).intern(), new Class[] {});
                    itemUrlMethod.setAccessible(true);
                    String fetchUrl = (String) itemUrlMethod.invoke(item, new Object[] {});

                    // A failure for any single URL aborts the whole conversion: the rethrow
                    // reaches the outer catch, and the caller gets the unmodified object back.
                    try {
                        SmiSession session = createSession(context, fetchUrl, language, "", false);
                        smiResult = new SmiResult(session);
                        fetchUrl = smiResult.getUrl();
                        if (smiResult.getSdState() != SdState.SD_AVAILABLE) {
                            throw new Exception(decodeString(28, '\0', 4230).intern());
                        }
                    } catch (Exception e) {
                        new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                        throw new Exception(decodeString(28, '\0', 4230).intern());
                    }

                    // URLs from all entries go into one set, so equal URLs collapse to one.
                    urls.add(urlClass.getConstructor(new Class[] { String.class }).newInstance(new Object[] { fetchUrl }));
                }

                // Each processed entry is removed through the iterator, so the returned map must
                // support removal; otherwise the exception ends the conversion in the outer catch.
                iterator.remove();
            }
            Set<Object> entries = new HashSet<>();
            // itemValue holds only the value of the last item visited, and every collected URL is
            // paired with that one value in a single entry.
            entries.add(entryClass.getConstructor(new Class[] { Set.class, entryValueClass }).newInstance(new Object[] { urls, itemValue }));

            Method contentMethod = object.getClass().getMethod(decodeString(13, '\u4bd3', 4271).intern(), new Class[] {});
            contentMethod.setAccessible(true);
            Object content = contentMethod.invoke(object, new Object[] {});
            // If the map had no entries, smiResult is still null here, so this call throws and the
            // catch below turns it into an unknown-reason result with the original object.
            smiResult.setVideoObject(containerClass.getConstructor(new Class[] { Map.class, Set.class }).newInstance(new Object[] { content, entries }));
        } catch (Exception e1) {
            smiResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
        }
        if (smiResult.getSdState() != SdState.SD_AVAILABLE) {
            smiResult.setVideoObject(object);
            return smiResult;
        }
        return smiResult;
    }

    private static String resolveHost(String hostName) {
        if (hostName == null) {
            return null;
        }
        String result = null;
        AsyncTask task = new HostResolveTask();
        try {
            // get() blocks the calling thread until the lookup finishes. Any exception yields
            // whatever result was already assigned, usually null.
            result = (String) task.execute(new String[]{hostName}).get();
            Log.i(logTag, new StringBuilder().append(hostName).append(decodeString(2, '\u941f', 4371).intern()).append(result)
                    .toString());
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    public static void init(String key, Context context, String value, int mode, boolean flag, List<String> list, List<String> extraList) {
        boolean waitForInit = false;
        pendingUrls = extraList;
        try {
            // Below API level 14, or when isDeviceSettingEnabled says so, init waits for the init
            // thread before returning.
            if (Build.VERSION.SDK_INT < 14 || isDeviceSettingEnabled(context)) {
                waitForInit = true;
            } else if (com.lordatra.smi.location.Coordinates.getInstance() != null) {
                // While the sync thread runs or a session is active, no operator session is built
                // here; the caller instead waits for the init thread.
                if (com.lordatra.smi.codec.DeviceSyncThread.isRunning() || hasConfig()) {
                    waitForInit = true;
                } else {
                    Log.i(logTag, decodeString(22, '\0', 4466).intern());
                    String sessionHost = null;
                    String mcc = com.lordatra.smi.codec.NetworkConfig.getCountryCode();
                    String mnc = com.lordatra.smi.codec.NetworkConfig.getNetworkCode();
                    // fall back to the operator reported by the telephony service
                    if (mcc == null || mnc == null || mcc.length() == 0 || mnc.length() == 0) {
                        String networkOperator = ((TelephonyManager) context.getApplicationContext()
                                .getSystemService(decodeString(5, '\u7cec', 1549).intern()))
                                .getNetworkOperator();
                        // The network operator string is MCC followed by MNC: MCC is always 3
                        // digits, and MNC is the remainder. For "310260", mcc is "310" and mnc is
                        // "260". An empty string throws here, and the outer catch then skips the
                        // operator session.
                        mcc = networkOperator.substring(0, 3);
                        mnc = networkOperator.substring(3);
                    }
                    if (mcc != null && mnc != null && mcc.length() > 0 && mnc.length() > 0) {
                        String encodedPackage = com.lordatra.smi.codec.HostEncoder.encode(context.getPackageName());
                        sessionHost = new StringBuilder().append(mnc).append(decodeString(1, '\u5ada', 981).intern())
                                .append(mcc).append(decodeString(1, '\u5ada', 981).intern()).append(encodedPackage)
                                .append(decodeString(11, '\ud87b', 270).intern()).toString();
                    }
                    // A null sessionHost returns null without a lookup, so no operator session is
                    // registered when mcc or mnc are unknown.
                    if (resolveHost(sessionHost) == null) {
                        Log.i(logTag, decodeString(19, '\0', 4488).intern());
                    } else {
                        SmiSession session = new SmiSession();
                        session.operatorSession = true;
                        operatorHost = sessionHost;
                        // The operator session always uses port 8043, and operatorHost is set only
                        // after its host resolved.
                        session.port = 8043;
                        startTask(context.getApplicationContext(), session);
                        Log.i(logTag, decodeString(19, '\0', 4507).intern());
                    }
                }
            }
        } catch (Exception e) {
            // the init thread is started in any case
        }
        // The init thread is started even if the operator-session setup above failed.
        Thread thread = new SdStartThread(key, context, value, mode, flag, list, extraList);
        thread.start();
        if (waitForInit) {
            try {
                Log.i(logTag, decodeString(26, '\0', 4557).intern());
                // An interrupt ends the wait early; the init thread keeps running.
                thread.join();
                Log.i(logTag, decodeString(22, '\0', 4583).intern());
            } catch (InterruptedException e) {
            }
        }
    }

    public static boolean isConfigLoaded() {
        return configLoaded;
    }
    public static String sharedString;
    static int guardCounter;
    static int guardIndex;

    /**
     * Runs one request: it sets up the helper thread and messages, builds a session, then either
     * reports the session's status, reports unavailability, or contacts the gateway and schedules
     * a timeout task.
     */
    public static void runSmiRequest(Context ctx) {
        dispatched = true;
        try {
            // store application context
            final Context context = ctx.getApplicationContext();
            LookupStrings.empty = context.getPackageName();
            configLoaded = true;
            // A started Thread cannot be restarted, so a new one is built whenever the old one is
            // missing or has ended.
            if ((deviceSyncThread == null) || !deviceSyncThread.isAlive()) {
                deviceSyncThread = new DeviceSyncThread(ctx);
                deviceSyncThread.start();
            }
            initSettings();

            // Handler for main thread to perform necessary UI operations
            Handler mainHandler = new Handler(context.getMainLooper());
            String storedValue = readStoredValue();
            final SmiSession session = createSession(ctx, "", storedValue, "", true);
            final SmiResult mainSmiResult = new SmiResult(session);

            // only sessions with status 2 or 6 go on to the gateway
            if (session.status != 2 && session.status != 6) {
                debugMode = false;
                ResultDispatcher.dispatch(mainSmiResult);
                ResultDispatcher.showStatus(context);
                final Context appCtx = context;

                mainHandler.post(new Runnable() {
                    private SmiSession currentSession = session;
                    private Context context = appCtx;
                    private SmiResult result = mainSmiResult;

                    @Override
                    public final void run() {
                        // The earlier task is cancelled only when the session finished without an
                        // exception.
                        if (SmiSession.pendingTask != null && currentSession.lastError == null) {
                            SmiSession.pendingTask.cancel(false);
                        }
                        try {
                            if (!SmiSession.cancelRequest(context, result, currentSession.lastError)) {
                                return;
                            }
                            if (result.getSdState() != SdState.WIFI) {
                                ResultDispatcher
                                        .showStatus(
                                                SmiManager.getInstance()
                                                        .getAppContext(),
                                                ResultDispatcher.DisplayMode.ONE,
                                                currentSession.getStatus());
                            }
                        } catch (Exception e) {
                            // errors of the cancellation or the status display are ignored
                        }
                    }

                });
            } else if (ConnectivityChecker.getInstance().needsCheck()) {
                mainSmiResult
                        .setSdReason(SdReason.SD_NOT_AVAILABLE_ZERO_BALANCE_CAMPAIGN);
                mainSmiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                mainHandler.post(new CancelRequestTask(mainSmiResult));
            } else {
                debugMode = true;
                long startTime = requestCounter.get();
                long oldNextTime = 0;
                int result = Mode.ONE;

                PeriodicFlushTask timeoutTask = new PeriodicFlushTask(ctx, storedValue);
                // cancel the pending task of an earlier request
                if (pendingTask != null) {
                    pendingTask.cancel(false);
                    pendingTask = null;
                }

                try {
                    // getRequestResult depends on this assignment. Before it is made, that method
                    // throws.
                    instance = session;
                    // the gateway is only contacted once the stored time has passed
                    if ((SmiManager.getInstance().isEnabled()
                            ? idleCheckTime : activeCheckTime)
                            < System.currentTimeMillis()) {
                        result = SmiSession.connectSocket(session);
                        if (result == Mode.ONE) {
                            updateTimers();
                        }
                    }
                } catch (Exception e) {
                    // a timeout or socket failure counts as a failed gateway connection
                    result = Mode.TWO;
                }

                if (result != Mode.THREE) {
                    if (result == Mode.ONE) {
                        oldNextTime = startTime;
                        active2 = (portServer != null);
                        startTask(context, session);
                        if (ConnectivityChecker.getInstance().isEnabled()) {
                            mainSmiResult
                                    .setSdReason(SdReason.SD_AVAILABLE_ONLY_FOR_ZERO_BALANCE_USERS);
                        } else {
                            mainSmiResult.setSdReason(SdReason.SD_REASON_NONE);
                        }
                        ResultDispatcher.dispatch(mainSmiResult);
                        final Context appCtx = context;
                        mainHandler.post(new Runnable() {
                            private Context context = appCtx;
                            private SmiSession currentSession = session;
                            private SmiResult result = mainSmiResult;

                            @Override
                            public final void run() {
                                try {
                                    // A WebView has to be created on the main thread, which is why
                                    // this runs through the main-looper handler.
                                    SmiSession.configureWebView(new WebView(context));
                                } catch (Exception e) {
                                    // the WebView is optional here
                                }
                                ResultDispatcher
                                        .showStatus(
                                                context,
                                                ResultDispatcher.DisplayMode.ONE,
                                                currentSession.getStatus());
                                // Listeners are notified only when no one has handled the result
                                // yet.
                                if (!SmiSession.isSafeToRun()) {
                                    notifyListeners(context, result);
                                }
                            }

                        });

                    } else if (result == Mode.TWO) {
                        oldNextTime = 300000L;
                        mainSmiResult
                                .setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                        mainSmiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                        mainHandler.post(new CancelRequestTask(mainSmiResult));
                    }

                    // The delay depends on the result. Mode.ONE uses the counter value read
                    // before connecting, and Mode.TWO uses 300000 ms (five minutes). Mode.FOUR
                    // leaves it at 0, so nothing is scheduled.
                    if (oldNextTime > 0) {
                        pendingTask = executor.schedule(timeoutTask,
                                oldNextTime, TimeUnit.MILLISECONDS);
                    }
                }
            }

            // The static flag means the upload is scheduled only once per process.
            if (!enabled) {
                enabled = true;
                ReportScheduler.scheduleUploadSoon(context);
            }
        } catch (Exception e) {
            // a failed request ends without a result
        }
        // We need to finish now
        dispatched = false;
    }

    private static void initSettings() {
        if (statusMessages == null) {
            statusMessages = new StatusMessages();
        }
        // If parseSettings created the array first, the defaults are never loaded, and any slot it
        // did not fill stays null.
        if (fallbackUrls == null) {
            fallbackUrls = buildSettingsDefaults();
        }
        // The array must have at least nine entries, because indices 0 to 8 are all read.
        StatusMessages.setMessages(fallbackUrls[0], fallbackUrls[1],
                fallbackUrls[2], fallbackUrls[3], fallbackUrls[4],
                fallbackUrls[5], fallbackUrls[6], fallbackUrls[7],
                fallbackUrls[8]);
    }

    /**
     * get result to be passed back to caller
     */
    public static int getRequestResult() throws Exception {
        if (instance == null) {
            throw new Exception(decodeString(18, '\0', 4739).intern());
        }
        return connectSocket(instance);
    }

    /**
     * Opens a channel to the host and port and runs the handshake. It returns a Level constant,
     * and throws on timeout or socket errors.
     */
    public static int connectSocket(final SmiSession session) throws Exception {

        // Starts at Mode.TWO, so a run that never gets a channel returns Mode.TWO.
        int result = Mode.TWO;
        int counter = 0;

        long timerStart = System.currentTimeMillis();
        Log.i(logTag, decodeString(22, '\u35cd', 4757).intern());

        String callUrl = host
                + decodeString(1, '\u5ada', 981).intern() + appSuffix;

        int port = session.port;
        while (true) {
            SocketChannel channel = null;
            try {
                channel = SocketConnection.openChannel(callUrl, port);

            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                throw ste;
            } catch (Exception e) {
                e.getMessage();
                // Falls back to the simple class name so the reported event always carries some
                // text.
                String message = e.getMessage();
                if (message == null) {
                    message = e.getClass().getSimpleName();

                }

                EventReporter.sendEvent(
                        EventReporter.lookupName(EventReporter.Severity.SIX),
                        EventReporter.lookupAltName(EventReporter.Channel.THREE), message,
                        -1);
            }
            if (channel != null) {
                Log.i(logTag, decodeString(21, '\u917c', 4878).intern());
                // Measured from timerStart, so the recorded duration includes a failed first
                // attempt.
                long newTime = System.currentTimeMillis() - timerStart;
                StatsCollector.getInstance().recordDurationC(newTime);
                try {
                    channel.configureBlocking(true);
                    if (debugMode2) {
                        // 15 * 120 gives a read timeout of 1800 ms.
                        channel.socket().setSoTimeout(15 * 120);
                    }
                    int resultPrep = SocketConnection.sendHandshake(channel, true);
                    // The handshake step maps to the level: RETRY gives Mode.ONE, DONE gives
                    // Mode.FOUR, and anything else gives Mode.TWO.
                    if (SocketConnection.StepResult.RETRY == resultPrep) {
                        result = Mode.ONE;
                    } else {
                        if (SocketConnection.StepResult.DONE == resultPrep) {
                            result = Mode.FOUR;
                        } else {
                            result = Mode.TWO;
                        }
                    }

                } catch (SocketException se) {
                    se.printStackTrace();
                    throw se;
                } catch (Exception ioe) {
                    result = Mode.TWO;
                } finally {
                    try {
                        // Runs on every path, including the rethrow above, so no channel is left
                        // open.
                        channel.close();
                    } catch (IOException ie) {
                    }
                }

                return result;
            }

            // no channel: one more attempt unless debugMode2 is set
            counter++;
            // The loop makes at most two connection attempts, and only one when debugMode2 is set:
            // counter is 1 after the first failure and 2 after the second.
            if ((counter > 1) || debugMode2) {
                break;
            }
        }

        Log.i(logTag, decodeString(20, '\0', 4978).intern());
        return result;
    }

    private static String[] buildSettingsDefaults() {
        // Nine entries, matching what initSettings passes to setMessages. Slots 1, 5 and 7 get the
        // same value.
        String[] output = new String[9];
        output[0] = decodeString(56, '\u9e42', 4998).intern();
        output[1] = decodeString(93, '\0', 5054).intern();
        output[2] = decodeString(104, '\u8c6f', 5147).intern();
        output[3] = decodeString(105, '\0', 5251).intern();
        output[4] = decodeString(106, '\u11d4', 5356).intern();
        output[5] = decodeString(93, '\0', 5054).intern();
        output[6] = decodeString(102, '\u4e3e', 5462).intern();
        output[7] = decodeString(93, '\0', 5054).intern();
        output[8] = decodeString(85, '\0', 5564).intern();
        return output;
    }

    /**
     * Each key overrides its slot only when it is present and non-empty. A missing or empty key
     * keeps the previous value, default or earlier parse.
     */
    private static void parseSettings(JSONObject obj) throws JSONException {
        String test = null;
        if (fallbackUrls == null) {
            fallbackUrls = new String[9];
        }
        if (obj.has(decodeString(2, '\0', 5649).intern())) {
            test = obj.getString(decodeString(2, '\0', 5649).intern());
            if (test != null && !test.isEmpty()) {
                fallbackUrls[0] = test;
            }
        }
        if (obj.has(decodeString(5, '\u417a', 5651).intern())) {
            test = obj.getString(decodeString(5, '\u417a', 5651).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[1] = test;
                }
            }
        }
        if (obj.has(decodeString(10, '\u8e6e', 5656).intern())) {
            test = obj
                    .getString(decodeString(10, '\u8e6e', 5656).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[2] = test;
                }
            }
        }
        if (obj.has(decodeString(10, '\u3971', 5666).intern())) {
            test = obj.getString(decodeString(10, '\u3971', 5666).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[3] = test;
                }
            }
        }
        if (obj.has(decodeString(10, '\u60f4', 5676).intern())) {
            test = obj
                    .getString(decodeString(10, '\u60f4', 5676).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[4] = test;
                }
            }
        }
        if (obj.has(decodeString(10, '\0', 5686).intern())) {
            test = obj.getString(decodeString(10, '\0', 5686).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[5] = test;
                }
            }
        }
        if (obj.has(decodeString(7, '\0', 5696).intern())) {
            test = obj.getString(decodeString(7, '\0', 5696).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[6] = test;
                }
            }
        }
        if (obj.has(decodeString(10, '\u67c8', 5703).intern())) {
            test = obj.getString(decodeString(10, '\u67c8', 5703).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[7] = test;
                }
            }
        }
        if (obj.has(decodeString(5, '\0', 5713).intern())) {
            test = obj.getString(decodeString(5, '\0', 5713).intern());
            if (test != null) {
                if (!test.isEmpty()) {
                    fallbackUrls[8] = test;
                }
            }
        }
    }

    public static void configureWebView(WebView webview) {
        counterD = (counter + 107) % 128;
        configLoaded = false;
        if (portServer != null) {
            if (Build.VERSION.SDK_INT > 18) {
                counter = (counterD + 123) % 128;
                ProxyManager.enableProxy(webview.getContext().getApplicationContext(), decodeString(9, '\u0000', 3437).intern(), portServer.getPort());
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
        if (portServer == null) {
            return false;
        }
        next = counter + 97;
        counterD = next % 128;
        return true;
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
        next = counterD + 7;
        counter = next % 128;
        return z;
    }

    public static void resetTransferStats() {
        counter = (counterD + 41) % 128;
        activeCheckTime = 0L;
        idleCheckTime = 0L;
        int next = counter + 83;
        counterD = next % 128;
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

    public static boolean isDisabled() {
        return !enabled;
    }
}
