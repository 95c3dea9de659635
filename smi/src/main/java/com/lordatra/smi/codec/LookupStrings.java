/*
 * Builds three public strings and a nested label by passing literal arguments through two
 * decoders. The outer decode clones two small key arrays, adjusts one slot in each, and then, for
 * each base character, lets ByteMixer.mix update them before XORing. Keys.decode copies a slice of
 * a shared char table, can undo a running difference driven by flag bytes, rotates the result left
 * and subtracts a shift. Keys.label joins one outer result with two Keys results.
 */
package com.lordatra.smi.codec;

import com.lordatra.dex.ByteMixer;

public final class LookupStrings {
    
    /**
     * Declared above the string fields, so it is already set when their static initializers call
     * decode.
     */
    private static char key = '\u4180';
    public static String empty = "";

    
    public static String first = decode("\0\0\0\0", "", -1850379708,
            (char) 0x0000, "").intern();

    
    public static String second = decode("\0\0\0\0", "", -1850379708,
            (char) 0x0000, "").intern();
    
    
    public static String third = decode("\0\0\0\0", "", -1850379708,
            (char) 0x0000, "").intern();


    /**
     * Clones one and two, so the caller's arrays stay as they were. Output char i is base char i
     * XORed with slot (i + 3) % 4 of the mixed two array and with key.
     */
    private static String decode(final String one, String two, int shift,
            char offset, String base) {
        final char[] baseChars = base.toCharArray();
        final char[] twoChars = two.toCharArray();
        final char[] oneChars = one.toCharArray();
        final char[] twoRef = twoChars.clone();
        final char[] oneRef = oneChars.clone();
        twoRef[0] ^= offset;
        oneRef[2] += (char) shift;

        char[] result = new char[baseChars.length];
        for (int i = 0; i < baseChars.length; i++) {
            ByteMixer.mix(twoRef, oneRef, i);
            result[i] = (char) (baseChars[i] ^ twoRef[(i + 3) % 4] ^ key);
        }

        return new String(result);
    }
    
    public static final class Keys {
        private static char[] table = new char[]{};

        public static final String label = new StringBuilder().append(LookupStrings.decode("\0\0\0\0", "", -891245051, (char) 0xdb93, "").intern())
                .append(decode("",
                new int[] {}).intern()).append(decode("",
                new int[] {}).intern()).toString();

        /**
         * params gives start, length, shift and rotation in that order, and the first length chars
         * from start in table are the input.
         */
        private static String decode(String flags, int[] params) {
            try {
                byte[] bytes = flags.getBytes("");
                int start = params[0];
                int length = params[1];
                int shift = params[2];
                int rotation = params[3];
                char[] chars = new char[length];
                System.arraycopy(table, start, chars, 0, length);
                if (bytes != null) {
                    char[] decoded = new char[length];
                    char previous = '\0';
                    for (int n = 0; n < length; n++) {
                        // Each char doubles its input, adds one when the flag byte is 1, and
                        // subtracts the previous output. For example, inputs 3, 5 with flags 1, 0
                        // give 7, then 10 - 7 = 3.
                        if (bytes[n] == 1) {
                            decoded[n] = (char) ((chars[n] << 1) + 1 - previous);
                        } else {
                            decoded[n] = (char) ((chars[n] << 1) - previous);
                        }
                        previous = decoded[n];
                    }
                    chars = decoded;
                }
                // Rotates left: with length 5 and rotation 2, abcde becomes cdeab.
                if (rotation > 0) {
                    char[] copy = new char[length];
                    System.arraycopy(chars, 0, copy, 0, length);
                    System.arraycopy(copy, 0, chars, length - rotation, rotation);
                    System.arraycopy(copy, rotation, chars, 0, length - rotation);
                }
                if (shift > 0) {
                    for (int n = 0; n < length; n++) {
                        chars[n] -= params[2];
                    }
                }
                return new String(chars);
            } catch (Throwable e) {
                throw sneakyThrow(e);
            }
        }

        /**
         * The unchecked cast lets any Throwable, checked or not, be rethrown without wrapping. The
         * return type only lets callers write throw.
         */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }

    }

}
