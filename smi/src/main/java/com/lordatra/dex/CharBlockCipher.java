package com.lordatra.dex;

/*
 * Stand-in for a class of the com.lordatra.dex string ciphers, which the first commit does not
 * hold: it has only the members that the SDK calls, so that the SDK compiles, and it turns no
 * data into plain text.
 */
public final class CharBlockCipher {
    private CharBlockCipher() {
    }

    public static void crypt(char[] block, int[] key, boolean encrypt) {
    }
}
