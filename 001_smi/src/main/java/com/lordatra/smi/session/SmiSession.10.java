package com.lordatra.smi.session;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiResult;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Represents service session
 *
 */
public class SmiSession implements Serializable, Runnable {

    public static final String logTag;

    public static ScheduledExecutorService executor;
    protected static ScheduledFuture pendingTask;


    private String language;
    private int port;
    private boolean operatorSession;

    private static String operatorHost;

    private static com.lordatra.smi.net.PortServer settings;


    private static String apiKey2;

    public static boolean enabled;

    private static boolean connected2;
    private static boolean compressed;
    private static boolean debugMode;
    private static String host;


    public static volatile ArrayBlockingQueue<com.lordatra.smi.info.EventReporter> eventQueue;

    public static String sdkVersion;

    public static boolean analyticsEnabled;
    private static boolean cachingEnabled;
    private static List<String> pendingUrls;
    private static boolean configLoaded;
    private static long interval;
    private boolean closed = false;

    public static SessionHandler handler;

    static int flowCounter;
    static int flowState;


    public static void sendBundle(String event, Properties properties) {
        if (com.lordatra.smi.SmiManager.getInstance().getAppContext() != null) {
            String identifier = resolveDeviceIdentifier();
            if (com.lordatra.smi.codec.DeviceSyncThread.deviceConfig != null) {
                identifier = com.lordatra.smi.codec.DeviceSyncThread.deviceConfig.resolve(identifier);
            }
            // Without a non-empty identifier or while connected2 is false, the event is dropped
            // without notice.
            if (!identifier.isEmpty() && SmiSession.connected2) {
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
                identifier = com.lordatra.smi.codec.DeviceSyncThread.deviceConfig.resolve(identifier);
            }
            if (!identifier.isEmpty()) {
                // This path is gated by cachingEnabled instead of connected2, and it always puts
                // properties.
                if (SmiSession.cachingEnabled) {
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
        if(settings != null) {
            return resolveVideoUrl(com.lordatra.smi.SmiManager.getInstance().getAppContext(), object, SmiSession.apiKey2);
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
        if (settings != null && Build.VERSION.SDK_INT > 20) {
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
                    String fetchurl = (String) itemUrlMethod.invoke(item, new Object[] {});

                    // A failure for any single URL aborts the whole conversion: the rethrow
                    // reaches the outer catch, and the caller gets the unmodified object back.
                    try {
                        SmiSession session = createSession(context, fetchurl, language, "", false);
                        smiResult = new SmiResult(session);
                        fetchurl = smiResult.getUrl();
                        if (smiResult.getSdState() != SdState.SD_AVAILABLE) {
                            throw new Exception(decodeString(28, '\0', 4230).intern());
                        }
                    } catch (Exception e) {
                        new SmiResult(SdReason.SD_NOT_AVAILABLE_REASON_UNKNOWN);
                        throw new Exception(decodeString(28, '\0', 4230).intern());
                    }

                    // URLs from all entries go into one set, so equal URLs collapse to one.
                    urls.add(urlClass.getConstructor(new Class[] { String.class }).newInstance(new Object[] { fetchurl }));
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
            // Below API level 14, or when requiresBlockingInit says so, init waits for the init
            // thread before returning.
            if (Build.VERSION.SDK_INT < 14 || requiresBlockingInit(context)) {
                waitForInit = true;
            } else if (com.lordatra.smi.location.LocationState.getCurrent() != null) {
                // While the sync thread runs or a session is active, no operator session is built
                // here; the caller instead waits for the init thread.
                if (com.lordatra.smi.codec.DeviceSyncThread.isRunning() || hasActiveSession()) {
                    waitForInit = true;
                } else {
                    Log.i(logTag, decodeString(22, '\0', 4466).intern());
                    String sessionHost = null;
                    String mcc = com.lordatra.smi.codec.DeviceSyncThread.getMcc();
                    String mnc = com.lordatra.smi.codec.DeviceSyncThread.getMnc();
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
                        registerSession(context.getApplicationContext(), session);
                        Log.i(logTag, decodeString(19, '\0', 4507).intern());
                    }
                }
            }
        } catch (Exception e) {
            // the init thread is started in any case
        }
        // The init thread is started even if the operator-session setup above failed.
        Thread thread = new SessionInitThread(key, context, value, mode, flag, list, extraList);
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


}
