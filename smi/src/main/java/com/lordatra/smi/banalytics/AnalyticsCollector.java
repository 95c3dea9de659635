package com.lordatra.smi.banalytics;

import android.content.Context;
import android.text.TextUtils;

import com.lordatra.smi.Analytics;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiWorker;
import com.lordatra.smi.codec.NetworkConfig;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.location.Coordinates;
import com.lordatra.smi.location.LocationFinder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects analytics data (data usage, session times, counters) and builds reports from it.
 */
public class AnalyticsCollector {

    private TrafficCounter dataUsage = null;
    private UsageTimeTracker sessionTimes = null;
    private PersistentCounter connectionCounter = null;
    private SyncAlarmScheduler alarmScheduler = null;
    private static AnalyticsCollector instance = null;

    public static synchronized AnalyticsCollector getInstance() {
        if (null == instance) {
            synchronized (AnalyticsCollector.class) {
                if (null == instance) {
                    instance = new AnalyticsCollector();
                }
            }
        }
        return instance;
    }

    private AnalyticsCollector() {
        dataUsage = new TrafficCounter();
        sessionTimes = new UsageTimeTracker();
        connectionCounter = new PersistentCounter();
        alarmScheduler = new SyncAlarmScheduler();
    }

    public final UsageTimeTracker getSessionTimes() {
        switchState = (switchNext + INCREMENT_117) % 128;
        switchNext = (switchState + INCREMENT_119) % 128;
        return sessionTimes;
    }

    public final SyncAlarmScheduler getAlarmScheduler() {
        switchState = (switchNext + INCREMENT_47) % 128;
        int switchVar = (switchNext + INCREMENT_47) % 2 != 0 ? 30 : 31;
        switch (switchVar) {
            case 31:
                break;
            default:
        }
        return alarmScheduler;
    }

    public final synchronized void applyNetworkState(final boolean usingWifi, final boolean syncEnabled) {
        switchNext = (switchState + INCREMENT_17) % 128;
        int switchVar = (switchState + INCREMENT_17) % 2 == 0 ? 58 : 41;
        switch (switchVar) {
            case 58:
                TrafficCounter.syncWithFlag(usingWifi, syncEnabled);
                break;
            default:
                TrafficCounter.syncWithFlag(usingWifi, syncEnabled);
                break;
        }
        switchNext = (switchState + INCREMENT_65) % 128;
    }

    private synchronized void recordSession(final boolean usingWifi, final boolean syncEnabled) {
        switchState = (switchNext + INCREMENT_89) % 128;
        sessionTimes.recordTransition(usingWifi, syncEnabled);
        switchState = (switchNext + INCREMENT_13) % 128;
        int switchVar = (switchNext + INCREMENT_13) % 2 != 0 ? 98 : 6;
        switch (switchVar) {
            case 6:
                break;
            default:
        }
    }

    public final synchronized void flushAll() {
        switchState = (switchNext + INCREMENT_27) % 128;
        boolean conditional = (switchNext + INCREMENT_27) % 2 != 0;
        sessionTimes.reportUsage();
        SmiManager.getInstance();
        switchState = (switchNext + INCREMENT_119) % 128;
        conditional = (switchNext + INCREMENT_119) % 2 != 0;
    }

    public final synchronized void updateDataState(final boolean state) {
        switchNext = (switchState + INCREMENT_101) % 128;
        sessionTimes.recordState(state);
        TrafficCounter.sync(state);
        PersistentCounter target = connectionCounter;
        boolean condition = state;
        if (!condition) {
            return;
        }
        switchNext = (switchState + INCREMENT_5) % 128;
        switch ((switchState + INCREMENT_5) % 2 == 0 ? 0 : 1) {
            case 1:
                target.incrementCount();
                break;
            default:
                target.incrementCount();
                break;
        }
    }

    public final synchronized void updateSessions(final boolean active) {
        switchNext = (switchState + INCREMENT_113) % 128;
        sessionTimes.recordActive(active);
        switchNext = (switchState + INCREMENT_29) % 128;
    }

    private synchronized void refreshState() {
        switchState = (switchNext + INCREMENT_61) % 128;
        boolean conditional = (switchNext + INCREMENT_61) % 2 != 0;
        boolean activeFlag = true;
        try {
            switch (conditional ? 1 : 0) {
                case 0:
                    activeFlag = false;
                    activeFlag = SmiSession.isNetworkUsable();
                    break;
                default:
                    activeFlag = SmiSession.isNetworkUsable();
            }
        } catch (Exception exception) {
            // keep the flag's current value
        }
        recordSession(activeFlag, SmiManager.getInstance().isEnabled());
        applyNetworkState(activeFlag, SmiManager.getInstance().isEnabled());
    }

    public final void flushCounters() {
        switchNext = (switchState + INCREMENT_41) % 128;
        boolean conditional = (switchState + INCREMENT_41) % 2 == 0;
        switch (conditional ? 1 : 0) {
            case 1:
                connectionCounter.incrementCount();
                break;
            default:
                connectionCounter.incrementCount();
                break;
        }
    }

    public final Analytics buildAnalytics() {
        refreshState();

        AnalyticsCollector instance = AnalyticsCollector.this;
        Analytics report = new Analytics();
        report.setSdDataUsage(TrafficCounter.getPendingUsage());
        report.setCellularSessionTime(instance.sessionTimes.getForegroundTime());
        report.setWifiSessionTime(instance.sessionTimes.getBackgroundTime());

        switchState = (switchNext + INCREMENT_59) % 128;

        return report;
    }

    private static String getVersionString() {
        String version = "";
        if (null != NetworkConfig.getCountryCode() && !NetworkConfig.getCountryCode().isEmpty()) {
            switchNext = (switchState + INCREMENT_39) % 128;
            if (null != NetworkConfig.getNetworkCode() && !NetworkConfig.getNetworkCode().isEmpty()) {
                version = NetworkConfig.getCountryCode() + decodeString('\ucb95', 1, 33).intern() + NetworkConfig.getNetworkCode();
                return version;
            }
        }

        // Fall back to splitting the code after its first three digits
        String value = LookupStrings.first;
        try {
            int minor = Integer.parseInt(value.substring(3));
            int major = Integer.parseInt(value.substring(0, 3));
            version = major + decodeString('\ucb95', 1, 33).intern() + minor;
        } catch (NumberFormatException nfe) {
            return version;
        }
        switchState = (switchNext + INCREMENT_5) % 128;
        return version;
    }

    public final String buildReportJson() throws JSONException {
        JSONObject aggregate = new JSONObject();
        JSONObject payload = new JSONObject();

        String target = NetworkConfig.getOperatorId();
        if (target == null || target.isEmpty()) {
            target = LookupStrings.second;
        }
        payload.put(decodeString('\u6c37', 2, 57).intern(), target);
        payload.put(decodeString('\ua62d', 6, 59).intern(), getVersionString());

        int bgCount = connectionCounter.getBackgroundCount();
        int fgCount = connectionCounter.getForegroundCount();
        if (bgCount > 0) {
            payload.put(decodeString('\0', 3, 65).intern(), bgCount);
        }
        int fgFlag = fgCount > 0 ? 12 : 28;
        switch (fgFlag) {
            case 28:
                break;
            default:
                switchNext = (switchState + INCREMENT_7) % 128;
                payload.put(decodeString('\0', 3, 68).intern(), fgCount);
        }

        long lastSyncTime = alarmScheduler.getLastSyncTime() / 1000;
        payload.put(decodeString('\0', 2, 71).intern(), lastSyncTime);
        payload.put(decodeString('\0', 10, 73).intern(), System.currentTimeMillis());

        Coordinates location;
        if (SmiSession.isPendingUploadEnabled()) {
            location = LocationFinder.getLastLocation(SmiManager.getInstance().getAppContext());
            if (null != location) {
                payload.put(decodeString('\0', 3, 83).intern(), location.getLatitude());
                payload.put(decodeString('\0', 4, 86).intern(), location.getLongitude());
            }
        }

        UsageTotals background = parseTotals(sessionTimes.getBackgroundTracker().getSessionId());
        UsageTotals foreground = parseTotals(sessionTimes.getForegroundTracker().getPrimaryId());
        UsageTotals highlight = parseTotals(sessionTimes.getForegroundTracker().getPrimaryLabel());

        if (background.getBytes() > 0) {
            payload.put(decodeString('\0', 5, 90).intern(), background.getBytes());
            payload.put(decodeString('\u4e79', 5, 95).intern(), background.getCount());
        }
        if (foreground.getBytes() > 0) {
            switchState = (switchNext + INCREMENT_11) % 128;
            payload.put(decodeString('\u103a', 5, 100).intern(), foreground.getBytes());
            payload.put(decodeString('\0', 5, 105).intern(), foreground.getCount());
        }
        if (highlight.getBytes() > 0) {
            switchState = (switchNext + INCREMENT_21) % 128;
            payload.put(decodeString('\0', 6, 110).intern(), highlight.getBytes());
            payload.put(decodeString('\ua5c0', 6, 116).intern(), highlight.getCount());
        }

        UsageTotals day = parseTotals(sessionTimes.getBackgroundTracker().getSessionToken());
        UsageTotals week = parseTotals(sessionTimes.getForegroundTracker().getSecondaryId());
        UsageTotals month = parseTotals(sessionTimes.getForegroundTracker().getSecondaryLabel());

        if (day.getBytes() > 0) {
            payload.put(decodeString('\u35d4', 5, 122).intern(), day.getBytes());
            payload.put(decodeString('\0', 5, 127).intern(), day.getCount());
        }

        if (week.getBytes() > 0) {
            payload.put(decodeString('\0', 5, 132).intern(), week.getBytes());
            payload.put(decodeString('\u9aa2', 5, 137).intern(), week.getCount());
        }

        if (month.getBytes() > 0) {
            payload.put(decodeString('\0', 6, 142).intern(), month.getBytes());
            payload.put(decodeString('\uffa6', 6, 148).intern(), month.getCount());
        }

        int count = sessionTimes.getBackgroundTracker().getSessionCount();
        if (count > 0) {
            switchState = (switchNext + INCREMENT_5) % 128;
            payload.put(decodeString('\ufa52', 3, 154).intern(), count);
        }

        count = sessionTimes.getForegroundTracker().getSampleCount();
        if (count > 0) {
            payload.put(decodeString('\0', 3, 157).intern(), count);
        }

        count = sessionTimes.getForegroundTracker().getSessionCount();
        if (count > 0) {
            payload.put(decodeString('\0', 4, 160).intern(), count);
        }

        JSONObject backgroundJson = sessionTimes.getBackgroundTracker().getSessionJson();
        JSONObject foregroundJson = sessionTimes.getForegroundTracker().getPrimaryJson();
        JSONObject foregroundSessions = sessionTimes.getForegroundTracker().getSecondaryJson();

        if (null != backgroundJson) {
            payload.put(decodeString('\u115e', 3, 164).intern(), backgroundJson);
        }
        if (null != foregroundJson) {
            payload.put(decodeString('\0', 3, 167).intern(), foregroundJson);
        }
        if (null != foregroundSessions) {
            payload.put(decodeString('\0', 4, 170).intern(), foregroundSessions);
        }

        aggregate.put(decodeString('\0', 2, 174).intern(), payload);
        return aggregate.toString();
    }

    protected final void clearCounters() {
        switchNext = (switchState + INCREMENT_15) % 128;
        boolean conditional = (switchState + INCREMENT_15) % 2 == 0;
        switch (conditional ? 36 : 33) {
            case 36:
                connectionCounter.reset();
                sessionTimes.getForegroundTracker().reset();
                sessionTimes.getBackgroundTracker().reset();
                break;
            default:
                connectionCounter.reset();
                sessionTimes.getForegroundTracker().reset();
                sessionTimes.getBackgroundTracker().reset();
                break;
        }
        switchState = (switchNext + INCREMENT_79) % 128;
    }

    private UsageTotals parseTotals(final String data) {
        switchNext = (switchState + INCREMENT_89) % 128;
        long totalBytes = 0;
        int count = 0;
        switch (null != data ? 58 : 28) {
            case 28:
                break;
            default:
                switchState = (switchNext + INCREMENT_3) % 128;
                if (!data.isEmpty()) {
                    // Drop the trailing separator, then sum the separated values
                    StringBuilder workBuffer = new StringBuilder(data);
                    workBuffer.deleteCharAt(workBuffer.lastIndexOf(decodeString('\0', 1, 213).intern()));
                    String[] chunks = TextUtils.split(workBuffer.toString(), decodeString('\0', 1, 213).intern());
                    int length = chunks.length;
                    int index = 0;
                    while (index < length) {
                        switchNext = (switchState + INCREMENT_57) % 128;
                        totalBytes += Long.valueOf(chunks[index]).longValue();
                        count++;
                        index++;
                    }
                }
        }
        UsageTotals totals = new UsageTotals(totalBytes, count);
        return totals;
    }

    /**
     * Sum and number of the values parsed from a separated list.
     */
    final class UsageTotals {
        private long bytes;
        private int count;

        private AnalyticsCollector outer;
        public UsageTotals(long total, int entries) {
            outer = AnalyticsCollector.this;

            bytes = total;
            count = entries;
        }

        public final long getBytes() {
            return bytes;
        }
        public final int getCount() {
            return count;
        }
    }

    public final void enableIfAllowed() {
        switchNext = (switchState + INCREMENT_89) % 128;
        boolean conditional = (switchState + INCREMENT_89) % 2 == 0;
        Context context;
        if (conditional) {
            context = SmiManager.getInstance().getAppContext();
            try {
                boolean enabled = alarmScheduler.isEnabled();
                if (!enabled) {
                    return;
                }
            } catch (Exception exception) {
                return;
            }
        } else {
            context = SmiManager.getInstance().getAppContext();
            try {
                switch (alarmScheduler.isEnabled() ? 80 : 22) {
                    case 22:
                        return;
                    default:
                        break;
                }
            } catch (Exception exception) {
                return;
            }
        }
        boolean proceed;
        try {
            proceed = SmiSession.isMobileConnected(context);
        } catch (Exception exception) {
            return;
        }
        if (!proceed) {
            return;
        }
        switchNext = (switchState + INCREMENT_95) % 128;
        try {
            SmiWorker.getInstance().setBackgroundMode(true);
        } catch (Exception exception) {
            // ignored
        }
    }

    protected static boolean isWithinDay(final long interval) {
        switchState = (switchNext + INCREMENT_23) % 128;
        boolean result = true;
        switch (interval > 86400 ? 37 : 87) {
            case 87:
                break;
            default:
                result = false;
                break;
        }
        switchState = (switchNext + INCREMENT_75) % 128;
        return result;
    }

    /**
     * Decodes an obfuscated string from the encoded character table.
     */
    private static String decodeString(char key, int length, int offset) {
        switchState = (switchNext + INCREMENT_91) % 128;
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (int) (encodedChars[offset + index] ^ index * xorKey ^ key);
        }
        String result = new String(chars);
        switchState = (switchNext + INCREMENT_83) % 128;
        switch ((switchNext + INCREMENT_83) % 2 != 0 ? 21 : 56) {
            case 56:
                return result;
            default: {
                int nullLength = ((Object[]) null).length;
                return result;
            }
        }
    }

    private static char[] encodedChars;
    private static final int INCREMENT_61 = 61;
    private static int switchState = 0;
    private static final int INCREMENT_17 = 17;
    private static int switchNext = 1;
    private static final int INCREMENT_65 = 65;
    private static final int INCREMENT_89 = 89;
    private static final int INCREMENT_13 = 13;
    private static final int INCREMENT_117 = 117;
    private static final int INCREMENT_119 = 119;
    private static final int INCREMENT_27 = 27;
    private static final int INCREMENT_41 = 41;
    private static final int INCREMENT_5 = 5;
    private static final int INCREMENT_29 = 29;
    private static final int INCREMENT_113 = 113;
    private static final int INCREMENT_59 = 59;
    private static final int INCREMENT_47 = 47;
    private static final int INCREMENT_15 = 15;
    private static final int INCREMENT_79 = 79;
    private static final int INCREMENT_101 = 101;
    private static final int INCREMENT_57 = 57;
    private static final int INCREMENT_23 = 23;
    private static final int INCREMENT_39 = 39;
    private static final int INCREMENT_3 = 3;
    private static final int INCREMENT_21 = 21;
    private static final int INCREMENT_7 = 7;
    private static final int INCREMENT_9 = 9;
    private static final int INCREMENT_11 = 11;
    private static final int INCREMENT_75 = 75;
    private static final int INCREMENT_83 = 83;
    private static final int INCREMENT_91 = 91;
    private static final int INCREMENT_95 = 95;
    private static long xorKey = -2791755313015531821L;

    static {
        encodedChars = new char[]{};
        instance = null;
        switchNext = (switchState + INCREMENT_9) % 128;
    }
}
