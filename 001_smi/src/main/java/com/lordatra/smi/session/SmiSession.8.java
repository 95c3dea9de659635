package com.lordatra.smi.session;

import android.content.Context;
import com.lordatra.smi.SmiContext;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.location.ReportScheduler;
import com.lordatra.smi.net.PortServer;
import com.lordatra.smi.net.ProxyManager;
import com.lordatra.smi.codec.DeviceSyncThread;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK session state: applies remote configuration values to the session
 * settings and persists them in the preference store.
 */

public class SmiSession implements Serializable, Runnable {
    public static final String logTag;
    private static PortServer settings;
    private static int retryCount;
    private static boolean active;
    private static boolean defaultEnabled;
    private static String serverUrl;
    private static String carrierName;
    private static String appPrefix;
    public static ScheduledExecutorService scheduler;
    private boolean connected = false;
    public static boolean debugMode2;
    private String endpointUrl;
    private Record listener;
    private static String appSuffix;
    private int attemptCount;
    private static AtomicLong requestCounter;
    private static String appName;
    private static long interval;
    public static String sdkVersion;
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
    public static boolean analyticsEnabled;
    public static ConnectionType config;
    static final Set<String> allowedHosts;
    static final Set<String> blockedHosts;
    public static boolean enabled;
    private boolean forceUpdate;
    private static int errorCount;
    private static boolean collectCellInfo;
    private static int errorCount2;
    private static long bytesSaved;
    private static long bytesTotal;
    // branch state carried between calls; its parity picks the path taken
    static int flowCounter;
    static int flowOffset;

    /**
     * Applies the configuration values in the given object to the session
     * settings and persists them.
     *
     * @param responseObj JSONObject containing configuration settings
     */
    private void parseConfig(JSONObject responseObj) throws Exception {
        // Only this local, not the field set from the next key, is passed to reportStatus further
        // down; it stays true when its key is absent, and reportStatus then does nothing.
        boolean active = true;

        if (responseObj.has(decode(22, '\0', 2619).intern())) {
            analyticsEnabled = responseObj.getBoolean(decode(22, '\0', 2619).intern());
        }

        if (responseObj.has(decode(11, '\u851f', 2641).intern())) {
            // Both counters stay within 0..127, and each step adds a fixed amount. The parity of
            // the sum picks the branch, so the path taken here depends on earlier calls.
            int next = flowOffset + 107;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                active = responseObj.getBoolean(decode(61, '\u851f', 4737).intern());
            } else {
                active = responseObj.getBoolean(decode(11, '\u851f', 2641).intern());
            }
            DeviceSyncThread.setActive(active);
        }

        if (responseObj.has(decode(20, '\0', 208).intern())) {
            int next = flowCounter + 45;
            flowOffset = next % 128;
            if (next % 2 != 0) {
                this.active = responseObj.getBoolean(decode(20, '\0', 208).intern());
            } else {
                this.active = responseObj.getBoolean(decode(20, '\0', 14282).intern());
            }
        }

        if (responseObj.has(decode(19, '\uabc7', 2652).intern())) {
            int next = flowOffset + 115;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                this.connected = responseObj.getBoolean(decode(38, '\uabc7', 3178).intern());
            } else {
                this.connected = responseObj.getBoolean(decode(19, '\uabc7', 2652).intern());
            }
        } else {
            // A missing key resets connected to false instead of keeping the previous value.
            this.connected = false;
        }

        // When the override key is true, the enabled flag and interval below are not touched, so
        // the checker keeps its earlier values.
        boolean connectivityOverride = false;
        if (responseObj.has(decode(19, '\0', 2671).intern())) {
            connectivityOverride = responseObj.getBoolean(decode(19, '\0', 2671).intern());
            ConnectivityChecker.getInstance().setChecking(connectivityOverride);
        }

        if (!connectivityOverride) {
            boolean enabled = responseObj.has(decode(19, '\u7675', 2690).intern()) ? responseObj.getBoolean(decode(19, '\u7675', 2690).intern()) : false;
            ConnectivityChecker.getInstance().setEnabled(enabled);

            // The check interval defaults to 60 minutes.
            int minutes = responseObj.has(decode(16, '\0', 2709).intern()) ? responseObj.getInt(decode(16, '\0', 2709).intern()) : 60;
            ConnectivityChecker.getInstance().setIntervalMinutes(minutes);
        }

        if (responseObj.has(decode(4, '\0', 2725).intern())) {
            batchSize = responseObj.getInt(decode(4, '\0', 2725).intern());
        } else {
            // Missing keys fall back to a batch size of 10 and a backoff multiplier of 2.
            batchSize = 10;
        }

        if (responseObj.has(decode(5, '\ub5a4', 2729).intern())) {
            backoffMultiplier = responseObj.getInt(decode(5, '\ub5a4', 2729).intern());
        } else {
            backoffMultiplier = 2;
        }

        if (responseObj.has(decode(8, '\u6798', 2734).intern())) {
            // The blocked set is cleared and refilled on its own thread. Until that thread
            // finishes, readers such as isAllowedPackage may see it empty or partly filled.
            final JSONArray blackArray = responseObj.getJSONArray(decode(8, '\u6798', 2734).intern());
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

        if (responseObj.has(decode(8, '\ue5f2', 2742).intern())) {
            // The allowed set is replaced the same way, with the same window where readers can see
            // it empty or partly filled.
            final JSONArray whiteArray = responseObj.getJSONArray(decode(8, '\ue5f2', 2742).intern());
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
        if (responseObj.has(decode(16, '\0', 2750).intern())) {
            int maxRetries = responseObj.getInt(decode(16, '\0', 2750).intern());
            if (maxRetries > 0) {
                maxRetries2 = maxRetries;
                cachingEnabled = true;
            } else {
                cachingEnabled = false;
            }
        } else {
            cachingEnabled = false;
        }

        // The stored interval defaults to 720 minutes (12 hours). When nothing is stored yet, the
        // uploader is flushed.
        if (PreferenceStore.contains(decode(12, '\0', 2810).intern())) {
            intervalMinutes = PreferenceStore.getInt(decode(12, '\0', 2810).intern(), 720);
        } else {
            AnalyticsCollector.getInstance().getUploader().flush();
        }

        // The uploader is flushed only when the interval actually changes. A missing key resets it
        // to 720, flushing only if it was different.
        if (responseObj.has(decode(12, '\0', 2822).intern())) {
            int minutes = responseObj.getInt(decode(12, '\0', 2822).intern());
            if (intervalMinutes != minutes) {
                intervalMinutes = minutes;
                AnalyticsCollector.getInstance().getUploader().flush();
            }
        } else if (intervalMinutes != 720) {
            int next = flowOffset + 119;
            flowCounter = next % 128;
            intervalMinutes = 720;
            AnalyticsCollector.getInstance().getUploader().flush();
        }

        // This must run after cachingEnabled is settled above, since it alone decides whether
        // periodic uploads run.
        if (cachingEnabled) {
            ReportScheduler.startPeriodicUpload(SmiContext.getInstance().getAppContext());
        } else {
            ReportScheduler.stopPeriodicUpload();
        }

        if (responseObj.has(decode(16, '\u4424', 2868).intern())) {
            int delay = responseObj.getInt(decode(16, '\u4424', 2868).intern());
            // A non-positive delay turns the flag off but leaves the earlier connectTimeout in
            // place.
            if (delay > 0) {
                this.connectTimeout = delay;
                this.connected2 = true;
            } else {
                this.connected2 = false;
            }
        }

        if (responseObj.has(decode(19, '\0', 2926).intern())) {
            int value = responseObj.getInt(decode(19, '\0', 2926).intern());
            // Non-positive values are ignored here and in the next block, keeping the previous
            // setting.
            if (value > 0) {
                this.connectState = value;
            }
        }

        if (responseObj.has(decode(20, '\u30ca', 2945).intern())) {
            int value = responseObj.getInt(decode(20, '\u30ca', 2945).intern());
            if (value > 0) {
                this.maxRetries = value;
            }
        }

        if (responseObj.has(decode(11, '\ud55b', 2529).intern())) {
            this.appName = responseObj.getString(decode(11, '\ud55b', 2529).intern());
        } else {
            this.appName = decode(5, '\0', 0).intern();
        }

        if (responseObj.has(decode(20, '\0', 250).intern())) {
            config = ConnectionType.fromName(responseObj.getString(decode(20, '\0', 250).intern()));
        } else {
            config = ConnectionType.DEFAULT;
        }

        // A key present with a JSON null counts as absent, here and in the next three blocks.
        if (responseObj.has(decode(22, '\0', 228).intern()) && !responseObj.isNull(decode(22, '\0', 228).intern())) {
            defaultEnabled = responseObj.getBoolean(decode(22, '\0', 228).intern());
        } else {
            defaultEnabled = true;
        }

        if (responseObj.has(decode(15, '\0', 2965).intern()) && !responseObj.isNull(decode(15, '\0', 2965).intern())) {
            forceUpdate = responseObj.getBoolean(decode(15, '\0', 2965).intern());
        } else {
            forceUpdate = false;
        }

        if (responseObj.has(decode(18, '\u36c7', 2980).intern()) && !responseObj.isNull(decode(18, '\u36c7', 2980).intern())) {
            errorCount2 = responseObj.getInt(decode(18, '\u36c7', 2980).intern());
        } else {
            // The defaults are 1440 minutes (one day) and 60 minutes (one hour). updateTimers
            // turns them into absolute times.
            errorCount2 = 1440;
        }

        if (responseObj.has(decode(16, '\0', 2998).intern()) && !responseObj.isNull(decode(16, '\0', 2998).intern())) {
            errorCount = responseObj.getInt(decode(16, '\0', 2998).intern());
        } else {
            errorCount = 60;
        }

        if (responseObj.has(decode(14, '\u0919', 3014).intern())) {
            int next = flowOffset + 35;
            flowCounter = next % 128;
            if (!responseObj.isNull(decode(14, '\u0919', 3014).intern())) {
                next = flowOffset + 53;
                flowCounter = next % 128;
                counter = responseObj.getInt(decode(14, '\u0919', 3014).intern());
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

        if (responseObj.has(decode(7, '\0', 3028).intern())) {
            carrierName = responseObj.getString(decode(7, '\0', 3028).intern());
        } else {
            carrierName = "";
        }

        // A current URL is cleared when canReplaceServerUrl() rejects it, and any URL is cleared
        // when the key is missing. A new value is read only when the current one is empty or
        // replaceable.
        if (!serverUrl.isEmpty() && !canReplaceServerUrl() || !responseObj.has(decode(13, '\u37db', 3035).intern())) {
            serverUrl = "";
        } else {
            int next = flowOffset + 1;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                serverUrl = responseObj.getString(decode(48, '\u37db', 29532).intern());
            } else {
                serverUrl = responseObj.getString(decode(13, '\u37db', 3035).intern());
            }
        }

        if (responseObj.has(decode(14, '\ub0aa', 3048).intern())) {
            int next = flowOffset + 109;
            flowCounter = next % 128;
            retryCount = responseObj.getInt(decode(14, '\ub0aa', 3048).intern());
        } else {
            retryCount = ConnectionMode.DEFAULT.value;
        }

        if (responseObj.has(decode(10, '\uf546', 3062).intern())) {
            collectCellInfo = responseObj.getBoolean(decode(10, '\uf546', 3062).intern());
        } else {
            collectCellInfo = false;
        }

        if (responseObj.has(decode(3, '\ufa20', 3072).intern())) {
            appPrefix = responseObj.getString(decode(3, '\ufa20', 3072).intern());
        } else {
            appPrefix = "";
        }

        // stored as an absolute time: now plus the given number of minutes
        if (responseObj.has(decode(4, '\0', 3075).intern())) {
            int minutes = responseObj.getInt(decode(4, '\0', 3075).intern());
            // The product is int arithmetic, so it is exact only up to 35791 minutes. For example,
            // 30 minutes adds 1,800,000 ms on top of interval.
            long timestamp = System.currentTimeMillis() + interval + minutes * 60 * 1000;
            PreferenceStore.putLong2(decode(10, '\u833b', 345).intern(), timestamp);
        }

        if (responseObj.has(decode(6, '\uf1f4', 3079).intern())) {
            int minutes = responseObj.getInt(decode(6, '\uf1f4', 3079).intern());
            long timestamp = System.currentTimeMillis() + interval + minutes * 60 * 1000;
            PreferenceStore.putLong2(decode(13, '\ud257', 3085).intern(), timestamp);
        }

        if (responseObj.has(decode(13, '\0', 3098).intern())) {
            boolean flag = responseObj.getBoolean(decode(13, '\0', 3098).intern());
            PreferenceStore.putBoolean2(decode(19, '\ud73a', 3111).intern(), flag);
        } else {
            // A missing key removes the stored flag so an older value does not outlive the current
            // configuration. The two string settings below follow the same rule.
            PreferenceStore.remove(decode(19, '\ud73a', 3111).intern());
        }

        if (responseObj.has(decode(14, '\0', 3130).intern())) {
            int next = flowOffset + 5;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                String value = responseObj.getString(decode(69, '\0', 4112).intern());
                PreferenceStore.putString2(decode(98, '\u61e0', 26128).intern(), value);
            } else {
                String value = responseObj.getString(decode(14, '\0', 3130).intern());
                PreferenceStore.putString2(decode(20, '\u61e0', 3144).intern(), value);
            }
        } else {
            PreferenceStore.remove(decode(20, '\u61e0', 3144).intern());
        }

        if (responseObj.has(decode(16, '\0', 3164).intern())) {
            String value = responseObj.getString(decode(16, '\0', 3164).intern());
            PreferenceStore.putString2(decode(22, '\u1043', 3180).intern(), value);
        } else {
            PreferenceStore.remove(decode(22, '\u1043', 3180).intern());
        }

        // This must stay last, so that every field assigned above is written out together.
        persistSettings();
    }

    /**
     * Returns the next check time, chosen by the running state of the SDK.
     *
     * @return timestamp in milliseconds
     */
    public static long getUpdateCheckTime() {
        if (!SmiContext.getInstance().isRunning()) {
            // While the SDK is not running, the longer errorCount2-based time is returned.
            // Otherwise the errorCount-based one is.
            long time = bytesTotal;
            int next = flowOffset + 119;
            flowCounter = next % 128;
            if (next % 2 != 0) {
                int length = ((Object[]) null).length;
            }
            return time;
        }
        long time = bytesSaved;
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
        bytesSaved = System.currentTimeMillis() + errorCount * 60 * 1000;
        bytesTotal = System.currentTimeMillis() + errorCount2 * 60 * 1000;

        next = flowOffset + 65;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 5 / 0;
        }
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
        if (next % 2 == 0) {
            if (blockedHosts.contains(decode(79, '\0', 14619).intern())) return true;
        } else {
            if (blockedHosts.contains(decode(8, '\0', 3306).intern())) return true;
        }
        next = flowCounter + 69;
        flowOffset = next % 128;
        if (allowedHosts.contains(decode(8, '\0', 3306).intern())) return true;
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
        // The mode comes from retryCount, which parseConfig sets from its key or from
        // ConnectionMode.DEFAULT.value.
        int mode = retryCount;
        if (next % 2 != 0) {
            ((SmiSession) null).baseHashCode();
        }
        next = flowOffset + 53;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            int trap = 6 / 0;
        }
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
        if (!blockedHosts.contains(decode(7, '\0', 3314).intern())) {
            next = flowOffset + 57;
            flowCounter = next % 128;
            if (!allowedHosts.contains(decode(7, '\0', 3314).intern())) {
                next = flowOffset + 45;
                flowCounter = next % 128;
                if (next % 2 != 0) {
                    ((SmiSession) null).baseHashCode();
                }
                return false;
            }
        }
        next = flowOffset + 47;
        flowCounter = next % 128;
        if (next % 2 != 0) {
            ((SmiSession) null).baseHashCode();
        }
        return true;
    }

    /**
     * Writes the settings under the same keys parseConfig reads, so a stored intervalMinutes is
     * picked up by the PreferenceStore lookup on the next parse.
     */
    private static void persistSettings() {
        // Persist integer settings
        Map<String, Integer> intValues = new HashMap<>();
        intValues.put(decode(13, '\0', 154).intern(), maxRetries2);
        intValues.put(decode(13, '\0', 167).intern(), connectTimeout);
        intValues.put(decode(12, '\u89fc', 131).intern(), maxRetries);
        intValues.put(decode(11, '\0', 143).intern(), connectState);
        intValues.put(decode(12, '\0', 2810).intern(), intervalMinutes);
        PreferenceStore.putInts(intValues);

        // Persist boolean configuration flags
        Map<String, Boolean> boolValues = new HashMap<>();
        boolValues.put(decode(14, '\0', 180).intern(), cachingEnabled);
        boolValues.put(decode(14, '\0', 194).intern(), connected2);
        boolValues.put(decode(20, '\0', 208).intern(), active);
        boolValues.put(decode(22, '\0', 228).intern(), defaultEnabled);
        PreferenceStore.putBooleans(boolValues);

        // Persist connection type
        PreferenceStore.putString2(decode(20, '\0', 250).intern(), config.toString());

        int next = flowCounter + 45;
        flowOffset = next % 128;
    }

    /**
     * Initializes the store with a value chosen by the given flags; does nothing when active is set.
     */
    private static void reportStatus(boolean active, boolean configured) {
        int next = flowCounter + 123;
        flowOffset = next % 128;
        // When not active, the store is initialised with connectState if the sync thread is
        // configured, and with maxRetries otherwise.
        if (!active) {
            if (configured) {
                initStore(SmiContext.getInstance().getAppContext(), connectState);
                return;
            }
            initStore(SmiContext.getInstance().getAppContext(), maxRetries);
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
            PortServer current = settings;
            int trap = 46 / 0;
            if (current != null) {
                settings.updateSettings(configuration);
                return;
            }
        } else if (settings != null) {
            // Apply configuration to existing server
            settings.updateSettings(configuration);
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
            boolean enabled = ProxyManager.enableProxy(context, decode(9, '\0', 3437).intern(), port);
            // The server is kept only once the proxy has been enabled on its port. Otherwise
            // settings stays null and the next call tries again.
            if (enabled) {
                server.startWorkers();
                settings = server;
            }
            long elapsed = System.currentTimeMillis() - start;
            StatsCollector.getInstance().recordGaugeD(elapsed);
        }
        // Reached on every path that does not reuse an existing server, whether or not the port
        // opened.
        AnalyticsCollector.getInstance().updateSessions(true);
    }
}
