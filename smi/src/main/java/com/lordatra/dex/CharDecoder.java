package com.lordatra.dex;

/*
 * Stand-in for a class of the com.lordatra.dex string ciphers, which the first commit does not
 * hold: it has only the members that the SDK calls, so that the SDK compiles, and it turns no
 * data into plain text.
 */
public final class CharDecoder {
    private CharDecoder() {
    }

    public static char[] decode(long key, char[] chars) {
        return new char[chars.length];
    }
}
