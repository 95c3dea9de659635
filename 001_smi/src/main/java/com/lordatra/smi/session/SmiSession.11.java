package com.lordatra.smi.session;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.ReportScheduler;
import com.lordatra.smi.net.PortServer;
import com.lordatra.smi.net.SocketConnection;

import java.io.IOException;
import java.io.Serializable;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the shared request state in static fields. A single instance is kept for getRequestResult.
 */
public class SmiSession implements Serializable, Runnable {

    public static final String logTag;
    protected static ScheduledFuture pendingTask;
    private static PortServer settings;
    private static DeviceSyncThread appContext;
    public static ScheduledExecutorService executor;
    private static String host;
    public static boolean enabled;
    private int status;
    private static String appSuffix;
    private int port;
    private static AtomicLong requestCounter;
    private static StatusMessages reporter;
    private static String[] fallbackUrls;
    private static SmiSession instance;
    private static boolean debugMode;
    public static String sharedString;
    private static boolean configLoaded;
    private static int connectState;
    private static int batchSize;
    private static int counter;
    public static ConnectionType config;
    private static boolean dispatched;
    public static volatile ArrayBlockingQueue<EventReporter> eventQueue;
    public static boolean debugMode2;
    private static boolean active2;
    private static long bytesTotal;
    private static long bytesSaved;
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
            if ((appContext == null) || !appContext.isAlive()) {
                appContext = new DeviceSyncThread(ctx);
                appContext.start();
            }
            initSettings();

            // Handler for main thread to perform necessary UI operations
            Handler mainHandler = new Handler(context.getMainLooper());
            String dummy = readStoredValue();
            final SmiSession session = createSession(ctx, "", dummy, "", true);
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
                        if (SmiSession.pendingTask != null && currentSession.lastException == null) {
                            SmiSession.pendingTask.cancel(false);
                        }
                        try {
                            if (!SmiSession.cancelRequest(context, result, currentSession.lastException)) {
                                return;
                            }
                            if (result.getSdState() != SdState.WIFI) {
                                ResultDispatcher
                                        .showStatus(
                                                SmiManager.getInstance()
                                                        .getAppContext(),
                                                ResultDispatcher.DisplayMode.ONE,
                                                currentSession.getPriority());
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
                mainHandler.post(new SmiSession$4(mainSmiResult));
            } else {
                debugMode = true;
                long startTime = requestCounter.get();
                long oldNextTime = 0;
                int result = Level.ONE;

                PeriodicFlushTask timeoutTask = new PeriodicFlushTask(ctx, dummy);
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
                            ? bytesTotal : bytesSaved)
                            < System.currentTimeMillis()) {
                        result = SmiSession.connectSocket(session);
                        if (result == Level.ONE) {
                            updateTimers();
                        }
                    }
                } catch (Exception e) {
                    // a failed attempt keeps the result it had so far
                }

                if (result != Level.THREE) {
                    if (result == Level.ONE) {
                        oldNextTime = startTime;
                        active2 = (settings != null);
                        startTask(context, session);
                        if (ConnectivityChecker.getInstance().isZeroBalanceOnly()) {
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
                                    SmiSession.initWebView(new WebView(context));
                                } catch (Exception e) {
                                    // the WebView is optional here
                                }
                                ResultDispatcher
                                        .showStatus(
                                                context,
                                                ResultDispatcher.DisplayMode.ONE,
                                                currentSession.getPriority());
                                // Listeners are notified only when no one has handled the result
                                // yet.
                                if (!SmiSession.isResultHandled()) {
                                    notifyListeners(context, result);
                                }
                            }

                        });

                    } else if (result == Level.TWO) {
                        oldNextTime = 300000L;
                        mainSmiResult
                                .setSdReason(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);
                        mainSmiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                        mainHandler.post(new SmiSession$4(mainSmiResult));
                    }

                    // The delay depends on the result. Level.ONE uses the counter value read
                    // before connecting, and Level.TWO uses 300000 ms (five minutes). Level.FOUR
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
        if (reporter == null) {
            reporter = new StatusMessages();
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

        // Starts at Level.TWO, so a run that never gets a channel returns Level.TWO.
        int result = Level.TWO;
        int counter = 0;

        long timerStart = System.currentTimeMillis();
        Log.i(logTag, decodeString(22, '\u35cd', 4757).intern());

        String callUrl = host
                + decodeString(1, '\u5ada', 981).intern() + appSuffix;

        int temp = session.port;
        while (true) {
            SocketChannel channel = null;
            try {
                channel = SocketConnection.openChannel(callUrl, temp);

            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                throw ste;
            } catch (Exception e) {
                e.getMessage();
                // Falls back to the simple class name so the reported event always carries some
                // text.
                String s = e.getMessage();
                if (s == null) {
                    s = e.getClass().getSimpleName();

                }

                EventReporter.sendEvent(
                        EventReporter.lookupName(EventReporter.Severity.SIX),
                        EventReporter.lookupAltName(EventReporter.Channel.THREE), s,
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
                    // The handshake step maps to the level: RETRY gives Level.ONE, DONE gives
                    // Level.FOUR, and anything else gives Level.TWO.
                    if (SocketConnection.StepResult.RETRY == resultPrep) {
                        result = Level.ONE;
                    } else {
                        if (SocketConnection.StepResult.DONE == resultPrep) {
                            result = Level.FOUR;
                        } else {
                            result = Level.TWO;
                        }
                    }

                } catch (SocketException se) {
                    se.printStackTrace();
                    throw se;
                } catch (Exception ioe) {
                    result = Level.TWO;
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
}
