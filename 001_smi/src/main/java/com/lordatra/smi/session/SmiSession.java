package com.lordatra.smi.session;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.RoamingMonitor;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.net.PortServer;
import java.io.Serializable;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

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
    private static PortServer settings;
    private static RoamingMonitor config;
    private static String sdkVersion;
    private static int maxRetries;
    private static boolean active;
    private static boolean configLoaded;
    private static boolean configLoaded2;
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
    private static String apiKey2;
    private boolean connected = false;
    private URI endpoint;
    private String token = "";
    private boolean closed = false;
    private static boolean connectionPending;
    private String packageName = "";
    public static boolean enabled;
    private int resultCode = 0;
    /**
     * This and the other final instance fields without an initializer must be assigned exactly
     * once in every constructor.
     */
    private final String packageName2;
    private String cacheKey;
    private String cacheValue;
    private Exception lastError;
    private static boolean debugMode;
    private int status;
    private Trace listener;
    private static String cachedPrefix;
    private int port;
    /**
     * Increments from several threads are not lost here, unlike the plain static int counters.
     */
    private static AtomicLong requestCounter;
    private final String endpointUrl;
    private final int maxRetries3;
    private String language;
    private final int maxQueueSize;
    private String country;
    private String checksum;
    private String endpoint2;
    private String deviceName;
    private String networkName;
    private boolean cancelled;
    private static StatusMessages reporter;
    private static String[] fallbackUrls;
    private static long interval;
    private static long lastEventTime;
    private static boolean defaultEnabled;
    private static String lastMessage;
    private static SmiSession instance;
    private static String accessKey2;
    private static String apiKey3;
    private static String carrier2;
    private static DeviceSyncThread appContext;
    private boolean allowed;
    private static long elapsedMillis;
    private long bytesReceived;
    private long baseTime;
    private static boolean cachingEnabled;
    public static String serverUrl;
    private static boolean busy;
    private static boolean debugMode2;
    private static int connectTimeout;
    private static int maxRetries2;
    private static int backoffMultiplier;
    private static int connectState;
    private static int counter;
    private static int retryCount;
    private static int batchSize;
    private static int errorCount;
    private static boolean active2;
    private static boolean compressed;
    private static boolean analyticsEnabled;
    public static boolean online;
    public static Stopwatch stopwatch;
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
    private boolean connected2;
    private static int errorCount2;
    private static long bytesTotal;
    private static boolean collectCellInfo;
    private static String appSuffix;
    private static int pendingCount;
    private static long bytesSaved;
    private static long lastSyncTime;
    private boolean forceUpdate;
    private static List<SdStateChangeListener> listeners;
    private static char[] charTable;
    private static long startTime;
    static int counter2;
    static int modCounter;
}
