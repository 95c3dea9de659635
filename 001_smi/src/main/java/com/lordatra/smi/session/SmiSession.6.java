package com.lordatra.smi.session;

import android.annotation.SuppressLint;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.location.Coordinates;
import com.lordatra.smi.location.LocationFinder;
import com.lordatra.smi.location.PreferenceStore;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Runnable that gathers telephony, device and stored values into one signed JSON body, posts it,
 * and records the outcome in status and resultCode. Most fields are static, so every instance
 * shares them and each run overwrites them.
 */
public class SmiSession implements Serializable, Runnable {

    private static String accessKey;
    private static AtomicLong requestCounter;
    public static boolean enabled;
    private boolean cancelled;
    private static boolean initialized;
    protected static ScheduledFuture pendingTask;
    private static long lastEventTime;
    private static boolean collectCellInfo;
    private boolean closed = false;
    public static ScheduledExecutorService executor;
    private static int maxRetries;
    private static int connectTimeout;
    public static String sdkVersion;
    private static List<String> pendingUrls;
    public static final String logTag;
    private static String logSuffix;
    private static long interval;
    private static long lastSyncTime;
    public static boolean analyticsEnabled;
    private static boolean runPending;

    private URI endpoint;
    private String userAgent = "";
    private static String host;
    private String packageName = "";
    private static String serverUrl;
    private static String apiKey2;
    private static volatile String authHeader;
    private String authToken = "";
    private static volatile boolean cachedFlag;

    private Exception lastError;
    private int resultCode = 0;
    private String endpoint2;
    private Record listener;
    private int status;

    static int counter2;

    static int counterD;

    @SuppressLint("DefaultLocale")
    @Override
    public void run() {
        int i = 2 % 2;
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
                if (i1 % 2 == 0) {
                    replaceName = networkName.equalsIgnoreCase(decodeString(5, '\ub91c', 3244).intern());
                } else {
                    replaceName = networkName.equalsIgnoreCase(decodeString(4, '\ub91c', 1554).intern());
                }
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
            endpoint2 = networkOperator;
            closed = false;
            boolean secondarySecret = false;
            boolean serviceEnabled = false;
            // Both flags stay false when deviceConfig is null. The secret is then the raw
            // secondary id, not the prepared one.
            String retrySecret2 = readSecondaryId();
            if (DeviceSyncThread.deviceConfig != null) {
                retrySecret2 = DeviceSyncThread.deviceConfig.prepareSecret(readSecondaryId());
                secondarySecret = DeviceSyncThread.deviceConfig.hasValidConfig();
                serviceEnabled = DeviceSyncThread.deviceConfig.getUserId();
            }

            // With no secret, the run stops before any request: resultCode is 100001 and status is
            // 3. Start and end are still 0, so no timing is recorded.
            if (retrySecret2.isEmpty()) {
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
                if (i1 % 2 != 0) {
                }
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
                    int i1 = 2 % 2;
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
                if (i1 % 2 == 0) {
                }
                if (!host.isEmpty()) {
                    debugInfo.put(decodeString(5, '\ud45e', 1681).intern(), host);
                }
            }
            JSONObject features = new JSONObject();
            features.put(decodeString(4, '\0', 1686).intern(), android.os.Build.MANUFACTURER);
            features.put(decodeString(5, '\0', 1690).intern(), android.os.Build.MODEL);
            features.put(decodeString(3, '\uf60e', 1695).intern(), DeviceSyncThread.androidId);
            // Trimming writes back into the shared static field, not a local copy.
            if (apiKey2 != null)
                apiKey2 = apiKey2.trim();
            if (apiKey2 != null) {
                int i1 = counter2 + 11;
                counterD = i1 % 128;
                if (i1 % 2 == 0) {
                }
                if (!apiKey2.isEmpty()) {
                    debugInfo.put(decodeString(4, '\u89a5', 1698).intern(), apiKey2);
                    // If active's version parses to 262, the combined value repeats apiKey2.
                    // Otherwise it pairs apiKey2 with androidId. A non-numeric version throws
                    // NumberFormatException, which the catch below handles as a failed run.
                    if (262 == (Integer.parseInt(DeviceSyncThread.active.getVersion()))) {
                        debugInfo.put(decodeString(6, '\uc834', 1702).intern(), apiKey2 + decodeString(1, '\0', 1708).intern() + apiKey2);
                    } else {
                        debugInfo.put(decodeString(6, '\uc834', 1702).intern(), apiKey2 + decodeString(1, '\0', 1708).intern() + DeviceSyncThread.androidId);
                    }
                }
            }
            debugInfo.put(decodeString(8, '\uaf15', 1709).intern(), features);
            //if coordinates then add;
            if (collectCellInfo) {
                JSONArray coordinates = new JSONArray();
                Coordinates parms = LocationFinder.getLastLocation(SmiManager.getInstance().getAppContext());
                if (parms != null) {
                    coordinates.put(parms.getLatitude());
                    coordinates.put(parms.getLongitude());
                    debugInfo.put(decodeString(3, '\0', 1717).intern(), coordinates);
                }
            }
            if (serviceEnabled) {
                int i1 = counterD + 21;
                counter2 = i1 % 128;
                if (i1 % 2 != 0) {
                }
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
                    int i1 = 2 % 2;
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
                if (i1 % 2 == 0) {
                }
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
                    int i2 = 40 / 0;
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
                    int i1 = 2 % 2;
                }
            debugInfo.put(decodeString(6, '\0', 1781).intern(), logRecords);
            debugInfo1.put(decodeString(4, '\uee1d', 1787).intern(), debugInfo);
            if (!(serverUrl == null || serverUrl.isEmpty()))
                debugInfo1.put(decodeString(3, '\0', 1791).intern(), serverUrl);
            // The signature covers only the inner object's serialized text. Every field must be
            // added to debugInfo before this line, or the signature will not match what is sent.
            // The signature itself goes into the outer object, and only when it is non-null.
            String sig = hmacSha256Base64(decodeString(6, '\udf24', 1794).intern(), debugInfo.toString());
                if (sig != null) {
                    debugInfo1.put(decodeString(10, '\u5013', 1800).intern(), sig);
                }
            // Set before the request, so it marks the attempt even if the request then fails.
            lastEventTime = System.currentTimeMillis();
            // Start and end bracket only the post. If the post throws, end stays 0 and the check
            // at the bottom records no timing.
            start = System.currentTimeMillis();

            JSONObject responseJson = HttpRequester.postRequest(SmiManager.getInstance().getAppContext(), retrySecret2, debugInfo1.toString(), secondarySecret, RequestMode.POST);
            end = System.currentTimeMillis();
            HttpRequester.getStatusCode2();

              // Success needs HTTP 200. A non-numeric metadata code throws in parseInt and ends in
              // the catch. The equality test uses the untrimmed string, so a padded code is parsed
              // but treated as not successful.
              if (200 == HttpRequester.getStatusCode2()) {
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
                    PreferenceStore.putLong2(decodeString(12, '\u09b5', 4341).intern(), lastSyncTime);
                    this.cancelled = false;
                    parseConfig(responseJson);
                    // The response is cached, encrypted, only when listener is Record.SUCCESS. A
                    // non-zero interval is written into the response before caching. The current
                    // request counter is stored alongside it.
                    if (Record.SUCCESS == listener) {
                        if (interval != 0L) {
                            int i1 = counter2 + 121;
                            counterD = i1 % 128;
                            if (i1 % 2 == 0) {
                                responseJson.put(decodeString(82, '\u5704', 9368).intern(), interval);
                            } else {
                                responseJson.put(decodeString(11, '\u5704', 1911).intern(), interval);
                            }
                        }
                        String hexa = responseJson.toString();
                        AesCipher cipher = AesCipher.getInstance();
                        PreferenceStore.putString2(decodeString(17, '\ub272', 355).intern(), cipher.encrypt(hexa));
                        PreferenceStore.putLong2(decodeString(21, '\u8905', 425).intern(), requestCounter.get());
                    }
                    if (isModeMatch())
                        SmiWorker.getInstance().start2();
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
                    Log.i(logTag, decodeString(23, '\u644c', 1959).intern() + HttpRequester.getStatusCode2());
                    int i1 = 2 % 2;
                }
                status = 3;
                if (responseJson.has(decodeString(4, '\u0984', 1982).intern())) {
                    JSONObject metaDataResult3 = responseJson.getJSONObject(decodeString(4, '\u0984', 1982).intern());
                    parseConfig2(metaDataResult3);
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
                        ((SmiSession) null).super$hashCode();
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
            int code = HttpRequester.getStatusCode2();
            if (200 != code) {
                resultCode = code;
            }
            if (authToken != null) {
                int i2 = counter2 + 91;
                counterD = i2 % 128;
                boolean tokenMatch;
                if (i2 % 2 == 0) {
                    tokenMatch = authToken.equals(decodeString(31, '\u2c21', 16471).intern());
                } else {
                    tokenMatch = authToken.equals(decodeString(9, '\u2c21', 547).intern());
                }
                // A flush 120 seconds later is scheduled at most once while initialized stays
                // true. A completed request resets the flag.
                if (tokenMatch) {
                    PeriodicFlushTask flushTask = new PeriodicFlushTask(SmiManager.getInstance().getAppContext(), apiKey2);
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
}
