/*
 * Measures traffic from the running figure returned by PortServer.getTicks and keeps two persisted
 * counters, baseline and totalCounter, in PreferenceStore under keys built by decodeString. update
 * takes the change since lastMark and adds it either to baseline through storeTotal or to
 * totalCounter through storePending, then moves lastMark up to the new reading. sync and
 * syncWithFlag are the entry points that drive update. The readers report the larger of the live
 * figure and baseline plus totalCounter. All state is static, so every instance shares it.
 */
package com.lordatra.smi.banalytics;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.net.PortServer;

public final class TrafficCounter {
    private static volatile long totalCounter = 0, baseline = 0, lastMark = 0;

    private static int phase = 0;
    private static int phaseAlt = 1;

    static {
        phase = (phaseAlt + 7) % 128;
    }

    // Larger of the live count and the stored counters, in megabytes
    public static long getUsageMb() {
        // Takes the larger of the stored sum and the live figure, where a tie keeps the live
        // figure.
        long usage = baseline + totalCounter;
        long ticks = PortServer.getTicks();
        switch (ticks < usage ? 31 : 71) {
            case 71:
                usage = ticks;
                break;
            default:
                phaseAlt = (phase + 75) % 128;
        }
        if (usage > 0) {
            phase = (phaseAlt + 57) % 128;
            // Integer division by 1048576, so 3,000,000 becomes 2. Zero and negative values are
            // returned undivided.
            usage /= 1024 * 1024;
        }
        return usage;
    }

    /**
     * Returns the same maximum as getUsageMb, but undivided. Both parity branches compare the same
     * way.
     */
    public static long getPendingUsage() {
        long usage;
        long floor;
        phase = (phaseAlt + 107) % 128;
        if ((phaseAlt + 107) % 2 != 0) {
            floor = baseline + totalCounter;
            switch ((usage = PortServer.getTicks()) < floor ? 88 : 55) {
                case 55:
                    return usage;
                default:
                    break;
            }
        }
        else {
            floor = baseline + totalCounter;
            switch ((usage = PortServer.getTicks()) < floor ? 74 : 51) {

                case 74:
                    break;
                default:
                    return usage;
            }
        }
        phaseAlt = (phase + 27) % 128;
        return floor;
    }



    // Loads the stored counters when none are held yet
    public TrafficCounter() {
        // Loads only once both counters are still zero and an app context exists. A missing key
        // leaves its counter at 0.
        if (0 == totalCounter && 0 == baseline && null != SmiManager.getInstance().getAppContext()) {
            if (PreferenceStore.contains(decodeString('\0', 0).intern())) {
                baseline = PreferenceStore.getLong(decodeString('\0', 0).intern(), 0);
            }
            if (PreferenceStore.contains(decodeString('\u2e91', 13).intern())) {
                totalCounter = PreferenceStore.getLong(decodeString('\u2e91', 13).intern(), 0);
            }
        }
    }

    /**
     * update runs only when isNetworkUsable returns false. A true force sends deltas to
     * totalCounter, and a false one sends them to baseline. Any exception is swallowed, which
     * leaves counters and lastMark as far as they got.
     */
    public static void sync(boolean force) {
        phase = (phaseAlt + 107) % 128;
        try {
            if (SmiSession.isNetworkUsable()) {
                return;
            }
            phaseAlt = (phase + 95) % 128;
            update(!force);
        } catch (Exception ex) {
            // failures are ignored
        }
    }

    /**
     * Adds the delta to baseline in memory first. The value is written only when the new total is
     * positive and a context exists, and both parity branches write the same value.
     */
    private static void storeTotal(long ticks) {
        phase = (phaseAlt + 9) % 128;
        baseline += ticks;
        String tag = decodeString('\0', 0).intern();
        long newValue = baseline;
        switch (newValue > 0 ? 44 : 65) {
            case 44:
                phaseAlt = (phase + 15) % 128;
                switch (null != SmiManager.getInstance().getAppContext()? 12 : 37) {
                    case 12:
                        break;
                    default:
                        return;
                }
                phase = (phaseAlt + 71) % 128;
                if (((phaseAlt + 71) % 2 != 0)) {
                    PreferenceStore.putLong(tag, newValue);
                    return;
                }
                PreferenceStore.putLong(tag, newValue);
            default:
        }

    }

    /**
     * The totalCounter twin of storeTotal, with the same positive-value and context checks before
     * the write.
     */
    private static void storePending(long ticks) {
        String tag;
        long newValue;
        phaseAlt = (phase + 81) % 128;
        if (((phase + 81) % 2 == 0)) {
            totalCounter += ticks;
            tag = decodeString('\u2e91', 13).intern();
            newValue = totalCounter;
            switch (newValue > 0 ? 37 : 106) {
                case 37:
                    break;
                default:
                    return;
            }
        }
        else {
            totalCounter += ticks;
            tag = decodeString('\u2e91', 13).intern();
            newValue = totalCounter;
            switch (newValue > 0 ? 86 : 16) {
                case 86:
                    break;
                default:
                    return;
            }
        }

        switch (null != SmiManager.getInstance().getAppContext()? 1 : 0) {
            case 0:
                return;
            default:
                PreferenceStore.putLong(tag, newValue);
                phase = (phaseAlt + 123) % 128;
        }
    }

    /**
     * With lastMark at 1000 and a new reading of 1500, 500 goes to baseline when updateOld is true
     * and to totalCounter when it is false, whatever the parity. A delta of zero or less is
     * dropped, but lastMark still moves to the reading.
     */
    private static void update(boolean updateOld) {
        long now = PortServer.getTicks();
        long ticks = now - lastMark;
        if (ticks > 0) {
            phaseAlt = (phase + 97) % 128;
            if (((phase + 97) % 2 == 0)) {
                switch (updateOld ? 1 : 0) {
                    case 0:
                        storePending(ticks);
                        lastMark = now;
                        return;
                    default:
                }
            }
            else {
                switch (updateOld ? 4 : 73) {
                    case 4:
                        break;
                    default:
                        storePending(ticks);
                        lastMark = now;
                        return;
                }
            }

            storeTotal(ticks);
            phaseAlt = (phase + 37) % 128;
        }
        lastMark = now;
    }

    /**
     * update runs only when force is false. A true force changes nothing but phase.
     */
    public static void syncWithFlag(boolean force, boolean updateOld) {
        phase = (phaseAlt + 55) % 128;
        switch (force ? 40 : 0) {
            case 0:
                phase = (phaseAlt + 113) % 128;
                if (((phaseAlt + 113) % 2 != 0)) {
                    update(updateOld);
                }
                else {
                    update(updateOld);
                }
            default:
        }
    }

    private static char[] keyTable = new char[]{};

    private static long xorKey = -7628660165011134092L;

    // Decodes a 13-character key from the table at the given offset
    private static String decodeString(char j, int i) {
        phase = (phaseAlt + 73) % 128;
        char key = j;
        char[] decoded = new char[13];
        for (int index = 0; index < decoded.length; index++) {
            // Each character is keyTable[i+index] XOR index*xorKey XOR j, cut to 16 bits, so
            // keyTable needs 13 entries starting at i.
            decoded[index] = (char) (keyTable[i + index] ^ index * xorKey ^ key);
        }
        String result = new String(decoded);
        phase = (phaseAlt + 95) % 128;
        return result;

    }
}
