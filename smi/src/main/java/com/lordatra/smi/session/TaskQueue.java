/*
 * Static store of pending connections. schedule checks whether a connection qualifies, computes an
 * absolute due time from baseTimestamp, wraps everything in a ConnectionInfo and appends it to a
 * list created on first use. clear empties the list without dropping it.
 */
package com.lordatra.smi.session;

import com.lordatra.dex.ByteMixer;

import java.util.ArrayList;

public final class TaskQueue {
    /**
     * The fixed XOR term applied to every output char of decode.
     */
    private static char cipherKey = '\u1584';

    static {
        // Runs once at class load; the decoded string is discarded.
        decode("", "", -1044692688, '\u577e', "\0\0\0\0").intern();
    }

    /**
     * 60000 ms is a one-minute window, and the divisor of 2 halves it.
     */
    private static long timeoutMillis = 60000l;
    private static long timeDivisor = 2;
    private static ArrayList<ConnectionInfo> pendingTasks = null;

    public static void schedule(String token, String subscriberId, String gateToken, String gatewayNode, long baseTimestamp, String host, String ipAddress, int port, String networkType, int interfaceType) {
        // A connection qualifies with a non-empty networkType, or with an ipAddress equal to a
        // decoded constant.
        boolean shouldSchedule = (networkType != null && !networkType.isEmpty()) || (ipAddress != null && !ipAddress.isEmpty() && ipAddress.equals(decode("", "", 407937378, '\u3c4e', "\0\0\0\0")
                .intern()));
        if (!shouldSchedule) {
            decode("", "", 0, '\0', "\0\0\0\0").intern();
            decode("", "", -999697638, '\u9886', "\0\0\0\0").intern();
            return;
        }

        long start = System.currentTimeMillis();
        long now = baseTimestamp;
        long t = System.currentTimeMillis();
        // The due time is measured from the current time t. If baseTimestamp is t + 10000, the
        // delay is 5000. At t - 20000 it becomes t + 40000, so the delay is 20000. At t - 70000 it
        // becomes t - 10000, the delay is negative, and the fallback gives 30000.
        if (now <= t) {
            now += timeoutMillis;
        }
        // wait half of the remaining time, or half the timeout if none is left
        long delay = (now - t) / timeDivisor;
        if (delay <= 0) {
            delay = timeoutMillis / timeDivisor;
        }
        decode("", "", 0, '\u72f4', "\0\0\0\0").intern();
        decode("", "", -1666477988, '\0', "\0\0\0\0").intern();
        // Turns the relative delay into an absolute time using start, which was read just before
        // t.
        delay += start;
        decode("", "", 0, '\u72f4', "\0\0\0\0").intern();
        decode("", "", 0, '\u6d7a', "\0\0\0\0").intern();
        if (delay == 0) {
            decode("", "", 0, '\0', "\0\0\0\0").intern();
            return;
        }
        ConnectionInfo item = new ConnectionInfo(token, subscriberId, gateToken, gatewayNode, delay, host, ipAddress, port, networkType, interfaceType);
        decode("", "", -1646877721, '\0', "\0\0\0\0").intern();
        if (pendingTasks == null) {
            pendingTasks = new ArrayList<>();
        }
        pendingTasks.add(item);
    }

    public static void clear() {
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
    }
 /**
  * Clones key1 and key5, XORs key4 into the first key1 char and adds key3 to the third key5 char.
  * For each position of key2 it lets ByteMixer update both arrays, then XORs cipherKey, the key1
  * char at (pos + 3) % 4 and the key2 char. The output has the same length as key2.
  */
 private static String decode(String key1, String key2, int key3, char key4, String key5) {
  char[] seedChars = key5.toCharArray();
  char[] dataChars = key2.toCharArray();
  char[] keyChars = key1.toCharArray();
  char[] data = dataChars;
  char[] seed = seedChars;
  char[] key1Bytes = (char[]) keyChars.clone();
  char[] key2Bytes = (char[]) seed.clone();
  key1Bytes[0] ^= key4;
  key2Bytes[2] += (char) key3;
  char[] result = new char[data.length];
  for (int pos = 0; pos < result.length; ++pos) {
   ByteMixer.mix(key1Bytes, key2Bytes, pos);
   result[pos] = (char) (cipherKey ^ (key1Bytes[(pos + 3) % 4] ^ data[pos]));
  }
  return new String(result);
 }
}
