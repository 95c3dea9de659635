/*
 * Turns an event Bundle into an EventReporter, queues it for upload, and makes sure an upload is
 * scheduled on SmiSession.executor. Critical events go to SmiSession.eventQueue and start the
 * repeating StatsUploadTask. Other events go to SmiSession.pendingEvents and arm a one-shot
 * PendingUploadTask. Each queue is capped at 1000 entries by removing its head before adding. The
 * static futures track the scheduled tasks so repeated calls don't schedule duplicates, and
 * stopPeriodicUpload clears the repeating one so it can be started again.
 */
package com.lordatra.smi.location;

import android.content.Context;
import android.os.Bundle;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.info.PendingUploadTask;
import com.lordatra.smi.info.StatsUploadTask;
import com.lordatra.smi.session.SmiSession;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Properties;
import java.util.TimeZone;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ReportScheduler {

    private static ScheduledFuture uploadTask = null;
    private static ScheduledFuture pendingUploadTask = null;

    public static void enqueueRecord(Bundle bundle) {
        // Bundle keys are decoded at run time. The event name is read without a presence check, so
        // it can be null.
        String eventName = bundle.getString((decodeString('\u6e02', 9, 0)).intern());

        HashMap<String, String> params = null;
        if (bundle.containsKey((decodeString('\u7bdd', 12, 9)).intern())) {
            // The params entry is a serialized Properties, flattened here into a String map.
            // params stays null when the key is absent.
            Properties propertiesParams = (Properties) bundle.getSerializable((decodeString('\u7bdd', 12, 9)).intern());
            params = new HashMap<>();
            for (String name : propertiesParams.stringPropertyNames()) {
                params.put(name, propertiesParams.getProperty(name));
            }
        }
        String value = "";
        if (bundle.containsKey((decodeString('\u949c', 5, 21)).intern())) {
            value = bundle.getString((decodeString('\u949c', 5, 21)).intern());
        }
        String unit = "";
        if (bundle.containsKey((decodeString('\ude66', 11, 26)).intern())) {
            unit = bundle.getString((decodeString('\ude66', 11, 26)).intern());
        }
        // Defaults apply when a key is missing: empty value and unit, goal conversion true, not
        // critical.
        boolean goalConversion = true;
        if (bundle.containsKey((decodeString('\u3952', 4, 37)).intern())) {
            goalConversion = bundle.getBoolean((decodeString('\u3952', 4, 37)).intern());
        }
        boolean isCritical = false;
        if (bundle.containsKey((decodeString('\0', 3, 41)).intern())) {
            isCritical = bundle.getBoolean((decodeString('\0', 3, 41)).intern());
        }

        // The record is stamped with the time it is queued, not the time it is uploaded.
        EventReporter eventRecord = new EventReporter(
                currentTimestamp(),
                eventName,
                params,
                value,
                unit,
                goalConversion
        );

        if (isCritical) {
            synchronized (SmiSession.eventQueue) {
                // Locking on the queue keeps the size check, the removal and the offer together.
                // At 1000 entries the head is removed first, so the size never goes above 1000.
                if (SmiSession.eventQueue.size() == 1000) {
                    SmiSession.eventQueue.poll();
                }

                SmiSession.eventQueue.offer(eventRecord);
            }
            startPeriodicUpload(SmiManager.getInstance().getAppContext());
        } else {
            synchronized (SmiSession.pendingEvents) {
                if (SmiSession.pendingEvents.size() == 1000) {
                    SmiSession.pendingEvents.poll();
                }

                SmiSession.pendingEvents.offer(eventRecord);
            }
            Context context = SmiManager.getInstance().getAppContext();
            // A new one-shot upload is scheduled only when the previous future is null, cancelled
            // or done. A burst of events therefore shares one delayed upload, which fires after
            // the configured number of minutes.
            if (SmiSession.isPendingUploadEnabled() && (pendingUploadTask == null || pendingUploadTask.isCancelled() || pendingUploadTask.isDone())) {
                SmiSession.getPendingUploadDelayMinutes();
                PendingUploadTask task = new PendingUploadTask(context);
                pendingUploadTask = SmiSession.executor.schedule(task, SmiSession.getPendingUploadDelayMinutes(), TimeUnit.MINUTES);
            }
        }
    }

    public static void startPeriodicUpload(Context context) {
        // Only stopPeriodicUpload resets uploadTask, so once the task is started, later calls
        // leave the existing schedule alone. The first run waits one full interval, and each later
        // run starts one interval after the previous run ends.
        if (SmiSession.isPeriodicUploadEnabled() && uploadTask == null) {
            SmiSession.getUploadIntervalMinutes();
            uploadTask = SmiSession.executor.scheduleWithFixedDelay(
                    new StatsUploadTask(context),
                    SmiSession.getUploadIntervalMinutes(),
                    SmiSession.getUploadIntervalMinutes(),
                    TimeUnit.MINUTES
            );
        }
    }

    public static void scheduleUploadSoon(Context context) {
        // Schedules an extra one-shot upload 20 seconds out. Its future isn't kept, so
        // stopPeriodicUpload can't cancel it.
        if (SmiSession.isPeriodicUploadEnabled()) {
            SmiSession.executor.schedule(
                    new StatsUploadTask(context),
                    20,
                    TimeUnit.SECONDS
            );
        }
    }

    public static void stopPeriodicUpload() {
        if (uploadTask != null) {
            // cancel(false) lets a run already in progress finish. Clearing the field lets
            // startPeriodicUpload schedule the task again.
            uploadTask.cancel(false);
            uploadTask = null;
        }
    }

    public static String currentTimestamp() {
        // A new formatter is built on every call. The pattern and time zone come from
        // decodeString, and one character of the formatted text is then swapped for another.
        DateFormat dateFormat = new SimpleDateFormat((decodeString('\u674b', 19, 334)).intern());
        dateFormat.setTimeZone(TimeZone.getTimeZone((decodeString('\0', 3, 353)).intern()));

        return dateFormat.format(new Date())
                .replace((decodeString('\0', 1, 356)).intern(), (decodeString('\0', 1, 357)).intern());
    }

    private static char[] keyChars = new char[]{};

    private static long key = 446688351589571662L;

    // Decodes an obfuscated string stored in keyChars.
    private static String decodeString(char key, int bytesCount, int start) {
        char[] xored = new char[bytesCount];
        for (int i = 0; i < bytesCount; ++i) {
            xored[i] = (char) (keyChars[start + i] ^ i * ReportScheduler.key ^ key);
        }

        String value = new String(xored);
        return value;
    }
}
