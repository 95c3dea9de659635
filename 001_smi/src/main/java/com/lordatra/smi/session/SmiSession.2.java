package com.lordatra.smi.session;

import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.RoamingMonitor;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.net.PortServer;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

public class SmiSession implements Serializable, Runnable {

    public final static String logTag;

    protected static ScheduledFuture pendingTask;
    private static PortServer settings;
    private static DeviceSyncThread appContext;
    private static String cachedPrefix;
    private static int retryCount;
    private static boolean initializing;
    private static boolean defaultEnabled;
    private static boolean busy;
    private static String serverUrl;
    private static String carrierName;
    private static String appSuffix;
    public static ScheduledExecutorService executor;
    private static String apiKey2;
    private static List<String> pendingUrls;
    private static String host;
    private static String lastMessage;
    private static boolean connectionPending;
    public static boolean enabled;
    private static boolean initialized;
    private static String accessKey;
    private static AtomicLong requestCounter;
    private static StatusMessages reporter;
    private static long startTime;
    private static long lastSentTime;
    private static boolean expired;
    private static String appName;
    private static SmiSession instance;
    private static String cookie;
    private static String brand;
    private static String apiKey;
    private static RoamingMonitor connector;
    private static long interval;
    private static boolean debugMode;
    public static String sdkVersion;
    private static boolean compressed;
    private static boolean configLoaded;
    private static int maxRetries2;
    private static int connectTimeout;
    private static int maxRetries;
    private static int connectState;
    private static int intervalMinutes;
    private static int counter;
    private static int batchSize;
    private static int backoffMultiplier;
    private static boolean cachingEnabled;
    private static boolean connected2;
    private static boolean configLoaded2;
    public static boolean analyticsEnabled;

    public static ConnectionType config;
    private static boolean dispatched;
    private static long lastEventTime;

    public static volatile ArrayBlockingQueue<EventReporter> pendingEvents;
    public static volatile ArrayBlockingQueue<EventReporter> eventQueue;
    private static volatile String authHeader;
    private static volatile boolean cachedFlag;
    static final Set<String> allowedHosts;
    static final Set<String> blockedHosts;
    public static boolean debugMode2;
    private static boolean active2;
    private static int errorCount;
    private static long lastSyncTime;
    private static boolean collectCellInfo;
    private static String logSuffix;

    private static int errorCount2;

    private static List<SdStateChangeListener> listeners;
    private static char[] charTable;

    private static long elapsedMillis;
    static int counter2;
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
            settings = null;
            appContext = null;
            cachedPrefix = null;
            retryCount = ConnectionMode.DEFAULT.value;
            initializing = false;
            defaultEnabled = true;
            busy = false;
            serverUrl = "";
            carrierName = "";
            appSuffix = "";
            executor = Executors.newScheduledThreadPool(5);
            apiKey2 = "";
            pendingUrls = new ArrayList<String>();
            host = "";
            lastMessage = "";
            connectionPending = true;
            enabled = true;
            initialized = false;
            accessKey = "";
            requestCounter = new AtomicLong(-1);
            reporter = null;
            startTime = 0;
            lastSentTime = 0;
            expired = false;
            appName = decodeString(4, '\000', 5723).intern();
            instance = null;
            cookie = "";
            brand = "";
            apiKey = "";
            connector = null;
            interval = 0;
            debugMode = false;
            sdkVersion = decodeString(4, '\000', 3907).intern();
            compressed = true;
            configLoaded = false;
            maxRetries2 = 15;
            connectTimeout = 10;
            maxRetries = 5;
            connectState = 60;
            intervalMinutes = 720;
            counter = 3;
            batchSize = 10;
            backoffMultiplier = 2;
            cachingEnabled = false;
            connected2 = false;
            configLoaded2 = true;
            analyticsEnabled = false;
            config = ConnectionType.DEFAULT;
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
            errorCount = 0;
            lastSyncTime = 0;
            collectCellInfo = false;
            logSuffix = "";
            errorCount2 = 0;
            listeners = Collections.synchronizedList(new ArrayList<SdStateChangeListener>());
            int counter;
            counter =  (counterD + 125) ;
            counter2 =  counter % 128;
            if (counter % 2 != 0) {}
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

}
