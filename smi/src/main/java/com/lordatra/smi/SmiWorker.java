package com.lordatra.smi;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.SyncThread;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.banalytics.AnalyticsCollector;
import com.lordatra.smi.banalytics.SyncAlarmScheduler;
import com.lordatra.smi.location.ReportScheduler;
import com.lordatra.smi.location.TokenProvider;

public final class SmiWorker {
    private HandlerThread workerThread = new HandlerThread(decodeString(35, 10, '\u30c2').intern());
    private Handler handler;
    private static SmiWorker instance;
    private static char[] keyTable;
    private static long keySeed;
    // Rolling counters that select between equivalent branches.
    static int callCount = 0;
    static int nextCall;

    static {
        nextCall = 1;
        keyTable = new char[]{};
        keySeed = 2715077420808286022L;
        instance = null;
        int i = callCount + 47;
        nextCall = i % 128;
        switch (i % 2 == 0 ? 'ޝ' : '\037') {
            case '\037':
                break;
            default:
                {
                    break;
                }
        }
    }

    public static synchronized SmiWorker getInstance() {

        int i1 = callCount + 29;
        nextCall = i1 % 128;
        SmiWorker smiWorker = null;
        l1: {
            switch (i1 % 2 == 0 ? 'E' : '\025') {
                case 'E':
                    smiWorker = instance;
                    if (smiWorker == null) {
                        break;
                    }
                    break l1;
                default:
                    if (instance != null) {
                        break l1;
                    }
            }
            smiWorker = new SmiWorker();
            instance = smiWorker;
        }
        smiWorker = instance;
        int i2 = callCount + 7;
        nextCall = i2 % 128;
        return smiWorker;
    }

    private SmiWorker() {
        ((Thread) workerThread).start();
        SmiWorker worker = this;
        handler = new MessageHandler(worker, worker.workerThread.getLooper());
    }

    // Sends a message with the given data unless one with the same code is already queued.
    private void enqueueMessage(int what, Bundle bundle) {
        int i2 = nextCall + 71;
        callCount = i2 % 128;

        int what1;
        SmiWorker worker;
        Message msg;
        boolean hasMsg;
        try {
            what1 = what;
            worker = this;
            msg = null;

            hasMsg = worker.handler.hasMessages(what1);

        } catch (Exception e) {
            return;
        }

        switch (!hasMsg ? '&' : '\035') {
            case '&':
                int i5 = nextCall + 75;
                callCount = i5 % 128;

                try {
                    msg = worker.handler.obtainMessage(what1);
                } catch (Exception e) {
                    return;
                }

                break;
            default:
                break;
        }

        Message message;
        boolean notNullMsg;
        try {
            message = msg;
            notNullMsg = msg != null ? true : false;
        } catch (Exception e) {
            return;
        }

        switch (notNullMsg ? 1 : 0) {
            case 1:
                break;
            default:
                return;
        }
        {
            boolean notNullBundle;
            try {
                notNullBundle = bundle != null ? true : false;
            } catch (Exception e) {
                return;
            }

            switch (notNullBundle ? '*' : 'P') {
                case 'P':
                    return;
                default:
                    int i7 = callCount + 17;
                    nextCall = i7 % 128;
                    switch (i7 % 2 == 0 ? '\"' : 'D') {
                        case '\"':
                            try {
                                message.setData(bundle);
                                handler.sendMessage(message);

                            } catch (Exception e) {
                                return;
                            }
                            break;
                        default:
                            try {
                                message.setData(bundle);
                                handler.sendMessage(message);
                            } catch (Exception e) {
                                return;
                            }
                    }

                    int i9 = callCount + 53;
                    nextCall = i9 % 128;
            }
        }
    }

    // Sends an empty message unless one with the same code is already queued.
    private void enqueueCommand(int what) {
        Message msg;
        try {
            int what1 = what;
            SmiWorker worker = this;
            msg = null;
            if (!worker.handler.hasMessages(what1)) {
                msg = worker.handler.obtainMessage(what1);
                int i4 = callCount + 75;
                nextCall = i4 % 128;
                switch (i4 % 2 == 0 ? 'T' : 'S') {
                    case 'T':
                    default:
                }
            }

            Message message = msg;
            if (msg != null) {
                int i7 = nextCall + 1;
                callCount = i7 % 128;
                handler.sendMessage(message);
            }
        } catch (Exception e) {
            return;
        }

        int i8 = nextCall + 87;
        callCount = i8 % 128;
    }

    public final void pause() {
        int i1 = nextCall + 55;
        callCount = i1 % 128;
        enqueueCommand(6);
        int i2 = callCount + 55;
        nextCall = i2 % 128;
    }

    public final void resume() {
        int i1 = nextCall + 63;
        callCount = i1 % 128;
        enqueueCommand(4);
        int i2 = callCount + 23;
        nextCall = i2 % 128;
        switch (i2 % 2 == 0 ? '\u0001' : '\u0000') {
            case '\u0000':
                break;
            default:
        }
    }

    public final void stop() {
        int i1 = nextCall + 111;
        callCount = i1 % 128;
        enqueueCommand(0);
        int i2 = nextCall + 39;
        callCount = i2 % 128;
        switch (i2 % 2 != 0 ? '\u0000' : '\u0001') {
            case '\u0001':
                break;
            default:
        }
    }

    public final void startRegistration() {
        int i1 = callCount + 21;
        nextCall = i1 % 128;
        switch (i1 % 2 == 0 ? '\u0001' : '\u0000') {
            case '\u0000':
                enqueueCommand(3);
                break;
            default:
                enqueueCommand(3);
                break;
        }
    }

    public final synchronized void refresh() {
        int i1 = nextCall + 77;
        callCount = i1 % 128;
        switch (i1 % 2 != 0 ? '\u0001' : '\u0000') {
            case '\u0001':
                enqueueCommand(5);
                break;
            default:
                enqueueCommand(5);
                break;
        }

        int i2 = nextCall + 27;
        callCount = i2 % 128;
        switch (i2 % 2 != 0 ? '\u0014' : '*') {
            case '*':
                break;
            default:
        }
    }

    public final void setBackgroundMode(boolean isOn) {
        Bundle bundle;
        (bundle = new Bundle()).putBoolean(decodeString(57, 21, (char) 0).intern(), isOn);
        enqueueMessage(7, bundle);
        int i1 = nextCall + 109;
        callCount = i1 % 128;
        switch (i1 % 2 != 0 ? '\u0000' : '\u0001') {
            case '\u0001':
                break;
            default:
        }
    }

    public final void dispatchBundle(Bundle bundle) {
        int i1 = callCount + 67;
        nextCall = i1 % 128;
        enqueueMessage(2, bundle);
        int i2 = callCount + 75;
        nextCall = i2 % 128;
        switch (i2 % 2 == 0 ? '\u0000' : '\u0001') {
            case '\u0001':
                break;
            default:
        }
    }

    static void stopWorker() {
        int i1 = nextCall + 59;
        callCount = i1 % 128;
        SmiManager smiManager;
        boolean notAEmptyString = false;
        l2:
        {
            try {
                if ((i1 % 2) != 0) {
                    Log.i(decodeString(1, 37, (char) 4390).intern(), decodeString(118, 60, (char) 57085).intern());
                    smiManager = SmiManager.getInstance();
                    if (SmiManager.loadDecodedValue().isEmpty()) {
                        return;
                    }
                } else {
                    Log.i(decodeString(0, 15, (char) 4390).intern(), decodeString(78, 23, (char) 57085).intern());
                    smiManager = SmiManager.getInstance();

                    notAEmptyString = !SmiManager.loadDecodedValue().isEmpty() ? true : false;
                    switch (notAEmptyString ? 23 : 81) {
                        case 23:
                            break;
                        default:
                            return;
                    }
                }

                int i2 = callCount + 31;
                nextCall = i2 % 128;
                boolean readyStatus;
                switch (i2 % 2 == 0 ? '7' : '*') {
                    case '*':
                        if (SmiSession.isReady2()) {
                            break;
                        }
                        return;
                    default:
                        readyStatus = SmiSession.isReady2();
                        if (!readyStatus) {
                            return;
                        }
                        break;
                }
                TokenProvider.refreshToken();
                SmiManager manager = SmiManager.getInstance();
                Context applicationContext = SmiManager.getInstance().getAppContext();
                SmiManager.readEncryptedSetting();
                int cachedSmiId = smiManager.getCachedSmiId();
                manager.startSession(applicationContext, cachedSmiId, SmiManager.readBooleanFlag());
            } catch (Exception e) {
                break l2;
            }

            int i3 = nextCall + 43;
            callCount = i3 % 128;
            return;
        }
        SmiSession.clearSessionData();
    }

    static void sendAnalytics() {
        int i1 = callCount + 69;
        nextCall = i1 % 128;
        switch (i1 % 2 != 0 ? '\u0001' : '\u0000') {
            case '\u0001':
                Log.i(decodeString(0, 15, (char) 4390).intern(), decodeString(121, 29, (char) 29313).intern());
                TokenProvider.refreshToken();
                SmiSession.startWorker(SmiManager.getInstance().getAppContext());
                break;
            default:
                Log.i(decodeString(0, 15, (char) 4390).intern(), decodeString(121, 29, (char) 29313).intern());
                TokenProvider.refreshToken();
                SmiSession.startWorker(SmiManager.getInstance().getAppContext());
                break;
        }

        int i2 = callCount + 85;
        nextCall = i2 % 128;
        switch (i2 % 2 == 0 ? '\u0001' : '\u0000') {
            case '\u0000':
                break;
            default:
        }
    }

    static void syncStored(Bundle bundle) {
        int i1 = callCount + 85;
        nextCall = i1 % 128;
        switch (bundle != null ? 12 : '^') {
            case '^':

                break;
            default:
                int i2 = callCount + 117;
                nextCall = i2 % 128;
                ReportScheduler.enqueueRecord(bundle);
        }

        int i3 = callCount + 121;
        nextCall = i3 % 128;
        switch (i3 % 2 == 0 ? '6' : 24) {
            case 24:
                break;
            default:
        }
    }

    static void registerSession(SmiWorker worker) throws Exception {
        int i1 = nextCall + 35;
        callCount = i1 % 128;
        String powerOnStatus = "";
        boolean property = false;
        if (DeviceSyncThread.deviceData != null) {
            powerOnStatus = new String(DeviceSyncThread.deviceData.getSecret());
        }
        new SyncThread(SmiManager.getInstance().getAppContext()).run();
        switch (DeviceSyncThread.deviceData != null && powerOnStatus.equalsIgnoreCase(DeviceSyncThread.deviceData.getSecret()) ? '\"' : '\u0013') {
            case '\"':
                int i2 = callCount + 93;
                nextCall = i2 % 128;
                switch (i2 % 2 == 0 ? 0 : 1) {
                    case 1:
                        Log.i(decodeString(0, 15, (char) 4390).intern(), decodeString(380, 62, (char) 0).intern());
                        property = true;
                        break;
                    default:
                        Log.i(decodeString(0, 15, (char) 4390).intern(), decodeString(380, 62, (char) 0).intern());
                        property = true;
                }

            default:

        }

        if (!property) {
            SmiResult requestResult = SmiSession.createResult();
            SmiSession.cancelRequest(SmiManager.getInstance().getAppContext(), requestResult, null);
            DeviceSyncThread.registerKeys();
            String logBuffer = DeviceSyncThread.getLogBuffer();
            DeviceSyncThread.setLogBuffer(logBuffer + decodeString(239, 1, (char) 0).intern() + decodeString(240, 2, (char) 0).intern());
            worker.enqueueCommand(0);
        }
    }

    static void resetSession() throws Exception {
        int i1 = callCount + 63;
        nextCall = i1 % 128;
        switch (i1 % 2 == 0 ? '\u0001' : '\u0000') {
            case '\u0001':
                SmiSession.resetDispatched();
            default:
                SmiSession.resetDispatched();
        }

    }

    static void notifyResult(SmiWorker worker) {
        int i1 = callCount + 39;
        nextCall = i1 % 128;
        int result = SmiSession.Mode.TWO;
        try {
            result = SmiSession.getRequestResult();
        } catch (Exception e) {
        }

        int gwConfigFailure = result;
        if (gwConfigFailure == SmiSession.Mode.TWO) {
            final SmiResult failedResult = new SmiResult(SdReason.SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE);

            new Handler(SmiManager.getInstance().getAppContext().getMainLooper()).post(
                    new ResultNotifier(worker, failedResult)
            );
            int i3 = callCount + 73;
            nextCall = i3 % 128;
            switch (i3 % 2 == 0 ? '\u0001' : '\u0000') {
                case '\u0001':
                default:
            }

        }
    }

    static void startDetection(SmiWorker worker) {
        int i1 = nextCall + 65;
        callCount = i1 % 128;
        DeviceSyncThread.collectFields();
        DeviceSyncThread.setLogBuffer(decodeString(304, 2, (char) 0).intern());
        worker.enqueueCommand(1);
        int i2 = callCount + 111;
        nextCall = i2 % 128;
    }

    static void applyBackground(Message msg) throws Exception {
        Bundle bundle = msg.getData();
        boolean bundleBool = bundle.getBoolean(decodeString(57, 21, (char) 0).intern(), false);
        SyncAlarmScheduler alarmScheduler = AnalyticsCollector.getInstance().getAlarmScheduler();
        switch (bundleBool ? 17 : '-') {
            case 17:
                int i1 = callCount + 33;
                nextCall = i1 % 128;
                switch (i1 % 2 == 0 ? '+' : '9') {
                    case '9':
                        alarmScheduler.uploadIfDue();
                        break;
                    default:
                        alarmScheduler.uploadIfDue();
                }

                int i2 = nextCall + 101;
                callCount = i2 % 128;
                break;
            default:
                alarmScheduler.sendStoredData();
        }
    }

    // Decodes a string from the key table, XOR-ing each char with a position-dependent key.
    static String decodeString(int offset, int length, char key) {
        int i3 = callCount + 83;
        nextCall = i3 % 128;
        int start;
        int count;
        int index;
        char[] chars;
        switch (i3 % 2 == 0 ? '\u0000' : '\u0001') {
            case '\u0001':
                start = offset;
                count = length;
                chars = new char[length];
                index = 0;
                break;
            default:
                start = offset;
                count = length;
                chars = new char[length];
                index = 0;
        }
        while (true) {
            switch (index < count ? '!' : '[') {
                case '[':
                    String str = new String(chars);
                    int i7 = nextCall + 81;
                    callCount = i7 % 128;
                    switch (i7 % 2 != 0 ? '\u0000' : '\u0001') {
                        case '\u0001':
                            return str;
                        default:
                            int nullLength = ((Object[]) null).length;
                            return str;
                    }
                default:
                    chars[index] = (char) (int) (keyTable[start + index] ^ ((long) index * keySeed) ^ key);
                    index++;
                    continue;
            }
        }
    }
}
