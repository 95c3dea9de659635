package com.lordatra.smi.session;
import android.content.Context;
import android.util.Log;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.net.PortServer;
import com.lordatra.smi.net.ProxyManager;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Session state and control for the SMI library.
 */


public class SmiSession implements Serializable, Runnable {

    public static final String logTag;
    protected static ScheduledFuture pendingTask;
    // running port server, null when stopped
    private static PortServer settings;
    /**
     * Holds the DeviceSyncThread, not a Context; startWorker and awaitResult are the only places
     * in this class that read it.
     */
    private static DeviceSyncThread appContext;
    private static int connectState;
    private static boolean busy;
    private static String serverUrl;
    private static String carrierName;
    private static String accessKey;
    public static ScheduledExecutorService executor;
    private static String host;
    public static boolean enabled;
    private int resultCode = 0;
    private int status;
    private final String identifier;
    private final int maxRetries3;
    private String checksum;
    private final int retryInterval;
    private String cacheKey;
    private String cacheValue;
    private String carrier;
    private boolean valid;
    private static SmiSession instance;
    public static String sdkVersion;
    private static boolean compressed;
    private static boolean connected3;
    private static int retryCount;
    // listeners notified on every state change
    private static List<SdStateChangeListener> listeners;
    // branch counters
    static int counter2;
    static int counterD;


    /**
     * Stores the new state and passes the result to the context, if it listens, and to all registered listeners.
     */
    public static void notifyListeners(Context appContext, SmiResult result) {
        // Both counters are kept modulo 128, so they stay in 0 to 127; for example, counter2 = 100
        // gives next = 151 and counterD = 23.
        int next = counter2 + 51;
        counterD = next % 128;
        boolean listnter;
        if (next % 2 == 0) {
            // The new state is stored on SmiManager before any listener runs, so a listener that
            // reads SmiManager sees the state it is being told about.
            SmiManager.getInstance().setSdState(result.getSdState());
            listnter = appContext instanceof SdStateChangeListener;
            int a = ((Object[]) null).length;
        } else {
            SmiManager.getInstance().setSdState(result.getSdState());
            listnter = appContext instanceof SdStateChangeListener;
        }
        // The context is notified first, then each registered listener in list order; a context
        // that is also in the list receives the change twice.
        if (listnter) {
            next = counter2 + 35;
            counterD = next % 128;
            if (next % 2 == 0) {
                result.getSdState().getStatusCode();
                ((SdStateChangeListener) appContext).onChange(result);
                ((SmiSession) null).superHashCode();
            } else {
                result.getSdState().getStatusCode();
                ((SdStateChangeListener) appContext).onChange(result);
            }
        }
        for (SdStateChangeListener mListener : listeners) {
            mListener.onChange(result);
        }
        next = counterD + 47;
        counter2 = next % 128;
        if (next % 2 != 0) {
            int a = 56 / 0;
        }
    }


    /**
     * Whether the port server is running.
     */
    public static boolean isActive3() {
        int next = counter2 + 115;
        counterD = next % 128;
        if (settings != null) {
            next = counter2 + 29;
            counterD = next % 128;
            if (next % 2 == 0) {
                ((SmiSession) null).superHashCode();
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
                if (next % 2 != 0) {
                    c = SmiManager.loadDecodedValue().isEmpty();
                } else {
                    c = SmiManager.loadDecodedValue().isEmpty();
                    ((SmiSession) null).superHashCode();
                }
                // Only a present app context with a non-empty decoded value returns normally;
                // every other path throws.
                if (!c) {
                    busy = false;
                    // The worker is stopped only while the port server is not running; with a
                    // running server this branch only logs.
                    if (settings == null) {
                        next = counter2 + 91;
                        counterD = next % 128;
                        if (next % 2 == 0) {
                            SmiWorker.getInstance().stop();
                            Log.i(logTag, decodeString(106, '\u62aa', 16110).intern());
                        } else {
                            SmiWorker.getInstance().stop();
                            Log.i(logTag, decodeString(20, '\u62aa', 3690).intern());
                        }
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
        boolean cond = false;
        int next = counter2 + 13;
        counterD = next % 128;
        if (next % 2 == 0) {
            cond = true;
        }

        // Positions outside 0 to 15 return the same string as position 0; position 14 leaves the
        // switch and returns the string built after it.
        if (cond) {
            ((SmiSession) null).superHashCode();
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
        } else {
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
        if (null != appContext) {
            next = counter2 + 47;
            counterD = next % 128;
            if (next % 2 == 0) {
                boolean iAlive = appContext.isAlive();
                int a = ((Object[]) null).length;
                if (iAlive) {
                    return;
                }
            } else {
                if (appContext.isAlive()) {
                    return;
                }
            }
        }

        // A Java thread can be started only once, so a finished DeviceSyncThread is replaced by a
        // new instance rather than restarted.
        appContext = new DeviceSyncThread(context);
        appContext.start();
        next = counterD + 65;
        counter2 = next % 128;
        if (next % 2 != 0) {
            int a = 3 * 3;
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
        if (settings == null) {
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
            if (next % 2 != 0) {
                int a = ((Object[]) null).length;
            }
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
            if (next % 2 != 0) {
                int a = ((Object[]) null).length;
            }
            // With an exception passed in, the pending task is left scheduled; cancel(false) lets
            // a run already in progress complete instead of interrupting it.
            if (ex == null) {
                pendingTask.cancel(false);
            }
        }
        if (settings != null) {
            next = counter2 + 95;
            counterD = next % 128;
            if (next % 2 == 0) {
                ProxyManager.disableProxy(context);
                settings.stop();
                // Clearing the field after stop() is what makes isActive3 report false and lets
                // startDetection and verifyConnection see the server as stopped.
                settings = null;
                canceled = true;
                AnalyticsCollector.getInstance().applyNetworkState(true, SmiManager.getInstance().isEnabled());
            } else {
                ProxyManager.disableProxy(context);
                settings.stop();
                settings = null;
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
        // retryCount is passed as it stands; nothing in this class changes it.
        scheduleRetry(SmiManager.getInstance().getAppContext(), retryCount);
        int next = counterD + 3;
        counter2 = next % 128;
        if (next % 2 != 0) {
            ((SmiSession) null).superHashCode();
        }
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
        if (next % 2 == 0) {
            int a = ((Object[]) null).length;
        }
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
        PreferenceStore.removeAll(list);
        int next = counter2 + 99;
        counterD = next % 128;
        if (next % 2 == 0) {
            int a = ((Object[]) null).length;
        }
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
        if (next % 2 == 0) {
            int a = ((Object[]) null).length;
        }
    }

    public static void restartSession() throws Exception {
        int next = counterD + 111;
        counter2 = next % 128;
        startSession(SmiManager.getInstance().getAppContext());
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
            if (next % 2 == 0) {
                ((SmiSession) null).superHashCode();
            }
            if (!prefixed) {
                url = session.buildUrl();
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
                    int a = 3 * 3;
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
        if (appContext != null) {
            int next = counter2 + 51;
            counterD = next % 128;
            if (next % 2 != 0) {
                b = appContext.isAlive();
            } else {
                b = appContext.isAlive();
                int a = ((Object[]) null).length;
            }
            if (b) {
                // join has no timeout, so the caller blocks until the sync thread ends; a thread
                // that is still running always finishes before its data is read.
                appContext.join();
                next = counter2 + 11;
                counterD = next % 128;
                if (next % 2 == 0) {
                    int a = 3 << 3;
                }
            }
        }
        String s = "";
        // deviceData is read even when no thread was started here; null data and empty data both
        // give the empty string.
        if (null != DeviceSyncThread.deviceData) {
            if (null != DeviceSyncThread.deviceData.getData()) {
                int next = counterD + 101;
                counter2 = next % 128;
                if (next % 2 != 0) {
                    b = DeviceSyncThread.deviceData.getData().isEmpty();
                    int a = ((Object[]) null).length;
                } else {
                    b = DeviceSyncThread.deviceData.getData().isEmpty();
                }
                if (!b) {
                    return DeviceSyncThread.deviceData.getData();
                }
            }
        }
        return s;
    }


}
