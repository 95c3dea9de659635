package com.lordatra.smi.codec;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.lordatra.smi.banalytics.StatsCollector;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.location.PreferenceStore;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceReporter extends Thread
{
    // -2 while no result code has been taken from the response
    private int resultCode = -2;
    private final Context context;
    private String url;
    private static String token = "";

    public DeviceReporter(final String url, final Context context) {
        super();
        this.url = new String(url);
        if (DeviceSyncThread.deviceConfig != null) {
            if (DeviceSyncThread.deviceConfig.getEndpoint().isEnabled()) {
                this.url = DeviceSyncThread.deviceConfig.getEndpoint().getParams();
            }
            else {
                this.url = RemoteConfig.toPlainUrl(url);
            }
        }
        this.context = context;
    }
    
    /**
     * Reports the device on a thread of its own, to the endpoint of the device configuration.
     */
    public static void reportDevice(final Context context) {
        new DeviceReporter("", context).start();
    }

    public static synchronized String getToken() {
        return token;
    }
    
    protected static synchronized void setToken(final String token) {
        DeviceReporter.token = token;
    }

    @Override
    public final void run() {
        final String tag = decodeString('\0', 17, 0).intern();
        final long startTime = System.currentTimeMillis();
        long endTime = 0L;
        Log.i(tag, decodeString('\ua550', 12, 17).intern());
        try {
            boolean secondaryEnabled = false;
            boolean useGet = false;
            final int mode = RemoteConfig.Mode.MODE_PRIMARY;
            if (DeviceSyncThread.deviceConfig != null) {
                secondaryEnabled = DeviceSyncThread.deviceConfig.isSecondaryEnabled();
                final String thirdText = DeviceSyncThread.deviceConfig.getEndpoint().getParams();
                if (DeviceSyncThread.deviceConfig.getEndpoint().isEnabled() && thirdText != null && !thirdText.isEmpty()) {
                    useGet = true;
                }
            }
            final JSONObject jsonObject = new JSONObject();
            jsonObject.put(decodeString('\u7f59', 4, 29).intern(), Build.MANUFACTURER);
            jsonObject.put(decodeString('\0', 5, 33).intern(), Build.MODEL);
            jsonObject.put(decodeString('\u4c05', 2, 38).intern(), System.currentTimeMillis());
            jsonObject.put(decodeString('\uc31a', 6, 40).intern(), DeviceSyncThread.getLogBuffer());
            jsonObject.put(decodeString('\u4155', 3, 46).intern(), DeviceSyncThread.androidId);
            jsonObject.put(decodeString('\u656a', 5, 49).intern(), this.context.getPackageName());
            final JSONObject postRequest;
            if (useGet) {
                postRequest = HttpRequester.getRequest(this.context, this.url, secondaryEnabled);
            }
            else {
                postRequest = HttpRequester.postRequest(this.context, this.url, jsonObject.toString(), secondaryEnabled, RequestMode.POST);
            }
            endTime = System.currentTimeMillis();
            if (HttpRequester.getLastStatusCode() == 200) {
                Log.i(tag, decodeString('\uc547', 14, 91).intern());
                DeviceSyncThread.syncState = 1;
                try {
                    if (postRequest.has(decodeString('\0', 4, 156).intern())) {
                        DeviceReporter.token = postRequest.getString(decodeString('\0', 4, 156).intern());
                    }
                }
                catch (Exception ex) {
                    ex.getMessage();
                    EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.TWO), EventReporter.lookupAltName(EventReporter.Channel.THREE), ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(), -1);
                }
                // Persist the token encrypted; failures here are ignored
                try {
                    final AesCipher cipher = AesCipher.getInstance();
                    if (DeviceReporter.token != null) {
                        PreferenceStore.putString(decodeString('\0', 4, 156).intern(), cipher.encrypt(DeviceReporter.token));
                    }
                }
                catch (Exception ex) {
                    ex.getMessage();
                }
                if (PreferenceStore.contains(decodeString('\u5963', 9, 180).intern())) {
                    PreferenceStore.remove(decodeString('\u5963', 9, 180).intern());
                }
                if (PreferenceStore.contains(decodeString('\0', 15, 189).intern())) {
                    PreferenceStore.remove(decodeString('\0', 15, 189).intern());
                }
                Log.i(decodeString('\0', 17, 0).intern(), decodeString('\ua9f9', 12, 204).intern());
                EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.TWO), EventReporter.lookupAltName(EventReporter.Channel.ONE), decodeString('\0', 7, 105).intern(), -1);
                Log.i(tag, decodeString('\0', 15, 112).intern());
            }
            else {
                Log.i(tag, decodeString('\ucd75', 11, 127).intern());
                DeviceSyncThread.syncState = 0;
                String message = null;
                try {
                    if (postRequest.has(decodeString('\u357e', 4, 216).intern())) {
                        this.resultCode = postRequest.getInt(decodeString('\u357e', 4, 216).intern());
                        Log.i(decodeString('\0', 17, 0).intern(), decodeString('\uec46', 12, 220).intern() + this.resultCode);
                    }
                    else if (HttpRequester.getLastStatusCode() != 200) {
                        this.resultCode = HttpRequester.getLastStatusCode();
                    }
                    if (postRequest.has(decodeString('\0', 13, 232).intern())) {
                        message = postRequest.getString(decodeString('\0', 13, 232).intern());
                    }
                }
                catch (JSONException ex) {
                    ex.getMessage();
                }
                final int statusCode = HttpRequester.getLastStatusCode();
                if (statusCode != 200) {
                    final Map<String, Object> hashMap = new HashMap<>();
                    hashMap.put(decodeString('\u5963', 9, 180).intern(), statusCode);
                    if (this.resultCode != -2) {
                        hashMap.put(decodeString('\0', 15, 189).intern(), this.resultCode);
                    }
                    if (message != null) {
                        hashMap.put(decodeString('\0', 13, 232).intern(), message);
                    }
                    PreferenceStore.putAll(hashMap);
                    PreferenceStore.remove(decodeString('\0', 4, 156).intern());
                }
                EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.TWO), EventReporter.lookupAltName(EventReporter.Channel.TWO), postRequest.toString(), HttpRequester.getLastStatusCode());
            }
        }
        catch (Exception ex) {
            EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.TWO), EventReporter.lookupAltName(EventReporter.Channel.THREE), ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName(), -1);
        }
        if (endTime - startTime > 0L) {
            StatsCollector.getInstance().recordGaugeB(endTime - startTime);
        }
    }
    
    // Decodes an obfuscated string stored in encodedChars
    private static String decodeString(final char c, final int n, final int n2) {
        final char[] array = new char[n];
        for (int index = 0; index < n; index++) {
            array[index] = (char) (int) (encodedChars[n2 + index] ^ index * xorKey ^ c);
        }
        return new String(array);
    }

    private static long xorKey;

    private static char[] encodedChars;

    static {
        encodedChars = new char[]{};
        xorKey = -5549864812268465177L;
    }
}
