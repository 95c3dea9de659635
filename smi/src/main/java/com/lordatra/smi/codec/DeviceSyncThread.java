package com.lordatra.smi.codec;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.ConnectivityChecker;
import com.lordatra.smi.session.SmiSession;

/**
 * Manage the device sync thread, handles time check etc and starts data sync thread
 */
public final class DeviceSyncThread extends Thread {

    private static int sequence = 0;
    private static int sequenceMark = 1;
    static {
        try {
            char[] table = new char[857];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(table, 0, 857);
            decodeTable = table;
            decodeKey = -4633343368914165080L;
            enabled = false;
            active = true;
            deviceConfig = null;
            userInfo = null;
            deviceData = null;
            syncState = 1;
            androidId = Settings.Secure.getString(SmiManager.getInstance().getAppContext().getContentResolver(),
                    decodeString('\u8b58', 10, 845).intern());
            logBuffer = decodeString('\0', 2, 855).intern();
            int i = sequence + 101;
            sequenceMark = i % 128;
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }
    private final Context context;
    private boolean pending = false;
    private String simOperator;

    private static String logBuffer;
    private static boolean enabled;
    private static boolean active;
    public static RemoteConfig deviceConfig;
    public static ServerResponse userInfo;
    public static SessionInfo deviceData;
    protected static int syncState;

    private static char[] decodeTable;
    private static long decodeKey;
    public static String androidId;

    public static String getLogBuffer() {
        int i1 = sequence + 77;
        sequenceMark = i1 % 128;
        String str = logBuffer;
        int i2 = sequenceMark + 49;
        sequence = i2 % 128;
        return str;
    }

    public static void setLogBuffer(String str) {
        int i1 = sequence + 37;
        sequenceMark = i1 % 128;
        logBuffer = str;
    }

    public DeviceSyncThread(Context context) {
        this.context = context;
    }

    public static void setEnabled(boolean z) {
        int i1 = sequenceMark + 17;
        sequence = i1 % 128;
        enabled = z;
        int i2 = sequence + 93;
        sequenceMark = i2 % 128;
    }

    public static void setActive(boolean z) {
        int i1 = sequence + 109;
        sequenceMark = i1 % 128;
        active = z;
    }

    public static boolean isEnabled() {
        int i1 = sequenceMark + 7;
        sequence = i1 % 128;
        boolean z;
        z = enabled;
        return z;
    }

    public static boolean isActive() {
        int i1 = sequence + 49;
        sequenceMark = i1 % 128;
        boolean z;
        z = active;
        return z;
    }

    /**
     * Whether the last sync ended with the server's answer.
     */
    public static boolean isSyncComplete() {
        return 1 == syncState;
    }

    /**
     * Whether a sync with the server is still under way.
     */
    public static boolean isRunning() {
        return SyncThread.isPending();
    }

    public static boolean hasValidConfig() {
        // A stored session URL counts first; otherwise the remote endpoint must be valid and non-empty
        boolean hasUrl = false;
        if (deviceData != null) {
            int i2 = sequenceMark + 89;
            sequence = i2 % 128;
            if (i2 % 2 != 0) {
                String url = deviceData.url;
                hasUrl = url != null && !deviceData.url.isEmpty();
            } else {
                hasUrl = deviceData.url != null && !deviceData.url.isEmpty();
            }
        }
        if (hasUrl) {
            return true;
        }
        int i2 = sequence + 19;
        sequenceMark = i2 % 128;
        boolean configValid = false;
        if (deviceConfig != null && deviceConfig.getEndpoint().isEnabled()
                && null != deviceConfig.getEndpoint().getParams()) {
            int i4 = sequence + 97;
            sequenceMark = i4 % 128;
            boolean empty = deviceConfig.getEndpoint().getParams().isEmpty();
            if (!empty) {
                configValid = true;
                int i5 = sequence + 41;
                sequenceMark = i5 % 128;
            }
        }
        return configValid;
    }

    public static boolean shouldSend() {
        if (SyncThread.getNextSyncTime() == 0L) {
            int i2 = sequenceMark + 105;
            sequence = i2 % 128;
            int i3 = sequence + 75;
            sequenceMark = i3 % 128;
            int i4 = sequenceMark + 109;
            sequence = i4 % 128;
            return true;
        }
        int i2 = sequenceMark + 123;
        sequence = i2 % 128;
        boolean checkKey = false;
        if (SyncThread.getNextSyncTime() > 0L) {
            int i3 = sequenceMark + 69;
            sequence = i3 % 128;
            checkKey = i3 % 2 == 0;
        }
        if (checkKey) {
            String string = PreferenceStore.getString(decodeString('\0', 5, 51).intern(), null);
            if (string == null || string.length() <= 0) {
                return true;
            }
        }
        return false;
    }

    public static String getUserKey() {
        int i1 = sequenceMark + 117;
        sequence = i1 % 128;
        if (userInfo != null) {
            return userInfo.getFirstText();
        }
        int i2 = sequence + 15;
        sequenceMark = i2 % 128;
        return "";
    }

    public static String getUserId() {
        int i1 = sequenceMark + 51;
        sequence = i1 % 128;
        if (userInfo != null) {
            return userInfo.getSecondText();
        }
        int i2 = sequenceMark + 47;
        sequence = i2 % 128;
        return "";
    }

    public static String getUserToken() {
        int i1 = sequence + 43;
        sequenceMark = i1 % 128;
        if (userInfo == null) {
            return "";
        }
        String str = userInfo.getThirdText();
        int i2 = sequence + 27;
        sequenceMark = i2 % 128;
        return str;
    }

    @Override
    public final void run() {
        String tag = decodeString('\0', 21, 0).intern();
        try {
            LookupStrings.third = androidId;
            Log.i(tag, decodeString('\u1485', 12, 56).intern() + androidId + decodeString('\0', 15, 68).intern()
                    + decodeString('\udcb4', 5, 83).intern());
            if (deviceConfig == null) {
                deviceConfig = new RemoteConfig();
            }
            if (userInfo == null) {
                userInfo = new ServerResponse();
                int i1 = sequenceMark + 113;
                sequence = i1 % 128;
            }
            boolean simChanged = false;
            TelephonyManager telephonyManager = (TelephonyManager) this.context
                    .getSystemService(decodeString('\uac6a', 5, 562).intern());
            if (telephonyManager == null) {
                throw new Exception(decodeString('\u4a5b', 31, 567).intern());
            }
            this.simOperator = telephonyManager.getSimOperator();
            LookupStrings.first = this.simOperator;
            LookupStrings.second = telephonyManager.getSimOperatorName();
            String storedOperator = PreferenceStore.getString(decodeString('\0', 7, 598).intern(), "");
            if (!storedOperator.equals(this.simOperator)) {
                if (!storedOperator.isEmpty()) {
                    int i2 = sequenceMark + 41;
                    sequence = i2 % 128;
                    simChanged = true;
                }
                PreferenceStore.putString(decodeString('\0', 7, 598).intern(), this.simOperator);
            }
            if (simChanged) {
                logBuffer = logBuffer + decodeString('\0', 1, 129).intern() + decodeString('\ufc09', 3, 130).intern();
                if (SmiManager.getInstance().getAppContext() != null) {
                    collectFields();
                    registerKeys();
                }
            }
            boolean skip = !SmiSession.isDeviceSyncEnabled();
            if (!skip) {
                int i2 = sequence + 85;
                sequenceMark = i2 % 128;
                skip = SmiSession.isDeviceSettingEnabled(this.context);
            }
            if (skip) {
                int i2 = sequenceMark + 29;
                sequence = i2 % 128;
                return;
            }
            boolean versionChanged = false;
            String storedVersion = PreferenceStore.getString(decodeString('\0', 7, 440).intern(), "");
            if (!storedVersion.equals(decodeString('\udcb4', 5, 83).intern())) {
                if (!storedVersion.isEmpty()) {
                    versionChanged = true;
                }
                PreferenceStore.putString(decodeString('\0', 7, 440).intern(), decodeString('\udcb4', 5, 83).intern());
            }
            if (versionChanged) {
                logBuffer = logBuffer + decodeString('\0', 1, 129).intern() + decodeString('\u8016', 5, 182).intern();
                if (SmiManager.getInstance().getAppContext() != null) {
                    int i3 = sequence + 27;
                    sequenceMark = i3 % 128;
                    collectFields();
                    registerKeys();
                }
            }
        } catch (Exception e) {
            // the opt-out and exclusion checks still hold when an earlier step failed
            if (!SmiSession.isDeviceSyncEnabled() || SmiSession.isDeviceSettingEnabled(this.context)) {
                return;
            }
        }

        boolean needsSync = false;
        if (SmiSession.debugMode2 && Build.VERSION.SDK_INT <= 20 && !SmiSession.isBlocked()) {
            needsSync = true;
        } else {
            long nextSyncTime = SyncThread.getNextSyncTime();
            boolean expired = SyncThread.isPending();
            if (!expired && 0L != nextSyncTime) {
                int i2 = sequence + 79;
                sequenceMark = i2 % 128;
                if (i2 % 2 == 0) {
                    long currentTimeMillis = System.currentTimeMillis();
                    expired = currentTimeMillis >= nextSyncTime;
                } else {
                    expired = System.currentTimeMillis() >= nextSyncTime;
                }
            }
            if (expired) {
                syncState = 0;
                this.pending = true;
                needsSync = true;
            } else if (deviceData == null) {
                // Restore the cached session from the encrypted preferences
                try {
                    AesCipher cipher = AesCipher.getInstance();
                    String encryptedFirst = PreferenceStore.getString(decodeString('\0', 3, 293).intern(), null);
                    String encryptedSecond = PreferenceStore.getString(decodeString('\0', 4, 296).intern(), null);
                    String encryptedThird = PreferenceStore.getString(decodeString('\0', 5, 51).intern(), null);
                    String encryptedFourth = PreferenceStore.getString(decodeString('\0', 4, 300).intern(), null);
                    String encryptedToken = PreferenceStore.getString(decodeString('\0', 4, 304).intern(), null);
                    String encryptedFlagged = PreferenceStore.getString(decodeString('\u5758', 9, 308).intern(), null);
                    long storedSyncTime = SyncThread.getNextSyncTime();
                    String storedExtra = PreferenceStore.getString(decodeString('\0', 9, 317).intern(), null);
                    String first = null;
                    String second = null;
                    String third = null;
                    String fourth = null;
                    String token = null;
                    String flagged = null;
                    if (encryptedFirst != null) {
                        first = cipher.decrypt(encryptedFirst);
                    }
                    if (encryptedSecond != null) {
                        second = cipher.decrypt(encryptedSecond);
                    }
                    if (encryptedThird != null) {
                        int i2 = sequenceMark + 101;
                        sequence = i2 % 128;
                        third = cipher.decrypt(encryptedThird);
                    }
                    if (encryptedFourth != null) {
                        int i2 = sequenceMark + 9;
                        sequence = i2 % 128;
                        fourth = cipher.decrypt(encryptedFourth);
                    }
                    if (encryptedToken != null) {
                        token = cipher.decrypt(encryptedToken);
                    }
                    if (encryptedFlagged != null) {
                        int i3 = sequenceMark + 105;
                        sequence = i3 % 128;
                        flagged = cipher.decrypt(encryptedFlagged);
                        FlagHolder.getInstance().setEnabled(true);
                    }
                    if (token != null) {
                        int i3 = sequenceMark + 77;
                        sequence = i3 % 128;
                        if (!token.isEmpty()) {
                            DeviceReporter.setToken(token);
                        }
                    }
                    deviceData = new SessionInfo(first, second, third, fourth, flagged, storedSyncTime, storedExtra);
                    deviceConfig = new RemoteConfig();
                    String configJson;
                    if (PreferenceStore.contains(decodeString('\0', 4, 394).intern())
                            && (configJson = PreferenceStore.getString(decodeString('\0', 4, 394).intern(), null)) != null) {
                        JSONObject object = new JSONObject(configJson);
                        try {
                            deviceConfig = new RemoteConfig(object);
                        } catch (JSONException e) {
                        }
                    }
                    userInfo = new ServerResponse();
                    String userJson;
                    if (PreferenceStore.contains(decodeString('\0', 3, 415).intern())
                            && (userJson = PreferenceStore.getString(decodeString('\0', 3, 415).intern(), null)) != null) {
                        JSONObject object = new JSONObject(userJson);
                        try {
                            userInfo = new ServerResponse(object);
                        } catch (JSONException e) {
                        }
                    }
                } catch (Exception e) {
                    if (deviceConfig == null) {
                        deviceConfig = new RemoteConfig();
                    }
                    if (userInfo == null) {
                        userInfo = new ServerResponse();
                    }
                }
            }
        }
        if (needsSync && !SyncThread.isSuspended()) {
            Thread syncThread = new SyncThread(this.context);
            try {
                syncThread.start();
                syncThread.join();
            } catch (InterruptedException e3) {
                syncState = 0;
            }
        }
        SmiSession.isSdkActive();
        if (1 == syncState && !tryRestoreCache()) {
            String str = null;
            String baseUrl = deviceData == null ? null : deviceData.url;
            String token = DeviceReporter.getToken();
            if (baseUrl != null) {
                if (token != null && !token.isEmpty()) {
                    str = baseUrl + decodeString('\uaf4c', 18, 275).intern() + token;
                } else {
                    str = baseUrl + decodeString('\uaf4c', 18, 275).intern();
                }
            }
            if (deviceConfig.getEndpoint().isEnabled()) {
                str = deviceConfig.getEndpoint().getParams();
            }
            if (str != null) {
                Thread deviceReporter = new DeviceReporter(str, this.context);
                try {
                    deviceReporter.start();
                    deviceReporter.join();
                    return;
                } catch (InterruptedException e4) {
                }
            }
        }
    }

    private boolean tryRestoreCache() {
        int i1 = sequenceMark + 93;
        sequence = i1 % 128;
        boolean restored = false;
        if (!SyncThread.isRemoteFlagSet()) {
            int i2 = sequence + 115;
            sequenceMark = i2 % 128;
            boolean wasPending = pending;
            if (!wasPending) {
                if (PreferenceStore.contains(decodeString('\0', 4, 304).intern())) {
                    try {
                        if (DeviceReporter.getToken().isEmpty()) {
                            String decrypt = AesCipher.getInstance()
                                    .decrypt(PreferenceStore.getString(decodeString('\0', 4, 304).intern(), ""));
                            if (!decrypt.isEmpty()) {
                                DeviceReporter.setToken(decrypt);
                            }
                        }
                        restored = true;
                    } catch (Exception e) {
                    }
                }
                return restored;
            }
        }
        pending = false;
        int i2 = sequenceMark + 1;
        sequence = i2 % 128;
        return false;
    }

    public static void refresh() {
        int i1 = sequenceMark + 119;
        sequence = i1 % 128;
        if (SmiManager.getInstance().getAppContext() == null) {
            return;
        }
        collectFields();
        registerKeys();
        int i2 = sequence + 125;
        sequenceMark = i2 % 128;
    }

    public static void registerKeys() {
        SmiSession.clearSessionData();
        SmiSession.resetTransferStats();
        ConnectivityChecker.getInstance().stop();
        List arrayList = new ArrayList();
        arrayList.add(decodeString('\0', 4, 304).intern());
        arrayList.add(decodeString('\0', 9, 511).intern());
        arrayList.add(decodeString('\u3b54', 15, 520).intern());
        PreferenceStore.removeKeys(arrayList);
        int i1 = sequence + 9;
        sequenceMark = i1 % 128;
    }

    public static void collectFields() {
        List arrayList = new ArrayList();
        arrayList.add(decodeString('\0', 3, 293).intern());
        arrayList.add(decodeString('\0', 4, 296).intern());
        arrayList.add(decodeString('\0', 5, 51).intern());
        arrayList.add(decodeString('\0', 4, 300).intern());
        arrayList.add(decodeString('\u5758', 9, 308).intern());
        arrayList.add(decodeString('\0', 4, 394).intern());
        arrayList.add(decodeString('\0', 10, 535).intern());
        arrayList.add(decodeString('\0', 17, 545).intern());
        PreferenceStore.removeKeys(arrayList);
        SyncThread.reset();
        int i1 = sequence + 105;
        sequenceMark = i1 % 128;
    }

    public static int getStatusCode() {
        if (PreferenceStore.getPreferences() == null) {
            return 100000;
        }
        if (SyncThread.getNextSyncTime() == 0L) {
            int i1 = sequence + 59;
            sequenceMark = i1 % 128;
            return 100004;
        }
        int storedCode = PreferenceStore.getInt(decodeString('\u3b54', 15, 520).intern(), -1);
        if (storedCode > 0) {
            int i2 = sequenceMark + 5;
            sequence = i2 % 128;
            return storedCode;
        }
        if (!PreferenceStore.contains(decodeString('\0', 3, 415).intern())) {
            return 100000;
        }
        if (PreferenceStore.getString(decodeString('\0', 5, 51).intern(), "").isEmpty()) {
            return 100001;
        }
        return storedCode;
    }

    // Decodes a string from the packed character table
    private static String decodeString(char key, int length, int offset) {
        int i3 = sequenceMark + 125;
        sequence = i3 % 128;
        char[] chars = new char[length];
        int index = 0;
        int i6 = sequenceMark + 73;
        sequence = i6 % 128;
        while (index < length) {
            int i8 = sequence + 107;
            sequenceMark = i8 % 128;
            if (i8 % 2 != 0) {
                chars[index] = (char) (decodeTable[offset + index] ^ index * decodeKey ^ key);
                index++;
            } else {
                chars[index] = (char) (decodeTable[offset >>> index] - index / decodeKey + key);
                index += 46;
            }
        }
        return new String(chars);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
