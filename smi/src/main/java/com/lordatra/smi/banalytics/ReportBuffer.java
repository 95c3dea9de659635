/*
 * Keeps three separator-terminated text lists of numbers: sample values, other values, and the
 * hour of day at which each sample was recorded. appendSample and appendValue add one entry plus
 * the separator from decodeLabel, the getters return the current text, and toJson turns the sample
 * list and the hour list into a JSON object of two integer arrays through splitList. The appends
 * are synchronized on the instance, but the getters and toJson are not. The static cursor fields
 * are shared by every instance and are only rewritten with mod-128 arithmetic.
 */
package com.lordatra.smi.banalytics;

import android.text.TextUtils;

import com.lordatra.smi.session.SmiSession;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportBuffer {
    /**
     * Every write to cursor and cursorAlt is a non-negative sum taken mod 128, so both stay in
     * 0..127.
     */
    private static int cursor = 0;
    private static int cursorAlt = 1;
    private volatile StringBuilder secondaryBuffer;
    private volatile StringBuilder primaryBuffer;
    private volatile StringBuilder tertiaryBuffer;
    /**
     * 0b111000 is 56, which decodeLabel subtracts from every character it builds.
     */
    private static int keyOffset = 0b111000;

    public ReportBuffer() {
        secondaryBuffer = new StringBuilder();
        primaryBuffer = new StringBuilder();
        tertiaryBuffer = new StringBuilder();
    }

    /**
     * Each non-empty argument seeds its list unchanged, while null and empty both give an empty
     * list.
     */
    public ReportBuffer(String value, String secondaryValue, String tertiaryValue) {
        if (null != value && !value.isEmpty()) {
        primaryBuffer = new StringBuilder(value);
        } else {
            primaryBuffer = new StringBuilder();
        }
        if (null != secondaryValue && !secondaryValue.isEmpty()) {
            secondaryBuffer = new StringBuilder(secondaryValue);
        } else {
            secondaryBuffer = new StringBuilder();
        }
        if (null != tertiaryValue && !tertiaryValue.isEmpty()) {
            tertiaryBuffer = new StringBuilder(tertiaryValue);
        } else {
            tertiaryBuffer = new StringBuilder();
        }
    }

    // Records the value together with the current hour of day
    protected final synchronized void appendSample(long value) {
        // A sample of 42 adds "42" followed by the separator, so each entry ends in exactly one
        // separator.
        primaryBuffer.append(value + decodeLabel(true, 100, 1, 1, "").intern());
        Calendar calendar = new GregorianCalendar();
        // The hour comes from system time minus the SmiSession clock offset, read in the
        // calendar's default time zone, so it lies in 0..23.
        calendar.setTimeInMillis(System.currentTimeMillis() - SmiSession.getClockOffset());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // These two results are discarded and change nothing but the cursor fields.
        decodeLabel(true, 161, 5, 7, "").intern();
        decodeLabel(true, 143, 6, 15, "").intern();
        // One hour is added per sample, so when the lists start empty the sample and hour lists
        // keep the same entry count.
        tertiaryBuffer.append(hour + decodeLabel(true, 100, 1, 1, "").intern());
        cursorAlt = (cursor + 53) % 128;
    }

    protected final synchronized void appendValue(long value) {
        // toJson does not read this list, and it is only exposed through getSecondary.
        secondaryBuffer.append(value + decodeLabel(true, 100, 1, 1, "").intern());
        cursorAlt = (cursor + 113) % 128;
        if (((cursor + 113) % 2 != 0)) {
            return;
        }
    }

    /**
     * Both branches return the same text, so the cursor parity has no effect on the result.
     */
    protected final String getPrimary() {
        String primary;
        cursor = (cursorAlt + 21) % 128;
        if (((cursorAlt + 21) % 2 != 0)) {
            primary = primaryBuffer.toString();
        }
        else {
            primary = primaryBuffer.toString();
        }
        return primary;
    }

    protected final String getSecondary() {
        String secondary;
        cursor = (cursorAlt + 67) % 128;
        secondary = secondaryBuffer.toString();
        cursorAlt = (cursor + 31) % 128;
        return secondary;
    }

    protected final String getTertiary() {
        String tertiary;
        cursorAlt = (cursor + 117) % 128;
        if (((cursor + 117) % 2 == 0)) {
            tertiary = tertiaryBuffer.toString();
        }
        else {
            tertiary = tertiaryBuffer.toString();
        }
        return tertiary;
    }

    /**
     * Returns null unless both the sample list and the hour list are non-empty. Otherwise the
     * hours fill the array named durations and the samples fill the array named times.
     * Integer.valueOf throws NumberFormatException, not JSONException, for any entry outside int
     * range, such as a sample above 2147483647.
     */
    protected final JSONObject toJson() throws JSONException {
        cursor = (cursorAlt + 17) % 128;
        String primary = primaryBuffer.toString();
        String tertiary = tertiaryBuffer.toString();
        // 17 is chosen for a non-empty sample list and 13 for an empty one, which leads to the
        // null return.
        switch(null != primary && primary.length() > 0 ? 17 : 13) {
            case 13:
                break;
            default:
                cursorAlt = (cursor + 95) % 128;
                switch (null != tertiary? 88 : 89) {
                    case 89:
                        break;
                    default:
                        if (tertiary.length() <= 0) {
                            break;
                        }
                        JSONObject data = new JSONObject();
                        JSONArray durations = new JSONArray();
                        JSONArray times = new JSONArray();

                        for (String duration : splitList(tertiary)) {
                            durations.put(Integer.valueOf(duration));
                        }

                        for (String time : splitList(primary)) {
                            cursorAlt = (cursor + 53) % 128;
                            times.put(Integer.valueOf(time));
                        }

                        // The two keys come from decodeLabel, so they are rebuilt on each call.
                        data.put(decodeLabel(true, 165, 1, 2, "").intern(), durations);
                        data.put(decodeLabel(false, 163, 3, 6, "").intern(), times);
                        decodeLabel(true, 161, 5, 7, "").intern();
                        decodeLabel(false, 136, 7, 15, "").intern();

                        cursorAlt = (cursor + 33) % 128;
                        return data;

                }
        }

        // Reached when either list is empty, and the null return tells callers that there is
        // nothing to report.
        decodeLabel(true, 161, 5, 7, "").intern();
        decodeLabel(true, 134, 2, 25, "").intern();
        return null;
    }


    /**
     * With separator S, "5S7S" loses its last S to become "5S7", which then splits into ["5",
     * "7"]. Removing the trailing separator first stops a trailing empty element from reaching
     * Integer.valueOf.
     */
    private static String[] splitList(String str) {
        StringBuilder dataList;
        (dataList = new StringBuilder(str))
                .deleteCharAt(dataList.lastIndexOf(decodeLabel(true, 100, 1, 1, "").intern()));
        String[] stringList = TextUtils.split(dataList.toString(), decodeLabel(true, 100, 1, 1, "").intern());
        cursor = (cursorAlt + 111) % 128;
        return stringList;
    }

    /**
     * Builds length characters, each one being arg's character plus deduction minus keyOffset.
     * When swap is positive and cursor+83 is odd, it rotates left by swap, so length 5 and swap 2
     * turn abcde into cdeab. flip then reverses the whole array.
     */
    private static String decodeLabel(boolean flip, int deduction, int swap, int length, String arg) {
        cursorAlt = (cursor + 113) % 128;
        char[] code = arg.toCharArray();
        char[] decoded = new char[length];
        for (int index = 0; index < length; index++) {
            decoded[index] = (char) (deduction + code[index]);
            decoded[index] -= keyOffset;
        }

        if (swap > 0) {
            cursorAlt = (cursor + 83) % 128;
            if (((cursor + 83) % 2 != 0)) {
                char[] tempArray = new char[length];
                System.arraycopy(decoded, 0, tempArray, 0, tempArray.length);
                System.arraycopy(tempArray, 0, decoded, tempArray.length - swap, swap);
                System.arraycopy(tempArray, swap, decoded, 0, tempArray.length - swap);
            } else {
                char[] tempArray = new char[length];
                System.arraycopy(decoded, 1, tempArray, 1, tempArray.length);
                System.arraycopy(tempArray, 1, decoded, tempArray.length * swap, swap);
                System.arraycopy(tempArray, swap, decoded, 1, tempArray.length / swap);
            }
        }

        if (flip) {
            char[] tempArray = new char[length];
            for (int index = 0; index < tempArray.length; index++) {
                tempArray[index] = decoded[(tempArray.length - index) - 1];
            }
            decoded = tempArray;
        }

        return new String(decoded);
    }
}
