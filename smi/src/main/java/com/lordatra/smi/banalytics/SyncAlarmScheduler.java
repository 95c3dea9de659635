/*
 * Keeps analytics uploads on a fixed interval. It holds the next run time (elapsed-realtime
 * milliseconds), the last sync time (wall-clock milliseconds) and a flag for a stored unsent
 * report, and saves them to PreferenceStore. uploadIfDue posts the collected report once the run
 * time has passed. A failed report is stored for sendStoredData to retry. Every path through the
 * constructor, rescheduleNext and uploadIfDue ends in scheduleAlarm, which replaces the single
 * broadcast alarm with one at the current nextRunTime.
 */
package com.lordatra.smi.banalytics;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.http.HttpRequester;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.codec.DeviceSyncThread;

/**
 * Schedules the periodic analytics upload with AlarmManager and keeps the
 * upload state (pending report, next run time, last sync time) in preferences.
 */
public final class SyncAlarmScheduler {

    // Encoded string table and key used by decode().
    private static char[] encodedChars;
    private static long decodeKey;

    // Control-flow counters; their parity selects between branches.
    private static int flowIndex = 0;
    private static int flowSeed = 1;

    static {
        encodedChars = new char[]{};
        decodeKey = -4320306299495838260L;
    }

    /**
     * Compared against SystemClock.elapsedRealtime(), not wall-clock time; a value of zero or
     * below means uploadIfDue never treats the upload as due.
     */
    private long nextRunTime;
    private long lastSyncTime;
    /**
     * Set true when handleResponse stores a report and false once sendStoredData gets a 200 for
     * it.
     */
    private boolean enabled;
    /**
     * Fetched lazily on the first scheduleAlarm call and reused afterwards.
     */
    private AlarmManager alarmManager;

    public SyncAlarmScheduler() {
        // One interval from now, used only when nothing is stored; for example, 15 minutes gives
        // 15 * 60 * 1000 = 900000 ms past the current elapsed time.
        long defaultNext = SystemClock.elapsedRealtime() +
                SmiSession.getUploadIntervalMinutes() * 60 * 1000;
        enabled = PreferenceStore.getBoolean(decode('\0', 20, 50).intern(), false);
        nextRunTime = PreferenceStore.getLong(decode('\0', 18, 70).intern(), defaultNext);
        lastSyncTime = PreferenceStore.getLong(decode('\0', 22, 88).intern(), System.currentTimeMillis());
        // Scheduling here needs SmiManager's application context to be available during
        // construction.
        scheduleAlarm();
    }

    public final void rescheduleNext() {
        int step = flowSeed + 13;
        flowIndex = step % 128;
        // Restarts the interval from now regardless of the previous run time, saves it, then
        // re-arms the alarm.
        nextRunTime = SystemClock.elapsedRealtime() +
                SmiSession.getUploadIntervalMinutes() * 60 * 1000;
        PreferenceStore.putLong(decode('\0', 18, 70).intern(), nextRunTime);
        scheduleAlarm();
        step = flowSeed + 11;
        flowIndex = step % 128;
        if (step % 2 == 0) {
            return;
        }
    }

    protected final synchronized boolean isEnabled() {
        int step = flowSeed + 41;
        flowIndex = step % 128;
        boolean result = enabled;
        step = flowSeed + 99;
        flowIndex = step % 128;
        return result;
    }

    public final synchronized void uploadIfDue() {
        // Strictly after the stored time, so a call at exactly nextRunTime waits for the next
        // alarm.
        boolean due = nextRunTime > 0 && SystemClock.elapsedRealtime() > nextRunTime;
        if (!due) return;

        String requestBody = null;
        try {
            String id = SmiSession.getDeviceId();
            // With no device id the counters are discarded rather than kept; the throw reaches the
            // catch with requestBody still null, so nothing is stored.
            if (id.isEmpty()) {
                AnalyticsCollector.getInstance().clearCounters();
                nextRunTime = SystemClock.elapsedRealtime() +
                        SmiSession.getUploadIntervalMinutes() * 60 * 1000;
                PreferenceStore.putLong(decode('\0', 18, 70).intern(), nextRunTime);
                throw new Exception(decode('\0', 36, 203).intern());
            }

            boolean deviceActive = false;
            if (DeviceSyncThread.deviceConfig != null) {
                int step = flowSeed + 23;
                flowIndex = step % 128;
                deviceActive = DeviceSyncThread.deviceConfig.isQuaternaryEnabled();
            }

            requestBody = AnalyticsCollector.getInstance().buildReportJson();
            if (requestBody == null || requestBody.isEmpty()) {
                // The next run is pushed back before the throw; handleResponse then ignores the
                // null or empty body.
                updateNextRunTime();
                throw new Exception(decode('\0', 42, 258).intern());
            }

            HttpRequester.postRequest(
                    SmiManager.getInstance().getAppContext(), id, requestBody, deviceActive,
                    RequestMode.ANALYTICS);

            // Any status other than 200 counts as a failure, and the body goes to handleResponse
            // to be kept for sendStoredData.
            boolean failed = HttpRequester.getLastStatusCode() != 200;
            if (failed) {
                // Keep the report so it can be sent later.
                handleResponse(requestBody);
            } else {
                int step = flowIndex + 53;
                flowSeed = step % 128;
                AnalyticsCollector.getInstance().clearCounters();
                updateNextRunTime();
                step = flowSeed + 31;
                flowIndex = step % 128;
            }

            // Recorded after the post whether or not it returned 200; only an exception skips it.
            // The session clock offset is subtracted from the device time.
            lastSyncTime = System.currentTimeMillis() - SmiSession.getClockOffset();
            PreferenceStore.putLong(decode('\0', 22, 88).intern(), lastSyncTime);

        } catch (Exception e) {
            // Also covers exceptions from postRequest itself, in which case the built body is
            // stored.
            handleResponse(requestBody);
        } finally {
            // Runs on every path, including the early throws, so an alarm is always re-armed after
            // a due check.
            scheduleAlarm();
        }
    }

    public final synchronized void sendStoredData() throws Exception {
        int step = flowIndex + 35;
        flowSeed = step % 128;
        String pendingReport;
        pendingReport = PreferenceStore.getString(decode('\0', 20, 50).intern(), null);
        // A missing report ends the call; an empty one falls through and also does nothing.
        switch ((pendingReport != null ? 1 : 0)) {
            case 0:
                return;
        }

        if (!pendingReport.isEmpty()) {
            step = flowIndex + 93;
            flowSeed = step % 128;
            String id = SmiSession.getDeviceId();
            boolean empty = id.isEmpty();
            if (empty) {
                AnalyticsCollector.getInstance().clearCounters();
                // Unlike uploadIfDue, this exception is not caught here and reaches the caller;
                // the stored report stays in place.
                throw new Exception(decode('\0', 36, 203).intern());
            }

            boolean deviceActive = false;
            if (DeviceSyncThread.deviceConfig != null) {
                step = flowSeed + 13;
                flowIndex = step % 128;
                deviceActive = DeviceSyncThread.deviceConfig.isQuaternaryEnabled();
            }

            HttpRequester.postRequest(
                    SmiManager.getInstance().getAppContext(), id, pendingReport, deviceActive,
                    RequestMode.ANALYTICS);

            // On any other status the stored report and flag are left unchanged so a later call
            // can retry.
            boolean sent = HttpRequester.getLastStatusCode() == 200;
            if (sent) {
                step = flowSeed + 107;
                flowIndex = step % 128;
                PreferenceStore.remove(decode('\0', 20, 50).intern());
                enabled = false;
            }
        }
    }

    private void scheduleAlarm() {
        long interval;
        long next;
        int step = flowSeed + 33;
        flowIndex = step % 128;
        interval = SmiSession.getUploadIntervalMinutes() * 60 * 1000;
        next = SystemClock.elapsedRealtime() + interval;
        // Pull back a run time that lies too far in the future.
        if (nextRunTime > next) {
            step = flowSeed + 43;
            flowIndex = step % 128;
            // Only a run time more than two intervals ahead is moved. With a 900000 ms interval
            // and elapsed time 1000000, next is 1900000: a stored 3000000 exceeds next by 1100000
            // and is clamped, while 2500000 exceeds it by only 600000 and is kept.
            if (nextRunTime - next > interval) {
                step = flowIndex + 101;
                flowSeed = step % 128;
                nextRunTime = next;
            }
        }

        Context context = SmiManager.getInstance().getAppContext();

        switch (alarmManager == null ? 40 : 24) {
            case 24:
                break;
            default:
                alarmManager = (AlarmManager) context.getSystemService(decode('\0', 5, 0).intern());
                break;
        }

        // Request code 0 and the same action each time identify one PendingIntent, so cancel
        // followed by set replaces the earlier alarm instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(
                context, 0, new Intent(decode('\ue321', 16, 34).intern()),
                PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManager.cancel(pi);
        // ELAPSED_REALTIME matches the clock nextRunTime is kept in and does not wake a sleeping
        // device.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, nextRunTime, pi);
    }

    /** Stores a report that could not be sent and restarts the interval. */
    private void handleResponse(String requestBody) {
        int step = flowSeed + 75;
        flowIndex = step % 128;
        // Null or empty bodies are ignored. Otherwise the report is saved, counters are cleared so
        // the data is not sent twice, and the interval restarts.
        if (requestBody != null && requestBody.length() > 0) {
            step = flowIndex + 1;
            flowSeed = step % 128;
            PreferenceStore.putString(decode('\0', 20, 50).intern(), requestBody);
            enabled = true;
            AnalyticsCollector.getInstance().clearCounters();
            updateNextRunTime();
        }
        step = flowIndex + 91;
        flowSeed = step % 128;
    }

    private void updateNextRunTime() {
        int step = flowSeed + 21;
        flowIndex = step % 128;
        // Shared by the success, failure and empty-report paths, so each of them waits a full
        // interval before the next due check.
        nextRunTime = SystemClock.elapsedRealtime() +
                SmiSession.getUploadIntervalMinutes() * 60 * 1000;
        PreferenceStore.putLong(decode('\0', 18, 70).intern(), nextRunTime);
    }

    protected final long getLastSyncTime() {
        int step = flowSeed + 121;
        flowIndex = step % 128;
        long result = lastSyncTime;
        return result;
    }

    /** Decodes a string from the encoded character table. */
    private static String decode(char key, int length, int offset) {
        int step = flowIndex + 77;
        flowSeed = step % 128;
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            step = flowSeed + 53;
            flowIndex = step % 128;
            // Each output character is the table character at offset + i, XORed with i times
            // decodeKey and with key, then cut to 16 bits. Callers intern the result.
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ key);
            step = flowIndex + 99;
            flowSeed = step % 128;
        }
        String result = new String(chars);
        step = flowSeed + 123;
        flowIndex = step % 128;
        return result;
    }
}
