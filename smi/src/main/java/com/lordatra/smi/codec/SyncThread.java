package com.lordatra.smi.codec;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to send device information to the server and to store the settings of its response.
 */
public final class SyncThread extends Thread {

    private static char[] decodeTable;
    private static long decodeKey;

    static {
        char[] chars = new char[822];
        try {
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(chars, 0, 822);
        } catch (UnsupportedEncodingException e) {
            throw new ExceptionInInitializerError(e);
        }
        decodeTable = chars;
        decodeKey = 2395702836309345850L;
    }

    private static final String TAG = decodeString('\u2ccd', 20, 4).intern();

    private static final String KEY_NEXT_SYNC = decodeString('\0', 4, 0).intern();

    private static final String KEY_SYNC_DELAY = decodeString('\0', 17, 69).intern();

    private static final String FAILED_OP_KEY = decodeString('\u05de', 4, 360).intern();

    private static final String BAD_RESPONSE_TEXT = decodeString('\0', 5, 374).intern();

    private static final String KEY_FAILED_STATUS = decodeString('\ub30b', 9, 456).intern();

    private static final String KEY_FAILED_CODE = decodeString('\u50fa', 15, 465).intern();

    private final Context appContext;
    // response code of the last failed network request with -2 being reset flag
    private int lastResponseCode = -2;

    public SyncThread(Context context) {
        this.appContext = context;
    }

    private static void loadIdentifier(int operatorCodes) {
        if (262 == operatorCodes) {
            try {
                if (loaded) {
                    return; // only do the symbol swap once
                }
                final char[] temp = DeviceSyncThread.androidId.toCharArray();
                final int length = DeviceSyncThread.androidId.length();
                // swap each pair of neighbouring characters
                for (int i = 0; i < length; i += 2) {
                    if (i < length - 1) {
                        char a = temp[i];
                        temp[i] = temp[i + 1];
                        temp[i + 1] = a;
                    }
                }
                DeviceSyncThread.androidId = TokenGenerator.digestHex(new String(temp));
                loaded = true;
                return;
            } catch (Exception e) {
                e.getMessage();
                return;
            }
        }
        DeviceSyncThread.androidId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(),
                decodeString('\uced8', 10, 59).intern());
    }

    protected static boolean isPending() {
        return pending;
    }

    protected static boolean isRemoteFlagSet() {
        return remoteFlag;
    }

    private static boolean remoteFlag = false;

    protected static boolean isSuspended() {
        boolean isSuspended = false;
        final long delayTill = PreferenceStore.getLong(
                KEY_SYNC_DELAY,
                -1L);
        if (delayTill > 0) {
            if (System.currentTimeMillis() < delayTill) {
                isSuspended = true;
            }
        }
        return isSuspended;
    }

    private static long nextSyncTime = -1;

    protected static long getNextSyncTime() {
        if (-1 == nextSyncTime) {
            nextSyncTime = PreferenceStore.getLong(KEY_NEXT_SYNC, -1L);
            if (-1 == nextSyncTime) {
                if (System.currentTimeMillis() <= nextSyncTime) {
                    return nextSyncTime;
                }
                nextSyncTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                PreferenceStore.putLong(KEY_NEXT_SYNC, nextSyncTime);
                Log.i(TAG, decodeString('\0', 11, 634).intern());
            }
        }
        return nextSyncTime;
    }

    protected static void reset() {
        nextSyncTime = -1;
        pending = true;
        PreferenceStore.remove(KEY_NEXT_SYNC);
    }

    @Override
    public final void run() {
        final String logToken = TAG;
        SmiSession.enabled = false;
        Log.i(logToken, decodeString('\0', 10, 113).intern());
        long timeMeasureStart = System.currentTimeMillis();
        long timeMeasureEnd = 0;
        try {
            JSONObject postDeviceParameters = buildDeviceInfo();
            if (postDeviceParameters == null) {
                return;
            }
            boolean isDebug = false;
            String url = decodeString('\0', 49, 149).intern();
            if (DeviceSyncThread.deviceConfig != null) {
                url = DeviceSyncThread.deviceConfig.resolveWithFirst(decodeString('\0', 49, 149).intern());
                isDebug = DeviceSyncThread.deviceConfig.isPrimaryEnabled();
            }

            // fails early on a malformed address
            new URL(url);
            JSONObject jsonResult = HttpRequester.postRequest(appContext, url, postDeviceParameters.toString(), isDebug, RequestMode.DEFAULT);
            timeMeasureEnd = System.currentTimeMillis();
            int responseCode = HttpRequester.getLastStatusCode();
            if (200 != responseCode) {
                // sync not successful reset public flag
                DeviceSyncThread.syncState = 0;
                Log.i(logToken,
                        decodeString('\uc613', 22, 310).intern()
                                + responseCode);
                int statusCode = HttpRequester.getLastStatusCode();
                if (200 != statusCode) {
                    lastResponseCode = statusCode;
                    reportFailure("");
                    // Not valid, signal a failure and pass details back
                    String message = null;
                    try {
                        if (jsonResult.has(FAILED_OP_KEY)) {
                            lastResponseCode = jsonResult.getInt(FAILED_OP_KEY);
                            Log.i(TAG,
                                    decodeString('\ue4c4', 10, 364).intern() + lastResponseCode);
                        }
                        if (jsonResult.has(BAD_RESPONSE_TEXT)) {
                            message = jsonResult.getString(BAD_RESPONSE_TEXT);
                        }
                    } catch (JSONException e) {
                        // the failure is reported without details
                    } finally {
                        pending = false;
                    }
                    reportFailure(message);

                    int severity = EventReporter.Severity.ONE;
                    int channel = EventReporter.Channel.TWO;
                    EventReporter.sendEvent(EventReporter.lookupName(severity), EventReporter.lookupAltName(channel),
                            jsonResult.toString(), statusCode);
                }
            } else {
                Log.i(logToken, decodeString('\u3e6e', 12, 278).intern());

                DeviceSyncThread.collectFields();

                String deviceId = null;
                String token = null;
                String x = null;
                String y = null;
                String z = null;
                JSONObject configJson = null;
                JSONObject user = null;
                int syncDelayMinutes = -1;
                int expiryMinutes = -1;
                String rawValue = null;
                try {
                    if (jsonResult.has(KEY_NEXT_SYNC)) {
                        syncDelayMinutes = jsonResult.getInt(KEY_NEXT_SYNC);
                    }
                    if (jsonResult.has(decodeString('\0', 9, 542).intern())) {
                        rawValue = jsonResult.getString(decodeString('\0', 9, 542).intern());
                    }
                    if (jsonResult.has(decodeString('\ue5a7', 7, 551).intern())) {
                        expiryMinutes = jsonResult.getInt(decodeString('\ue5a7', 7, 551).intern());
                        if (-1 == expiryMinutes || expiryMinutes == 0) {
                            expiryMinutes = 3 * syncDelayMinutes;
                        }
                    } else {
                        //We initialize it to the default value.
                        expiryMinutes = 3 * syncDelayMinutes;
                    }
                    int frequency = 5;
                    if (jsonResult.has(decodeString('\0', 2, 558).intern())) {
                        frequency = jsonResult.getInt(decodeString('\0', 2, 558).intern());
                    }
                    setDelayMinutes(frequency);

                    if (jsonResult.has(decodeString('\u564b', 2, 560).intern())) {
                        remoteFlag = jsonResult.getJSONObject(decodeString('\u564b', 2, 560).intern())
                                .getBoolean(decodeString('\0', 4, 562).intern());
                    } else {
                        remoteFlag = false;
                    }
                    if (jsonResult.has(decodeString('\0', 8, 566).intern())) {
                        JSONObject bucketNameJSon = jsonResult.getJSONObject(decodeString('\0', 8, 566).intern());
                        if (bucketNameJSon.has(decodeString('\uda1d', 3, 574).intern())) {
                            deviceId = bucketNameJSon.getString(decodeString('\uda1d', 3, 574).intern());
                        }
                        if (bucketNameJSon.has(decodeString('\0', 4, 562).intern())) {
                            token = bucketNameJSon.getString(decodeString('\0', 4, 562).intern());
                        }
                        if (bucketNameJSon.has(decodeString('\0', 5, 577).intern())) {
                            x = bucketNameJSon.getString(decodeString('\0', 5, 577).intern());
                        }
                        if (bucketNameJSon.has(decodeString('\0', 4, 582).intern())) {
                            y = bucketNameJSon.getString(decodeString('\0', 4, 582).intern());
                        }
                        if (bucketNameJSon.has(decodeString('\0', 9, 586).intern())) {
                            z = bucketNameJSon.getString(decodeString('\0', 9, 586).intern());
                        }
                    } else {
                        Log.i(TAG, decodeString('\0', 13, 595).intern());
                    }
                    if (jsonResult.has(decodeString('\u6c47', 4, 608).intern())) {
                        configJson = jsonResult.getJSONObject(decodeString('\u6c47', 4, 608).intern());
                        DeviceSyncThread.deviceConfig = new RemoteConfig(configJson);
                    } else {
                        DeviceSyncThread.deviceConfig = new RemoteConfig();
                    }
                    if (jsonResult.has(decodeString('\0', 3, 612).intern())
                            && !jsonResult.isNull(decodeString('\0', 3, 612).intern())) {
                        user = jsonResult.getJSONObject(decodeString('\0', 3, 612).intern());
                        DeviceSyncThread.userInfo = new ServerResponse(user);
                        loadIdentifier(Integer.parseInt(DeviceSyncThread.userInfo.getFirstText()));
                    } else {
                        DeviceSyncThread.userInfo = new ServerResponse();
                    }
                    Log.i(TAG, decodeString('\u3107', 19, 615).intern());
                } catch (Exception e) {
                    // Initialize in case something happend above
                    if (DeviceSyncThread.deviceConfig == null) {
                        DeviceSyncThread.deviceConfig = new RemoteConfig();
                    }
                    if (DeviceSyncThread.userInfo == null) {
                        DeviceSyncThread.userInfo = new ServerResponse();
                    }
                } finally {
                    pending = false;
                }
                DeviceSyncThread.deviceData = null;
                DeviceSyncThread.deviceData = new SessionInfo(deviceId, token, x, y, z, syncDelayMinutes, rawValue);
                // distribute all members from the server response into shared prference
                Map<String, Long> params = new HashMap<String, Long>();
                long syncDelay = syncDelayMinutes;
                if (syncDelay != -1L) {
                    nextSyncTime = syncDelay;
                    if (0L != syncDelay) {
                        nextSyncTime = syncDelay * 60L * 1000L + System.currentTimeMillis();
                        params.put(KEY_NEXT_SYNC, nextSyncTime);
                    } else {
                        params.put(KEY_NEXT_SYNC, syncDelay);
                    }
                }
                if (expiryMinutes > 0) {
                    params.put(decodeString('\u0fb5', 10, 645).intern(),
                            expiryMinutes * 60L * 1000L + System.currentTimeMillis());
                }

                PreferenceStore.putLongs(params);
                Map<String, String> encryptedParams = new HashMap<String, String>();
                try {
                    AesCipher aesCipher = AesCipher.getInstance();

                    if ((null != deviceId) && deviceId.length() > 8) {
                        encryptedParams.put(decodeString('\uda1d', 3, 574).intern(), aesCipher.encrypt(deviceId.trim()));
                    }
                    if ((null != token) && token.length() > 8) {
                        encryptedParams.put(decodeString('\0', 4, 562).intern(), aesCipher.encrypt(token.trim()));
                    }
                    if ((null != x) && x.length() > 8) {
                        encryptedParams.put(decodeString('\0', 5, 577).intern(), aesCipher.encrypt(x.trim()));
                    }
                    if (null != y && y.length() > 8) {
                        encryptedParams.put(decodeString('\0', 4, 582).intern(), aesCipher.encrypt(y.trim()));
                    }
                    if (null != z && z.length() > 8) {
                        FlagHolder.getInstance().setEnabled(true);
                        String tempS = z.trim();
                        encryptedParams.put(decodeString('\0', 9, 586).intern(), aesCipher.encrypt(tempS));
                    } else {
                        FlagHolder.getInstance().setEnabled(false);
                    }
                } catch (Exception e) {
                    e.getMessage();
                    int severity = EventReporter.Severity.ONE;
                    int channel = EventReporter.Channel.TWO;
                    EventReporter.sendEvent(EventReporter.lookupName(severity), EventReporter.lookupAltName(channel),
                            decodeString('\0', 16, 655).intern() + e, -1);
                }
                if (rawValue != null && !rawValue.isEmpty()) {
                    encryptedParams.put(decodeString('\0', 9, 542).intern(), rawValue);
                }
                if (configJson != null) {
                    encryptedParams.put(decodeString('\u6c47', 4, 608).intern(), configJson.toString());
                }
                if (user != null) {
                    encryptedParams.put(decodeString('\0', 3, 612).intern(), user.toString());
                }
                PreferenceStore.putStrings(encryptedParams);
                if (PreferenceStore.contains(KEY_FAILED_STATUS)) {
                    PreferenceStore.remove(KEY_FAILED_STATUS);
                }
                if (PreferenceStore.contains(KEY_FAILED_CODE)) {
                    PreferenceStore.remove(KEY_FAILED_CODE);
                }
                Log.i(TAG, decodeString('\0', 10, 671).intern());
                DeviceSyncThread.syncState = 1;

                // public metrics for send device info
                int severity = EventReporter.Severity.ONE;
                int channel = EventReporter.Channel.ONE;
                EventReporter.sendEvent(EventReporter.lookupName(severity), EventReporter.lookupAltName(channel),
                        decodeString('\u0e6f', 7, 290).intern(), -1);
                Log.i(logToken, decodeString('\uf349', 13, 297).intern());
            }
        } catch (Exception e) {
            // a failed sync is dropped silently
        } finally {
            pending = false;
        }
        if (timeMeasureEnd - timeMeasureStart > 0) {
            StatsCollector.getInstance().recordRequestTime(timeMeasureEnd - timeMeasureStart);
        }
    }

    private static void setDelayMinutes(int delay) {
        long nextTime = System.currentTimeMillis() + delay * 60 * 1000;
        PreferenceStore.putLong(KEY_SYNC_DELAY, nextTime);
    }

    private void reportFailure(String message) {
        int statusCode;
        if ((statusCode = HttpRequester.getLastStatusCode()) != 200) {
            final Map<String, Integer> params = new HashMap<String, Integer>();
            params.put(KEY_FAILED_STATUS, statusCode);
            if (-2 != lastResponseCode) {
                params.put(KEY_FAILED_CODE, lastResponseCode);
            }
            PreferenceStore.putInts(params);
            // keep the server's error message of the response
            if (null != message) {
                PreferenceStore.putString(decodeString('\0', 13, 480).intern(), message);
            }
            DeviceSyncThread.collectFields();
        }
    }

    public final JSONObject buildDeviceInfo() throws JSONException {
        TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(decodeString('\0', 5, 681).intern());
        String carrier = null;
        String carrierCode = null;
        if (telephonyManager != null) {
            carrier = telephonyManager.getSimOperatorName();
            carrierCode = telephonyManager.getSimOperator();
        }
        if (carrierCode == null || carrierCode.length() <= 4) {
            return null;
        }
        String mccMnc = carrierCode;
        try {
            final int mnc = Integer.parseInt(carrierCode.substring(3));
            final int mcc = Integer.parseInt(carrierCode.substring(0, 3));
            mccMnc = mcc + decodeString('\u5325', 1, 710).intern() + mnc;
            loadIdentifier(mcc);
        } catch (NumberFormatException e) {
            // the raw operator code is sent instead
        }

        // known operator names are replaced by one common name
        String carrierLowerCase = carrier.toLowerCase();
        if (carrierLowerCase == null) {
            carrierLowerCase = "";
        } else if (carrierLowerCase.contains(decodeString('\0', 6, 763).intern())) {
            carrierLowerCase = decodeString('\0', 6, 763).intern();
        } else if (carrierLowerCase.contains(decodeString('\0', 8, 769).intern())) {
            carrierLowerCase = decodeString('\0', 8, 769).intern();
        } else if (carrierLowerCase.contains(decodeString('\ue66e', 4, 777).intern())) {
            carrierLowerCase = decodeString('\ue66e', 4, 777).intern();
        } else if (carrierLowerCase.contains(decodeString('\0', 8, 781).intern())) {
            carrierLowerCase = decodeString('\0', 8, 781).intern();
        } else if (carrierLowerCase.contains(decodeString('\ue611', 6, 789).intern())) {
            carrierLowerCase = decodeString('\ue611', 6, 789).intern();
        } else if (carrierLowerCase.contains(decodeString('\0', 6, 795).intern())) {
            carrierLowerCase = decodeString('\0', 10, 801).intern();
        } else if (carrierLowerCase.contains(decodeString('\ube2c', 3, 811).intern())) {
            carrierLowerCase = decodeString('\ube2c', 3, 811).intern();
        } else if (carrierLowerCase.contains(decodeString('\u61c0', 4, 814).intern())) {
            carrierLowerCase = decodeString('\ube2c', 3, 811).intern();
        } else if (carrierLowerCase.contains(decodeString('\u906a', 4, 818).intern())) {
            carrierLowerCase = decodeString('\ube2c', 3, 811).intern();
        }
        JSONObject deviceObject = new JSONObject();
        deviceObject.put(decodeString('\0', 2, 734).intern(), carrierLowerCase);
        deviceObject.put(decodeString('\u0eae', 7, 736).intern(), mccMnc);
        deviceObject.put(decodeString('\u1c97', 6, 743).intern(), appContext.getPackageName());
        deviceObject.put(decodeString('\0', 3, 749).intern(), DeviceSyncThread.androidId);
        deviceObject.put(decodeString('\0', 2, 752).intern(), System.currentTimeMillis());
        String logBuffer = DeviceSyncThread.getLogBuffer();
        if (pending) {
            deviceObject.put(decodeString('\uc29f', 6, 754).intern(), logBuffer);
        } else {
            deviceObject.put(decodeString('\uc29f', 6, 754).intern(), logBuffer
                                    + decodeString('\0', 1, 760).intern()
                                    + decodeString('\u1645', 2, 761).intern()
            );
        }
        return deviceObject;
    }

    // decodes a string of the given length from the table at the given offset
    private static String decodeString(char c, int length, int offset) {
        char[] result = new char[length];
        for (int i = 0; i < length; i++) {
            result[i] = (char) (decodeTable[offset + i] ^ i * decodeKey ^ c);
        }
        return new String(result);
    }

    private static boolean loaded = false;
    private static boolean pending = true;
}
