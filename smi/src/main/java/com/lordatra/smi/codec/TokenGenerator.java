/*
 * Produces hex digest tokens. generateToken truncates the current time to the start of its quarter
 * hour and passes the epoch-millisecond string to digestHex, which hashes it and formats the bytes
 * with toHex; digestHexDefault hashes any string and formats the result itself. Algorithm and
 * charset names come from decode. The static flowCounter and flowIndex are rewritten along most
 * paths, but no returned value depends on them.
 */
package com.lordatra.smi.codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Date;

public final class TokenGenerator {

    // Shared counters whose parity selects between branches throughout this class
    private static int flowCounter = 0;
    private static int flowIndex = 1;
    /**
     * Subtracted from every character that decode produces.
     */
    private static int charOffset;

    static {
        charOffset = 188;
    }

    /**
     * Digest of the current time with seconds and milliseconds cleared and the
     * minute rounded down to a quarter hour.
     */
    public static String generateToken() {
        try {
            StringBuilder m = new StringBuilder();
            long t = System.currentTimeMillis();
            Date d = new Date(t);
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            c.set(Calendar.MILLISECOND, 0);
            c.set(Calendar.SECOND, 0);
            int minute = c.get(Calendar.MINUTE);
            if (minute >= 0) {
                flowCounter = (flowIndex + 9) % 128;
            }
            // The minute is floored to 0, 15, 30 or 45, so every call within the same quarter hour
            // hashes the same value; for 10:37:42.500 the calendar becomes 10:30:00.000.
            if (minute >= 0 && minute < 15) {
                flowCounter = (flowIndex + 25) % 128;
                c.set(Calendar.MINUTE, 0);
                flowIndex = (flowCounter + 45) % 128;
            } else if (minute >= 15 && minute < 30) {
                flowCounter = (flowIndex + 121) % 128;
                c.set(Calendar.MINUTE, 15);
            } else if (minute >= 30 && minute < 45) {
                flowIndex = (flowCounter + 115) % 128;
                flowCounter = (flowIndex + 57) % 128;
                c.set(Calendar.MINUTE, 30);
            } else {
                if (minute >= 30) {
                    flowIndex = (flowCounter + 115) % 128;
                }
                c.set(Calendar.MINUTE, 45);
            }

            // The digested text is the epoch-millisecond count written in decimal.
            m.append(c.getTimeInMillis());
            return digestHex(m.toString());

        } catch (Exception e) {
            decode(false, 289, 1, 17, "").intern();
            decode(false, 270, 4, 16, "").intern();
        }
        // Reached only after an exception was caught, so callers get null on failure.
        return null;
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder();
        int length = digest.length;
        int index = 0;
        flowIndex = (flowCounter + 39) % 128;
        // Each byte yields two lowercase hex digits, high nibble first; the inner loop runs twice
        // per byte, counted by written, before index advances. For 0x3F, 3 maps to '3' and 15 maps
        // to (char)(15 - 10 + 97) = 'f', giving "3f".
        while (index < length) {
            byte b = digest[index];
            int nibble = (b >>> 4) & 0xf;
            int written = 0;
            flowCounter = (flowIndex + 53) % 128;
            while (true) {
                char c;

                if (nibble >= 0 && nibble <= 9) {
                    flowCounter = (flowIndex + 25) % 128;
                    c = (char) (nibble + 48);
                } else {
                    c = (char) (nibble - 10 + 97);
                    flowCounter = (flowIndex + 117) % 128;
                }
                sb.append(c);
                nibble = b & 0xf;
                if (written++ > 0) {
                    flowCounter = (flowIndex + 75) % 128;
                    index++;
                    break;
                }
            }
        }
        return sb.toString();
    }


    public static String digestHex(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        flowCounter = (flowIndex + 11) % 128;
        MessageDigest md = MessageDigest.getInstance(decode(true, 250, 4, 5, "").intern());
        // The byte count passed is str.length(), which equals the encoded length only while each
        // character encodes to one byte, as the decimal digits from generateToken do.
        md.update(str.getBytes(decode(true, 257, 5, 10, "").intern()), 0, str.length());
        String hex = toHex(md.digest());
        flowCounter = (flowIndex + 53) % 128;
        return hex;
    }


    public static String digestHexDefault(String str) {
        byte[] hash;
        StringBuffer hexString;
        int i;
        try {
            MessageDigest digest = MessageDigest.getInstance(decode(true, 254, 3, 3, "").intern());
            // Uses the platform default charset, unlike digestHex.
            digest.update(str.getBytes());
            hash = digest.digest();
            hexString = new StringBuffer();
            i = 0;
        } catch (NoSuchAlgorithmException e) {
            decode(false, 289, 1, 17, "").intern();
            decode(false, 274, 14, 15, "").intern();
            return "";
        }
        while (i < hash.length) {
            // OR-ing with 0x100 forces three hex digits so that substring(1) keeps a leading zero:
            // byte 0x0A gives "10a", then "0a".
            hexString.append(Integer.toHexString(0x100 | (0xFF & hash[i])).substring(1));
            i++;
            flowCounter = (flowIndex + 101) % 128;
        }
        String result = hexString.toString();
        flowCounter = (flowIndex + 121) % 128;
        // Both branches return the same string.
        if (flowCounter % 2 != 0) {
            return result;
        }
        return result;
    }

    /**
     * Builds a string of length characters from source, which must hold at least that many: each
     * becomes base plus the source character minus charOffset, then the first rotation characters
     * move to the end, then the result is optionally reversed.
     */
    private static String decode(boolean reverse, int base, int rotation, int length, String source) {
        final char[] s = source.toCharArray();
        int e = 0;
        char[] t = new char[length];
        flowIndex = (flowCounter + 47) % 128;
        while (e < length) {
            t[e] = (char) (base + s[e]);
            t[e] -= charOffset;
            e++;
        }
        if (rotation > 0) {
            char[] o = new char[length];
            System.arraycopy(t, 0, o, 0, length);
            // With length 5 and rotation 2, "abcde" becomes "cdeab".
            System.arraycopy(o, 0, t, length - rotation, rotation);
            System.arraycopy(o, rotation, t, 0, length - rotation);
            flowIndex = (flowCounter + 63) % 128;
        }
        if (reverse) {
            flowIndex = (flowCounter + 71) % 128;
            char[] z = new char[length];
            e = 0;
            while (e < length) {
                z[e] = t[length - e - 1];
                e++;
            }
            t = z;
            flowCounter = (flowIndex + 95) % 128;
        }
        return new String(t);
    }

}
