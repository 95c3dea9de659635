package com.lordatra.smi.banalytics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.FlagHolder;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maintains running totals and buffers for SMI traffic telemetry.
 *
 * Exposes helpers for reporters to collect the data, and persists counters via
 * {@link PreferenceStore}.
 */
public final class TrafficTracker {

    private volatile long totalSecondsA;
    private volatile long totalSecondsB;

    private volatile int sessionCount = 0;
    private volatile int sampleCount = 0;

    private ReportBuffer primaryCounter;
    private ReportBuffer secondaryCounter;

    /**
     * Restores persisted counters and initializes buffer state.
     */
    public TrafficTracker() {
        if (0L == totalSecondsA && PreferenceStore.contains(decodeString('\u2333', 32, 0).intern())) {
            totalSecondsA = PreferenceStore.getLong(decodeString('\u2333', 32, 0).intern(), 0L);
        }
        if (0L == totalSecondsB && PreferenceStore.contains(decodeString('\0', 32, 32).intern())) {
            totalSecondsB = PreferenceStore.getLong(decodeString('\0', 32, 32).intern(), 0L);
        }
        if (this.sessionCount == 0 && PreferenceStore.contains(decodeString('\u402e', 42, 64).intern())) {
            this.sessionCount = PreferenceStore.getInt(decodeString('\u402e', 42, 64).intern(), 0);
        }
        if (this.sampleCount == 0 && PreferenceStore.contains(decodeString('\0', 43, 106).intern())) {
            this.sampleCount = PreferenceStore.getInt(decodeString('\0', 43, 106).intern(), 0);
        }

        if (this.primaryCounter == null) {
            String primaryValue = null;
            String secondaryValue = null;
            String tertiaryValue = null;
            if (PreferenceStore.contains(decodeString('\ub1be', 28, 149).intern())) {
                primaryValue = PreferenceStore.getString(decodeString('\ub1be', 28, 149).intern(), null);
            }
            if (PreferenceStore.contains(decodeString('\u21c6', 28, 177).intern())) {
                secondaryValue = PreferenceStore.getString(decodeString('\u21c6', 28, 177).intern(), null);
            }
            if (PreferenceStore.contains(decodeString('\0', 25, 205).intern())) {
                tertiaryValue = PreferenceStore.getString(decodeString('\0', 25, 205).intern(), null);
            }
            this.primaryCounter = new ReportBuffer(primaryValue, secondaryValue, tertiaryValue);
        }

        if (this.secondaryCounter == null) {
            String primaryValue = null;
            String secondaryValue = null;
            String tertiaryValue = null;
            if (PreferenceStore.contains(decodeString('\0', 29, 294).intern())) {
                primaryValue = PreferenceStore.getString(decodeString('\0', 29, 294).intern(), null);
            }
            if (PreferenceStore.contains(decodeString('\ubd38', 29, 323).intern())) {
                secondaryValue = PreferenceStore.getString(decodeString('\ubd38', 29, 323).intern(), null);
            }
            if (PreferenceStore.contains(decodeString('\uf8b8', 26, 352).intern())) {
                tertiaryValue = PreferenceStore.getString(decodeString('\uf8b8', 26, 352).intern(), null);
            }
            this.secondaryCounter = new ReportBuffer(primaryValue, secondaryValue, tertiaryValue);
        }
    }

    /**
     * Clears stored counters and buffers.
     */
    protected final void reset() {
        if (FlagHolder.getInstance().isEnabled()) {
            List<String> keysToRemove = new ArrayList<String>();
            keysToRemove.add(decodeString('\ub1be', 28, 149).intern());
            keysToRemove.add(decodeString('\u21c6', 28, 177).intern());
            keysToRemove.add(decodeString('\0', 29, 294).intern());
            keysToRemove.add(decodeString('\ubd38', 29, 323).intern());
            keysToRemove.add(decodeString('\0', 25, 205).intern());
            keysToRemove.add(decodeString('\uf8b8', 26, 352).intern());
            keysToRemove.add(decodeString('\u402e', 42, 64).intern());
            keysToRemove.add(decodeString('\0', 43, 106).intern());
            PreferenceStore.removeKeys(keysToRemove);

            primaryCounter = new ReportBuffer();
            secondaryCounter = new ReportBuffer();
            sampleCount = 0;
            sessionCount = 0;
        }
    }

    /**
     * Routes an elapsed time, in whole seconds, to the matching counter.
     */
    protected final void recordUsage(long elapsedMillis, boolean fullyConsumed) {
        if (elapsedMillis <= 0) {
            return;
        }
        int seconds = (int) (elapsedMillis / 1000L);
        if (fullyConsumed) {
            if (SmiManager.getInstance().isEnabled()) {
                if (seconds < SmiSession.nextSequence()) {
                    if (FlagHolder.getInstance().isEnabled()) {
                        if (SmiSession.isPortServerRunning()) {
                            bumpSessionCount();
                        } else {
                            bumpSampleCount();
                        }
                    }
                } else {
                    addSecondsA(seconds);
                }
            } else {
                addSecondsB(seconds);
            }
        } else {
            if (SmiManager.getInstance().isEnabled()) {
                if (seconds < SmiSession.nextSequence()) {
                    if (FlagHolder.getInstance().isEnabled()) {
                        if (SmiSession.isPortServerRunning()) {
                            bumpSessionCount();
                        } else {
                            bumpSampleCount();
                        }
                    }
                } else {
                    recordPrimaryCounter(seconds);
                }
            } else {
                recordSecondaryCounter(seconds);
            }
        }
    }

    /**
     * Routes an elapsed time, in whole seconds, to the matching counter
     * depending on the session state.
     */
    protected final void recordTraffic(boolean interim, long elapsed) {
        if (elapsed <= 0) {
            return;
        }
        int seconds = (int) (elapsed / 1000L);
        if (interim) {
            if (SmiSession.isPortServerRunning()) {
                addSecondsB(seconds);
            } else {
                recordSecondaryCounter(seconds);
            }
        } else {
            if (seconds < SmiSession.nextSequence()) {
                if (FlagHolder.getInstance().isEnabled()) {
                    if (SmiSession.isPortServerRunning()) {
                        bumpSessionCount();
                    } else {
                        bumpSampleCount();
                    }
                } else {
                    return;
                }
            } else {
                if (SmiSession.isPortServerRunning()) {
                    addSecondsA(seconds);
                } else {
                    recordPrimaryCounter(seconds);
                }
            }
        }
    }

    /**
     * Records a finalized transfer, optionally routing it to the secondary buffer.
     */
    protected final void recordTransfer(boolean secondary, long elapsed) {
        if (elapsed > 0) {
            long seconds = elapsed / 1000L;
            boolean enabled = SmiManager.getInstance().isEnabled();
            if (secondary) {
                if (enabled) {
                    recordPrimaryCounter((int) seconds);
                } else {
                    recordSecondaryCounter((int) seconds);
                }
            } else {
                if (enabled) {
                    if (seconds < SmiSession.nextSequence()) {
                        bumpSessionCount();
                    } else {
                        addSecondsA((int) seconds);
                    }
                } else {
                    addSecondsB((int) seconds);
                }
            }
        }
    }

    /**
     * Increments and persists the session counter.
     */
    private void bumpSessionCount() {
        sessionCount++;
        PreferenceStore.putInt(decodeString('\u402e', 42, 64).intern(), sessionCount);
    }

    /**
     * Increments and persists the sample counter.
     */
    private void bumpSampleCount() {
        sampleCount++;
        PreferenceStore.putInt(decodeString('\0', 43, 106).intern(), sampleCount);
    }

    /**
     * Adds to the second total and the primary buffer, and persists them.
     */
    private void addSecondsB(int amount) {
        if (amount <= 0) {
            return;
        }
        totalSecondsB += amount;
        PreferenceStore.putLong(decodeString('\0', 32, 32).intern(), totalSecondsB);
        if (FlagHolder.getInstance().isEnabled()) {
            primaryCounter.appendValue(amount);
            PreferenceStore.putString(decodeString('\u21c6', 28, 177).intern(), primaryCounter.getSecondary());
        }
    }

    /**
     * Adds to the first total and the primary buffer when the collector accepts
     * the amount, and persists them.
     */
    private void addSecondsA(int amount) {
        if (amount > 0 && AnalyticsCollector.getInstance().isWithinDay(amount)) {
            totalSecondsA += amount;
            PreferenceStore.putLong(decodeString('\u2333', 32, 0).intern(), totalSecondsA);
            if (FlagHolder.getInstance().isEnabled()) {
                primaryCounter.appendSample(amount);
                PreferenceStore.putString(decodeString('\ub1be', 28, 149).intern(), primaryCounter.getPrimary());
                PreferenceStore.putString(decodeString('\0', 25, 205).intern(), primaryCounter.getTertiary());
            }
        }
    }

    /**
     * Adds to the second total and the secondary buffer, and persists them.
     */
    private void recordSecondaryCounter(int seconds) {
        if (seconds > 0) {
            totalSecondsB += seconds;
            PreferenceStore.putLong(decodeString('\0', 32, 32).intern(), totalSecondsB);
            if (FlagHolder.getInstance().isEnabled()) {
                secondaryCounter.appendValue(seconds);
                PreferenceStore.putString(decodeString('\ubd38', 29, 323).intern(), secondaryCounter.getSecondary());
            }
        }
    }

    /**
     * Adds to the first total and the secondary buffer when the collector
     * accepts the amount, and persists them.
     */
    private void recordPrimaryCounter(int seconds) {
        if (seconds > 0) {
            if (AnalyticsCollector.getInstance().isWithinDay(seconds)) {
                totalSecondsA += seconds;
                PreferenceStore.putLong(decodeString('\u2333', 32, 0).intern(), totalSecondsA);
                if (FlagHolder.getInstance().isEnabled()) {
                    secondaryCounter.appendSample(seconds);
                    PreferenceStore.putString(decodeString('\0', 29, 294).intern(), secondaryCounter.getPrimary());
                    PreferenceStore.putString(decodeString('\uf8b8', 26, 352).intern(), secondaryCounter.getTertiary());
                }
            }
        }
    }

    /**
     * Returns the current secondary identifier.
     */
    public final String getSecondaryId() {
        return secondaryCounter.getPrimary();
    }

    /**
     * Returns the current primary identifier.
     */
    public final String getPrimaryId() {
        return primaryCounter.getPrimary();
    }

    /**
     * Returns the secondary label.
     */
    public final String getSecondaryLabel() {
        return secondaryCounter.getSecondary();
    }

    /**
     * Returns the primary label.
     */
    public final String getPrimaryLabel() {
        return primaryCounter.getSecondary();
    }

    /**
     * Returns the first running total.
     */
    public final long getTotalSecondsA() {
        return totalSecondsA;
    }

    /**
     * Returns the sample counter.
     */
    public final int getSampleCount() {
        return sampleCount;
    }

    /**
     * Returns the session counter.
     */
    public final int getSessionCount() {
        return sessionCount;
    }

    /**
     * Serializes the current primary buffer.
     */
    public final JSONObject getPrimaryJson() throws JSONException {
        return primaryCounter.toJson();
    }

    /**
     * Serializes the secondary buffer.
     */
    public final JSONObject getSecondaryJson() throws JSONException {
        return secondaryCounter.toJson();
    }

    /**
     * Length of the encoded string table.
     */
    private static final int TABLE_LENGTH = 903;
    /**
     * Encoded string contents.
     */
    private static char[] encodedTable;
    /**
     * Key mixed into every decoded character.
     */
    private static long tableKey;

    static {
        try {
            char[] builtCharacters = new char[TABLE_LENGTH];
            CharBuffer tableBuffer = ByteBuffer.wrap(""
                    .getBytes("ISO-8859-1")).asCharBuffer();
            tableBuffer.get(builtCharacters, 0, TABLE_LENGTH);
            encodedTable = builtCharacters;
            tableKey = 4274006887260610873L;
        } catch (Throwable t) {
            throw rethrow(t);
        }
    }

    /**
     * Decodes an entry of the encoded string table.
     *
     * @param prm_0 the key mixed into each character
     * @param prm_1 the length of the entry
     * @param prm_2 the offset of the entry in the table
     * @return the decoded string
     */
    private static String decodeString(char prm_0, int prm_1, int prm_2) {
        char k = prm_0; // key
        int l = prm_1; // len
        int offset = prm_2;
        char[] data = new char[l];
        char[] tbl = encodedTable; // data table

        int modulo = 0; // step index

        while (modulo < l) {
            data[modulo] = (char) (tbl[offset + modulo] ^ modulo * tableKey ^ k);
            modulo++;
        }

        return new String(data);
    }

    /**
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
