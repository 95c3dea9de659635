/*
 * Singleton entry point that stores configuration, starts the session machinery and answers
 * availability checks with SmiResult objects. initialize records the ids and flags, registers
 * activity lifecycle callbacks, and starts SmiSession either inline or on an SdStartThread; it
 * then registers the connection and broadcast receivers, each only once. checkAvailability and
 * checkNetwork validate their input, save encrypted settings, start the worker and create a
 * session, mapping failures onto SdReason values; checkNetwork also hands some statuses to
 * SmiCheckThread. The static currentSdState is shared across calls and gates getSessionId, while
 * settings persist through PreferenceStore, with key values encrypted by AesCipher.
 */
package com.lordatra.smi;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.lordatra.smi.session.SdStartThread;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.session.ConnectivityChecker;
import com.lordatra.smi.banalytics.BABroadcastReceiver;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.network.NetworkReceiver;
import com.lordatra.smi.network.SdStateHandler;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.dialog.StatusMessages;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class SmiManager {

    /**
     * -1 means not yet loaded; getCachedSmiId then reads the stored value, which also defaults to
     * -1.
     */
    private int cachedSmiId = -1;
    private Context appContext;
    private boolean enabled = true;
    /**
     * Set from the trigger argument of initialize and startSession and by markActive;
     * refreshStatus stops early while this is false.
     */
    private boolean active = false;
    /**
     * Read by refreshStatus: while false, it only dispatches the default result for the context.
     */
    public boolean initialized = false;
    /**
     * Checked and set by startSession before it launches an SmiInitRunnable, and reset by that
     * runnable through clearStarting when its request ends.
     */
    boolean starting = false;

    /**
     * Stays null until the first registration, and a non-null value makes later register calls
     * skip registering again; the same holds for broadcastReceiver.
     */
    private NetworkReceiver connectionReceiver = null;

    private BABroadcastReceiver broadcastReceiver = null;

    private VpnLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Set when setEnabled(true) runs. setEnabled(false) reports the elapsed time since then, so if
     * the flag was never turned on, the value reported is the full current epoch time in
     * milliseconds.
     */
    private long startTime = 0L;

    /**
     * Process-wide state, starting at SD_NOT_AVAILABLE. checkNetwork and setSdState update it, and
     * getSessionId reads it.
     */
    private static SdState currentSdState;
    private static SmiManager instance;
    private static char[] decodeTable;
    private static long decodeKey;

    // Branch-selection counters; their parity picks which branch of each switch runs
    static int switchSeedA = 0;
    static int switchSeedB;

    static {
        // Fills decodeTable with 577 chars, two bytes each in ByteBuffer's default big-endian
        // order, before any decodeString call; any failure is passed on unchanged through rethrow.
        try {
            switchSeedB = 1;
            char[] table = new char[577];
            ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 577);
            decodeTable = table;
            decodeKey = 6446286163648554606L;
            currentSdState = SdState.SD_NOT_AVAILABLE;
            instance = null;
            int seed = switchSeedA + 27;
            switchSeedB = seed % 128;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * Synchronized lazy creation: both parity branches do the same thing, creating the instance
     * once and returning it afterwards.
     */
    public static synchronized SmiManager getInstance() {
        int seed = switchSeedB + 39;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            SmiManager current = instance;
            if (current == null) {
                instance = new SmiManager();
            }
        } else if (instance == null) {
            instance = new SmiManager();
        }
        SmiManager result = instance;
        seed = switchSeedA + 105;
        switchSeedB = seed % 128;
        return result;
    }

    private SmiManager() {
    }

    /**
     * Stores the context as given, whereas initialize and the check methods store
     * context.getApplicationContext().
     */
    public final void setAppContext(Context context) {
        int seed = switchSeedA + 15;
        switchSeedB = seed % 128;
        appContext = context;
        seed = switchSeedB + 29;
        switchSeedA = seed % 128;
    }

    /**
     * A null or empty list does nothing. Otherwise the log buffer is set first, and then the whole
     * list goes to SmiSession.updateTrackedApps.
     */
    public static void uploadEvents(List<String> eventKeys) {
        int seed = switchSeedB + 123;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            if (eventKeys == null) {
                return;
            }
        } else if (eventKeys == null) {
            return;
        }

        seed = switchSeedB + 63;
        switchSeedA = seed % 128;
        if (!eventKeys.isEmpty()) {
            DeviceSyncThread.setLogBuffer(decodeString('\u8e40', 45, 4).intern());
            SmiSession.updateTrackedApps(eventKeys);
        }
    }

    /**
     * Null and empty events are ignored; any other value sets the log buffer and is passed to
     * SmiSession.updateKey.
     */
    public static void sendEvent(String event) {
        if (event != null) {
            int seed = switchSeedA + 101;
            switchSeedB = seed % 128;
            if (event.isEmpty()) {
                return;
            }

            DeviceSyncThread.setLogBuffer(decodeString('\ubf99', 49, 4).intern());
            SmiSession.updateKey(event);
            seed = switchSeedB + 11;
            switchSeedA = seed % 128;
        }
    }

    /**
     * Loads lazily from PreferenceStore. While nothing is stored, the value stays -1, so every
     * call reads the store again.
     */
    public final int getCachedSmiId() {
        int seed = switchSeedA + 79;
        switchSeedB = seed % 128;
        if (-1 == cachedSmiId) {
            seed = switchSeedB + 11;
            switchSeedA = seed % 128;
            cachedSmiId = PreferenceStore.getInt(decodeString('\0', 53, 6).intern(), -1);
        }

        return cachedSmiId;
    }

    public final void setCachedSmiId(int smiId) {
        int seed = switchSeedB + 113;
        switchSeedA = seed % 128;
        cachedSmiId = smiId;
    }

    public final Context getAppContext() {
        int seed = switchSeedA + 63;
        switchSeedB = seed % 128;
        Context context = appContext;
        seed = switchSeedA + 9;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            return context;
        }
        return context;
    }

    /**
     * Returns whatever SmiSession.resolveUrl gives for this context and key, and passes its
     * exceptions on.
     */
    protected static String readStoredValue(Context context, String key) throws Exception {
        int seed = switchSeedB + 7;
        switchSeedA = seed % 128;
        String value = SmiSession.resolveUrl(context, key);

        seed = switchSeedB + 27;
        switchSeedA = seed % 128;
        return value;
    }

    protected final void initialize(String smiKey, Context context, String apiKey, int cachedId, boolean trigger,
            List<String> bgapps, boolean inline, List<String> fgapps) {
        try {
            // These fields are set before anything that can throw, so they keep the new values
            // even when the catch below reports a failure.
            this.cachedSmiId = cachedId;
            this.appContext = context.getApplicationContext();
            this.active = trigger;
            AnalyticsCollector.getInstance().flushCounters();
            // Callbacks are created and registered only once per instance and only on API 14 or
            // above, where registerActivityLifecycleCallbacks exists. The Application comes from
            // the context itself or else from its application context, and with neither, nothing
            // is registered.
            if (this.lifecycleCallbacks == null) {
                int seed = switchSeedB + 115;
                switchSeedA = seed % 128;
                boolean supported;
                supported = Build.VERSION.SDK_INT >= 14;

                if (supported) {
                    this.lifecycleCallbacks = new VpnLifecycleCallbacks();
                    Application application = null;
                    if (context instanceof Application) {
                        seed = switchSeedB + 123;
                        switchSeedA = seed % 128;
                        application = (Application) context;
                    } else if (this.appContext instanceof Application) {
                        application = (Application) this.appContext;
                    }

                    if (application != null) {
                        seed = switchSeedB + 83;
                        switchSeedA = seed % 128;
                        application.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
                    }
                }
            }

            // When inline is true, SmiSession.init runs on the calling thread; otherwise an
            // SdStartThread runs it with the same arguments.
            if (inline) {
                SmiSession.init(smiKey, context, apiKey, cachedId, trigger, bgapps, fgapps);
            } else {
                Thread startThread = new SdStartThread(smiKey, context, apiKey, cachedId, trigger, bgapps, fgapps);
                startThread.start();
                // On API 20 and above the caller polls every 50 ms for up to 500 ms. waited starts
                // at 0 or 1, so at most 10 sleeps happen, for example 0, 50, ... up to 500. An
                // interrupted sleep is logged without adding to waited, so it costs an extra pass.
                if (Build.VERSION.SDK_INT >= 20) {
                    int seed = switchSeedB + 91;
                    switchSeedA = seed % 128;
                    long waited = seed % 2 != 0 ? 1L : 0L;

                    // Give the start thread up to half a second before going on
                    while (startThread.isAlive() && waited < 500L) {
                        try {
                            Thread.sleep(50L);
                            waited += 50L;
                        } catch (InterruptedException e) {
                            Log.i(decodeString('\u9b15', 0, 20).intern(), decodeString('\u55fa', 59, 12).intern() + e);
                        }
                    }
                }
            }

            // Both registrations use appContext, so they must follow the assignment above; they
            // run on both the inline and the threaded path.
            this.registerConnectionReceiver();
            this.registerBroadcastReceiver();
        } catch (Exception e) {
            try {
                SmiSession.notifyListeners(context, new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED));
                EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.NINE),
                        EventReporter.lookupAltName(EventReporter.Channel.THREE),
                        decodeString('\0', 71, 13).intern() + e, -1);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The id and trigger are updated even when a start is already under way. A new SmiInitRunnable
     * is launched only while starting is false, and otherwise a message is just logged.
     */
    protected final void startSession(Context context, int cachedId, boolean trigger) {
        int seed = switchSeedA + 69;
        switchSeedB = seed % 128;
        this.cachedSmiId = cachedId;
        this.active = trigger;
        if (!this.starting) {
            this.starting = true;
            (new Thread(new SmiInitRunnable(this, context))).start();
            seed = switchSeedA + 45;
            switchSeedB = seed % 128;
        } else {
            seed = switchSeedB + 39;
            switchSeedA = seed % 128;
            if (seed % 2 == 0) {
                Log.i(decodeString('\u9b15', 0, 20).intern(), decodeString('\0', 84, 23).intern());
            } else {
                Log.i(decodeString('\u9b15', 0, 12).intern(), decodeString('\0', 8, 93).intern());
            }
        }
    }

    /**
     * Checks run in a fixed order, and each throws an Exception with its own message: the key must
     * be non-null and non-empty, the context non-null, and the url non-empty, valid per URLUtil
     * and with a host per java.net.URI. Below API 14 it returns an unsupported-version result
     * without saving settings or registering receivers.
     */
    protected final SmiResult checkAvailability(String smiKey, Context context, String url, String apiKey, String extra) throws Exception {
        int seed = switchSeedB + 83;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            if (smiKey == null) {
                throw new Exception(decodeString('\uffad', 107, 31).intern());
            }
        } else if (smiKey == null) {
            throw new Exception(decodeString('\uffad', 107, 31).intern());
        }

        seed = switchSeedB + 43;
        switchSeedA = seed % 128;
        if (smiKey.isEmpty()) {
            throw new Exception(decodeString('\uffad', 107, 31).intern());
        }
        if (context == null) {
            throw new Exception(decodeString('\0', 138, 12).intern());
        }
        if (url == null || url.isEmpty()) {
            throw new Exception(decodeString('\u6ff7', 150, 27).intern());
        }
        if (!URLUtil.isValidUrl(url)) {
            throw new Exception(decodeString('\ube8f', 177, 13).intern() + url);
        }

        String host = new URI(url).getHost();
        if (host == null || host.isEmpty()) {
            throw new Exception(decodeString('\0', 190, 41).intern() + url);
        }
        if (Build.VERSION.SDK_INT < 14) {
            Log.i(decodeString('\u9b15', 0, 20).intern(), decodeString('\u1274', 231, 27).intern());
            return new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
        }

        SmiResult failed;
        // saveSettings throws with the crypto-failure name when AesCipher is missing. The catch
        // below turns that exact message into CRYPTO_INITIALIZATION_FAILED and anything else into
        // REASON_UNKNOWN, and failed results carry the url.
        try {
            try {
                this.appContext = context.getApplicationContext();
                LookupStrings.empty = this.appContext.getPackageName();
                saveSettings(smiKey, apiKey);
                SmiSession.startWorker(context);
                SmiSession session = SmiSession.createSession(context, url, apiKey, extra, false);
                new SmiResult(session);
                SmiResult available = new SmiResult(session);
                return available;
            } catch (Exception e) {
                e.getMessage();
                if (e.getMessage() != null
                        && e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                    failed = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                } else {
                    failed = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                }
            }

            failed.setUrl(url);
        } finally {
            this.registerConnectionReceiver();
            this.registerBroadcastReceiver();
        }
        return failed;
    }

    /**
     * Validates like checkAvailability but without a url, then creates the session with an empty
     * url and decides the answer from the session's status.
     */
    private SmiResult checkNetwork(String smiKey, Context context, String apiKey, String extra) throws Exception {
        int seed = switchSeedB + 49;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            if (smiKey == null) {
                throw new Exception(decodeString('\uffad', 107, 31).intern());
            }
        } else if (smiKey == null) {
            throw new Exception(decodeString('\uffad', 107, 31).intern());
        }

        if (smiKey.isEmpty()) {
            throw new Exception(decodeString('\uffad', 107, 31).intern());
        }
        if (context == null) {
            throw new Exception(decodeString('\0', 138, 12).intern());
        }
        if (Build.VERSION.SDK_INT < 14) {
            Log.i(decodeString('\u9b15', 0, 20).intern(), decodeString('\u1274', 231, 27).intern());
            return new SmiResult(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
        }

        SmiResult outcome;
        try {
            this.appContext = context.getApplicationContext();
            LookupStrings.empty = this.appContext.getPackageName();
            saveSettings(smiKey, apiKey);
            SmiSession.startWorker(context);
            SmiSession session = SmiSession.createSession(context, "", apiKey, extra, false);
            SmiResult result = new SmiResult();

            // Some states need a second, threaded check before the result is known
            boolean runCheck = session.getStatus() == 2;
            if (!runCheck) {
                seed = switchSeedA + 77;
                switchSeedB = seed % 128;
                if (seed % 2 == 0) {
                    runCheck = session.getStatus() == 9;
                } else {
                    runCheck = session.getStatus() == 6;
                }
            }

            // WIFI and SD_NOT_AVAILABLE answer directly and update the shared currentSdState; the
            // getInstance calls only make sure the singleton exists.
            if (!runCheck && session.getStatus() == SdState.WIFI.getStatusCode()) {
                getInstance();
                currentSdState = SdState.WIFI;
                result.setSdState(SdState.WIFI);
                outcome = result;
            } else if (!runCheck && session.getStatus() == SdState.SD_NOT_AVAILABLE.getStatusCode()) {
                getInstance();
                currentSdState = SdState.SD_NOT_AVAILABLE;
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.valueOf(session.getErrorCode()));
                seed = switchSeedA + 9;
                switchSeedB = seed % 128;
                outcome = result;
            } else {
                // join blocks the caller until SmiCheckThread has filled result, and an
                // interrupted join is ignored. A status that matches none of the cases reaches
                // here without a thread, and its empty result is returned.
                if (runCheck) {
                    Thread checkThread = new SmiCheckThread(this, session, context, apiKey, extra, result);
                    checkThread.start();
                    try {
                        checkThread.join();
                    } catch (Exception ignored) {
                    }
                }

                // Only an SD_AVAILABLE result changes currentSdState, and the returned result is
                // built from this method's session. Any other state returns the filled result and
                // leaves the shared state as it was.
                if (result.getSdState() == SdState.SD_AVAILABLE) {
                    getInstance();
                    currentSdState = SdState.SD_AVAILABLE;
                    outcome = new SmiResult(session);
                } else {
                    outcome = result;
                    seed = switchSeedB + 57;
                    switchSeedA = seed % 128;
                }
            }
        } catch (Exception e) {
            // REASON_UNKNOWN is the default. A message containing the decoded token becomes a
            // connection timeout, and an exact crypto-failure name becomes
            // CRYPTO_INITIALIZATION_FAILED.
            e.getMessage();
            outcome = new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
            if (e.getMessage() != null) {
                if (e.getMessage().contains(decodeString('\0', 276, 7).intern())) {
                    outcome = new SmiResult(SdReason.SD_NOT_AVAILABLE_CONNECTION_TIMEOUT);
                } else if (e.getMessage().equals(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name())) {
                    outcome = new SmiResult(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED);
                }
            }
        } finally {
            this.registerConnectionReceiver();
            this.registerBroadcastReceiver();
        }
        return outcome;
    }

    public final SmiResult quickCheck(String smiKey, Context context) throws Exception {
        // The seed's parity sets SmiSession.enabled to false or true, and then checkNetwork runs
        // with an empty apiKey and extra.
        int seed = switchSeedA + 109;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            SmiSession.enabled = false;
            return this.checkNetwork(smiKey, context, "", "");
        } else {
            SmiSession.enabled = true;
            return this.checkNetwork(smiKey, context, "", "");
        }
    }

    protected static void attachWebView(WebView webView) throws Exception {
        int seed = switchSeedB + 71;
        switchSeedA = seed % 128;
        SmiSession.configureWebView(webView);
    }

    /**
     * Passes any exception from SmiSession.verifyConnection on to the caller.
     */
    protected static void clearSession() throws Exception {
        int seed = switchSeedB + 63;
        switchSeedA = seed % 128;
        SmiSession.verifyConnection();

        seed = switchSeedA + 25;
        switchSeedB = seed % 128;
    }

    protected static Analytics getAnalytics() {
        int seed = switchSeedA + 3;
        switchSeedB = seed % 128;
        Analytics analytics;
        analytics = AnalyticsCollector.getInstance().buildAnalytics();

        seed = switchSeedA + 31;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            return analytics;
        }
        return analytics;
    }

    /**
     * Resumes the SmiWorker singleton only once a context has been stored; otherwise the call has
     * no effect beyond the counters.
     */
    protected final void stopTracking() {
        if (this.appContext != null) {
            int seed = switchSeedB + 51;
            switchSeedA = seed % 128;
            SmiWorker.getInstance().resume();
            seed = switchSeedA + 85;
            switchSeedB = seed % 128;
        }

        int seed = switchSeedB + 7;
        switchSeedA = seed % 128;
    }

    /**
     * Requires appContext to be set, because registerReceiver is called on it. The network type is
     * refreshed before registering for the single decoded action, and an SdStateHandler becomes
     * the listener.
     */
    private void registerConnectionReceiver() {
        int seed = switchSeedB + 21;
        switchSeedA = seed % 128;

        boolean missing;
        if (seed % 2 != 0) {
            NetworkReceiver current = this.connectionReceiver;
            missing = current == null;
        } else {
            missing = this.connectionReceiver == null;
        }

        if (missing) {
            this.connectionReceiver = new NetworkReceiver();
            NetworkReceiver.refreshNetworkType(this.appContext);
            IntentFilter filter = new IntentFilter();
            filter.addAction(decodeString('\u795c', 283, 36).intern());
            this.appContext.registerReceiver(this.connectionReceiver, filter);
            NetworkReceiver.setListener(new SdStateHandler());
        }

        seed = switchSeedA + 43;
        switchSeedB = seed % 128;
    }

    /**
     * Registers the analytics receiver for one decoded action, once per instance; like the
     * connection receiver, it requires appContext.
     */
    private void registerBroadcastReceiver() {
        int seed = switchSeedB + 45;
        switchSeedA = seed % 128;

        boolean missing;
        if (seed % 2 != 0) {
            BABroadcastReceiver current = this.broadcastReceiver;
            missing = current == null;
        } else {
            missing = this.broadcastReceiver == null;
        }

        if (missing) {
            this.broadcastReceiver = new BABroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(decodeString('\u6731', 319, 16).intern());
            this.appContext.registerReceiver(this.broadcastReceiver, filter);
        }

        seed = switchSeedA + 81;
        switchSeedB = seed % 128;
    }

    public final boolean isEnabled() {
        int seed = switchSeedB + 7;
        switchSeedA = seed % 128;
        boolean value;
        value = this.enabled;
        return value;
    }

    public final boolean isActive() {
        int seed = switchSeedA + 49;
        switchSeedB = seed % 128;
        boolean value = this.active;
        seed = switchSeedB + 83;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            return value;
        }
        return value;
    }

    /**
     * An empty name throws an Exception, and a null name throws NullPointerException from isEmpty;
     * otherwise the properties go to SmiSession.sendBundle.
     */
    protected static void sendTelemetry(String name, Properties properties) throws Exception {
        int seed = switchSeedA + 27;
        switchSeedB = seed % 128;
        if (name.isEmpty()) {
            throw new Exception(decodeString('\u5ebd', 335, 37).intern());
        }
        SmiSession.sendBundle(name, properties);
        seed = switchSeedB + 61;
        switchSeedA = seed % 128;
    }

    /**
     * Both parity branches do the same thing: store the context for StatusMessages and, while not
     * initialized, dispatch the default result and stop.
     */
    protected final void refreshStatus(Context context) {
        int seed = switchSeedA + 15;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            StatusMessages.setContext(context);
            boolean ready = this.initialized;
            if (!ready) {
                ResultDispatcher.dispatch(context);
                return;
            }
        } else {
            StatusMessages.setContext(context);
            if (!this.initialized) {
                ResultDispatcher.dispatch(context);
                return;
            }
        }

        // The steps below stop while inactive or while the network is usable. An exception from
        // the usability check is printed and treated as not usable, so dispatching goes ahead.
        if (!this.active) {
            return;
        }

        seed = switchSeedA + 29;
        switchSeedB = seed % 128;
        try {
            if (seed % 2 == 0) {
                boolean usable = SmiSession.isNetworkUsable();
                if (usable) {
                    return;
                }
            } else if (SmiSession.isNetworkUsable()) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // PRIMARY is shown only for a positive last status, and SECONDARY whenever StatusMessages
        // is active; both can be dispatched in one call.
        if (StatusMessages.getLastStatus() > 0) {
            ResultDispatcher.dispatch(context, ResultDispatcher.DisplayMode.PRIMARY, StatusMessages.getLastStatus());
        }

        if (StatusMessages.isActive()) {
            seed = switchSeedB + 53;
            switchSeedA = seed % 128;
            if (seed % 2 != 0) {
                ResultDispatcher.dispatch(context, ResultDispatcher.DisplayMode.SECONDARY, StatusMessages.getLastStatus());
                return;
            }
            ResultDispatcher.dispatch(context, ResultDispatcher.DisplayMode.SECONDARY, StatusMessages.getLastStatus());
        }
    }

    public static SmiResult parseResult(Object source) {
        int seed = switchSeedB + 89;
        switchSeedA = seed % 128;
        SmiResult result;
        result = SmiSession.resolveVideo(source);
        return result;
    }

    /**
     * The analytics collector is updated on every call. Turning on records the start time. Turning
     * off sends a bundle with the elapsed milliseconds and a channel name.
     */
    public final void setEnabled(boolean value) {
        this.enabled = value;
        AnalyticsCollector collector = AnalyticsCollector.getInstance();
        collector.updateDataState(value);
        collector.enableIfAllowed();
        if (value) {
            this.startTime = System.currentTimeMillis();
            // The worker is stopped when the checker is enabled, when the network is connected, or
            // when the session is ready2 and blocked but not active. Any other case returns
            // without stopping it.
            if (!ConnectivityChecker.getInstance().isEnabled()) {
                int seed = switchSeedB + 51;
                switchSeedA = seed % 128;
                if (seed % 2 != 0) {
                    boolean connected = NetworkReceiver.isConnected();
                    if (connected) {
                        SmiWorker.getInstance().stop();
                        return;
                    }
                } else if (NetworkReceiver.isConnected()) {
                    SmiWorker.getInstance().stop();
                    return;
                }

                seed = switchSeedB + 83;
                switchSeedA = seed % 128;
                if (!SmiSession.isReady2()) {
                    return;
                }
                if (!SmiSession.isBlocked()) {
                    return;
                }
                if (SmiSession.isActive()) {
                    return;
                }
            }

            SmiWorker.getInstance().stop();
            return;
        }

        Properties properties = new Properties();
        properties.put(decodeString('\uf87e', 462, 4).intern(), Long.toString(System.currentTimeMillis() - this.startTime));
        properties.put(decodeString('\0', 466, 3).intern(), EventReporter.lookupAltName(EventReporter.Channel.ONE));
        SmiSession.sendBundle(decodeString('\u7717', 469, 6).intern(), properties);

        int seed = switchSeedB + 65;
        switchSeedA = seed % 128;
    }

    public final void markActive() {
        int seed = switchSeedA + 89;
        switchSeedB = seed % 128;
        this.active = true;

        seed = switchSeedA + 77;
        switchSeedB = seed % 128;
    }

    /**
     * Returns the session cookie only while currentSdState is SD_AVAILABLE, and an empty string
     * otherwise.
     */
    protected static String getSessionId() {
        int seed = switchSeedB + 71;
        switchSeedA = seed % 128;

        String value = "";
        boolean available;
        if (seed % 2 != 0) {
            SdState wanted = SdState.SD_AVAILABLE;
            SdState current = currentSdState;
            available = wanted == current;
        } else {
            available = SdState.SD_AVAILABLE == currentSdState;
        }

        if (available) {
            seed = switchSeedA + 123;
            switchSeedB = seed % 128;
            value = SmiSession.getCookie();
        }

        seed = switchSeedB + 43;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            return value;
        }
        return value;
    }

    public static void setSdState(SdState status) {
        int seed = switchSeedA + 71;
        switchSeedB = seed % 128;
        currentSdState = status;
        seed = switchSeedA + 27;
        switchSeedB = seed % 128;
    }

    /**
     * The id is always re-encrypted and stored. The token is stored encrypted only when it is
     * non-empty and nothing is stored under its key yet, so the first stored token is kept. The
     * foreground set is likewise written only once, and the id and trigger are stored as plain
     * values.
     */
    public static void storeConfig(String smiId, String bearerToken, int cachedId, boolean trigger, List<String> bgapps, List<String> fgapps) throws Exception {
        AesCipher cipher = AesCipher.getInstance();
        Map entries = new HashMap();
        entries.put(decodeString('\u3c40', 491, 6).intern(), cipher.encrypt(smiId));
        if (!PreferenceStore.contains(decodeString('\0', 497, 6).intern())) {
            int seed = switchSeedA + 49;
            switchSeedB = seed % 128;
            if (bearerToken != null) {
                seed = switchSeedB + 81;
                switchSeedA = seed % 128;
                if (!bearerToken.isEmpty()) {
                    entries.put(decodeString('\0', 497, 6).intern(), cipher.encrypt(bearerToken));
                }
            }
        }

        // Stores the joined background names, which can be null when the list is null or empty.
        entries.put(decodeString('\uf53b', 503, 13).intern(), joinNames(bgapps));
        PreferenceStore.putStrings(entries);
        if (fgapps != null) {
            int seed = switchSeedA + 63;
            switchSeedB = seed % 128;
            boolean empty;
            empty = fgapps.isEmpty();

            if (!empty) {
                HashSet foregroundSet = new HashSet();
                foregroundSet.addAll(fgapps);
                if (!PreferenceStore.contains(decodeString('\0', 516, 7).intern())) {
                    seed = switchSeedA + 65;
                    switchSeedB = seed % 128;
                    PreferenceStore.putStringSet(decodeString('\0', 516, 7).intern(), foregroundSet);
                }
            }
        }

        PreferenceStore.putInt(decodeString('\0', 53, 6).intern(), cachedId);
        PreferenceStore.putBoolean(decodeString('\u07dc', 523, 14).intern(), trigger);
    }

    /**
     * Null or empty lists give null. Entries containing either decoded marker are cut down to
     * their host, null or empty entries are skipped, and the rest are joined with a one-char
     * delimiter. For example, ["a", "b"] becomes "a", delim, "b", delim, and the trailing delim is
     * then removed. If every entry is skipped, the result is an empty string.
     */
    private static String joinNames(List<String> entries) {
        if (entries == null) {
            return null;
        }
        if (entries.isEmpty()) {
            return null;
        }

        StringBuilder merged = new StringBuilder();
        Iterator iterator = entries.iterator();

        while (iterator.hasNext()) {
            int seed = switchSeedB + 15;
            switchSeedA = seed % 128;
            String entry = (String) iterator.next();
            boolean isUrl;
            isUrl = entry.contains(decodeString('\u3ce2', 537, 7).intern());
            if (isUrl || entry.contains(decodeString('\uda91', 544, 8).intern())) {
                entry = extractHost(entry);
            }

            if (entry != null) {
                seed = switchSeedA + 121;
                switchSeedB = seed % 128;
                boolean empty;
                empty = entry.isEmpty();
                if (empty) {
                    continue;
                }

                seed = switchSeedB + 87;
                switchSeedA = seed % 128;
                merged.append(entry);
                merged.append(decodeString('\0', 552, 1).intern());
            }
        }

        int lastDelim = merged.lastIndexOf(decodeString('\0', 552, 1).intern());
        if (lastDelim >= 0) {
            merged.deleteCharAt(lastDelim);
        }
        return merged.toString();
    }

    /**
     * Returns the host from java.net.URL, or null for a malformed url; joinNames then skips that
     * entry.
     */
    private static String extractHost(String url) {
        String host = null;

        try {
            host = (new URL(url)).getHost();
        } catch (MalformedURLException e) {
            return host;
        }

        int seed = switchSeedA + 31;
        switchSeedB = seed % 128;
        return host;
    }

    /**
     * The exception message is the crypto-failure reason name, which the check methods match
     * exactly. The key is always overwritten, while apiKey is written only when non-empty and not
     * yet stored.
     */
    public static void saveSettings(String smiKey, String apiKey) throws Exception {
        if (AesCipher.getInstance() == null) {
            throw new Exception(SdReason.SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED.name());
        }

        AesCipher cipher = AesCipher.getInstance();
        Map entries = new HashMap();
        entries.put(decodeString('\u3c40', 491, 6).intern(), cipher.encrypt(smiKey));
        if (!PreferenceStore.contains(decodeString('\0', 497, 6).intern()) && apiKey != null) {
            int seed = switchSeedA + 57;
            switchSeedB = seed % 128;
            if (!apiKey.isEmpty()) {
                seed = switchSeedB + 119;
                switchSeedA = seed % 128;
                entries.put(decodeString('\0', 497, 6).intern(), cipher.encrypt(apiKey));
            }
        }

        PreferenceStore.putStrings(entries);
    }

    /**
     * Decrypts the value stored under the key that saveSettings and storeConfig write first. A
     * missing entry or a failed decryption gives an empty string.
     */
    public static String loadDecodedValue() {
        int seed = switchSeedA + 51;
        switchSeedB = seed % 128;
        AesCipher cipher;
        String stored;
        String value;
        cipher = AesCipher.getInstance();
        stored = PreferenceStore.getString(decodeString('\u3c40', 491, 6).intern(), (String) null);
        value = "";

        if (stored != null) {
            try {
                value = cipher.decrypt(stored);
            } catch (Exception ignored) {
            }
        }

        seed = switchSeedB + 39;
        switchSeedA = seed % 128;
        if (seed % 2 != 0) {
            return value;
        }
        return value;
    }

    /**
     * Same read-and-decrypt steps for the second key, the one written only once by saveSettings
     * and storeConfig; it returns an empty string when that value is absent or cannot be
     * decrypted.
     */
    static String readEncryptedSetting() {
        int seed = switchSeedA + 75;
        switchSeedB = seed % 128;
        AesCipher cipher = AesCipher.getInstance();
        String stored = PreferenceStore.getString(decodeString('\0', 497, 6).intern(), (String) null);
        String value = "";
        if (stored != null) {
            seed = switchSeedA + 41;
            switchSeedB = seed % 128;
            try {
                value = cipher.decrypt(stored);
                seed = switchSeedA + 29;
                switchSeedB = seed % 128;
            } catch (Exception ignored) {
            }
        }

        return value;
    }

    /**
     * Reads the trigger flag that storeConfig writes, giving false when nothing is stored.
     */
    static boolean readBooleanFlag() {
        int seed = switchSeedA + 93;
        switchSeedB = seed % 128;
        boolean flag = PreferenceStore.getBoolean(decodeString('\u07dc', 523, 14).intern(), false);
        seed = switchSeedB + 89;
        switchSeedA = seed % 128;
        return flag;
    }

    /**
     * Resets the starting flag so that startSession can launch a new runnable; the return value is
     * false in both branches.
     */
    static boolean clearStarting(SmiManager manager) {
        int seed = switchSeedB + 37;
        switchSeedA = seed % 128;
        manager.starting = false;
        seed = switchSeedA + 113;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            return false;
        }
        return false;
    }

    // Decodes a string from the packed character table
    private static String decodeString(char key, int start, int amt) {
        // Output char i comes from decodeTable[start + i], XORed with i times decodeKey and with
        // key, and the cast keeps only the low 16 bits. start and amt select the slice, so (start
        // 45, amt 4) reads entries 45 to 48.
        int seed = switchSeedB + 89;
        switchSeedA = seed % 128;
        char[] textBuffer = new char[amt];
        int index = 0;

        while (index < amt) {
            seed = switchSeedB + 55;
            switchSeedA = seed % 128;
            if (seed % 2 != 0) {
                textBuffer[index] = (char) (int) ((decodeTable[start / index] ^ index & decodeKey) % key);
                index += 91;
            } else {
                textBuffer[index] = (char) (int) (decodeTable[start + index] ^ index * decodeKey ^ key);
                index++;
            }
        }

        String text = new String(textBuffer);
        seed = switchSeedA + 63;
        switchSeedB = seed % 128;
        if (seed % 2 == 0) {
            int fault = ((Object[]) null).length;
            return text;
        }
        return text;
    }

    /**
     * Same generic pass-through as in SmiInitRunnable: the original throwable leaves unchanged,
     * with no throws clause required of the caller.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
