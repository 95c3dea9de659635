package com.lordatra.dex;

/*
 * Stand-in for a class of the com.lordatra.dex string ciphers, which the first commit does not
 * hold: it has only the members that the SDK calls, so that the SDK compiles, and it turns no
 * data into plain text.
 */
public final class BlockCipher {
    private BlockCipher() {
    }

    public static void transform(char[] block, int[] key, boolean encrypt) {
    }

    public static void process(char[] block, int[] key, boolean encrypt) {
    }

    public static void decryptBlock(char[] block, int[] key, boolean encrypt) {
    }
}
