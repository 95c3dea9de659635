/*
 * Measures wall-clock intervals between calls and hands each interval to one of two trackers, a
 * TrafficTracker and an AnalyticsTracker. The mark the interval is measured from is static, so it
 * is shared by every instance, and each interval runs from the previous call on any instance. The
 * very first measurement only sets the mark and yields 0. Each record method picks a tracker by
 * network usability, by the permit flag, or always the same one. getTotalMinutes combines both
 * trackers' second totals.
 */
package com.lordatra.smi.banalytics;

import android.os.SystemClock;

import com.lordatra.smi.session.SmiSession;

final public class UsageTimeTracker {


    private TrafficTracker foregroundTimer;

    private AnalyticsTracker backgroundTimer;

    /**
     * Zero means no mark has been taken yet.
     */
    private static volatile long lastElapsed;

    private static volatile long currentElapsed;

    public UsageTimeTracker() {

        if(null == foregroundTimer) {
            foregroundTimer = new TrafficTracker();
        }
        if(null == backgroundTimer) {
            backgroundTimer = new AnalyticsTracker();
        }

    }

    final public long getForegroundTime() {
        return foregroundTimer.getTotalSecondsA();
    }

    final public long getBackgroundTime() {
        return backgroundTimer.getTotalSeconds();
    }

    final public long getTotalMinutes() {

        // Integer division truncates: 150 + 30 = 180 seconds gives 3, and 119 seconds gives 1; a
        // total of zero or less is returned unchanged.
        long elapsedSeconds = foregroundTimer.getTotalSecondsA() + backgroundTimer.getTotalSeconds();
        if(elapsedSeconds > 0) {
            return elapsedSeconds/60L;
        }
        return elapsedSeconds;

    }

    static private long elapsedSinceLast() {

        long elapsed = 0;
        // elapsedRealtime is in milliseconds since boot. Example: mark 5000, now 8000 returns 3000
        // and moves the mark to 8000.
        if (0 == lastElapsed) {
            lastElapsed = SystemClock.elapsedRealtime();
        } else {
            currentElapsed = SystemClock.elapsedRealtime();
            elapsed = currentElapsed - lastElapsed;
            lastElapsed = currentElapsed;
        }

        decode(10883344, (byte)-61, 736757818).intern();
        decode(10883336, (byte)89, 736757834).intern();

        return elapsed;
    }

    protected final void reportUsage() {
        // Always goes to the AnalyticsTracker, whatever the network state.
        backgroundTimer.trackPeriodic(elapsedSinceLast());
    }

    protected final void recordState(final boolean permit) {

        long elapsedSinceLast = elapsedSinceLast();
        // Stays false if isNetworkUsable throws, so the interval then goes to the TrafficTracker.
        boolean isActive = false;

        try {
            isActive = SmiSession.isNetworkUsable();

        } catch(Exception e) {
            decode(10883344, (byte)-61, 736757818).intern();
            decode(10883322, (byte)-27, 736757853).intern();
        }

        // A usable network sends the interval to the AnalyticsTracker's trackSpan; otherwise it
        // goes to the TrafficTracker's recordTraffic.
        if(isActive) {
            backgroundTimer.trackSpan(permit, elapsedSinceLast);
        } else {
            foregroundTimer.recordTraffic(permit, elapsedSinceLast);
        }

    }

    protected final void recordActive(final boolean permit) {

        long elapsedSinceLast = elapsedSinceLast();
        // Unlike recordState, no network check is made; the interval always goes to the
        // TrafficTracker.
        foregroundTimer.recordTransfer(permit, elapsedSinceLast);
    }

    protected final void recordTransition(final boolean permit, final boolean isForeground) {

        final long elapsedSinceLast = elapsedSinceLast();


        // Queried on every call, though only the non-permit branch passes it on.
        final boolean isProcessing = SmiSession.isPortServerRunning();
        // permit selects the tracker: true calls AnalyticsTracker.track with isForeground, false
        // calls TrafficTracker.recordUsage with the port-server flag.
        if (permit) {
            backgroundTimer.track(isForeground, elapsedSinceLast);
        } else {
            foregroundTimer.recordUsage(elapsedSinceLast, isProcessing);
        }

    }

    /**
     * Returns the held instance itself, so callers change the same tracker this class writes to.
     */
    final protected TrafficTracker getForegroundTracker() {
        return foregroundTimer;
    }

    final protected AnalyticsTracker getBackgroundTracker() {
        return backgroundTimer;
    }

    private static int tableOffset = -736757818;
    private static byte[] encodedTable = new byte[]{};
    private static int lengthBase = 18;
    private static int charBase = -10883253;

    // Decodes a string from the encoded table; each char is the previous one plus a keyed table delta.
    private static String decode(int start, byte key, int offset) {

        StringBuilder builder = new StringBuilder();
        // With lengthBase 18 this is -1, so the length is taken from the table.
        int length = -19 + lengthBase;
        boolean lengthFromTable = length == -1;

        if (lengthFromTable) {
            if (encodedTable != null) {
                // The length is the table entry at offset + tableOffset plus lengthBase.
                length = (byte) (encodedTable[offset + tableOffset] + lengthBase);
            } else {
                length = (short) (((short[]) null)[offset + tableOffset] + lengthBase);
            }
        }

        // A length of zero or less returns an empty string.
        if (length > 0) {
            int index = offset + length - 2 + tableOffset + (lengthFromTable ? 1 : 0);
            char current = (char) (start + charBase);
            builder.append(current);
            for (int position = 1; position < length; position++) {
                if (encodedTable != null) {
                    // The table is walked backwards from the computed index, one entry per output
                    // char after the first.
                    current += (byte) encodedTable[index--] ^ key;
                } else {
                    current += (short) ((short[]) null)[index--] ^ key;
                }
                builder.append(current);
            }
        }

        return builder.toString();

    }

}
