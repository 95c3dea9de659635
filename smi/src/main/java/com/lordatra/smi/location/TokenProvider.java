/*
 * Supplies a 21-character random token, kept in a static cache and in PreferenceStore. getToken
 * tries the cache, then the stored preference, and generates a new token only when both give
 * nothing. setToken writes to both, while refreshToken replaces only the cache. Tokens are drawn
 * with SecureRandom from a symbol set, and the symbol set and key strings come from decode.
 */
package com.lordatra.smi.location;

import com.lordatra.dex.CharCipher;

import java.security.SecureRandom;

public final class TokenProvider {

    private static int flowState = 0;
    private static int flowSeed = 1;
    private static char key4;
    private static char key1;
    private static char key2;
    private static char key3;

    static {
        key4 = (char) 16598;
        key1 = (char) 10701;
        key2 = (char) 20005;
        key3 = (char) 11847;
    }

    private static final SecureRandom random;
    private static final char[] charset;

    static {
        random = new SecureRandom();
        // The symbol set is built once at class load and shared by every generated token.
        charset = decode("").intern().toCharArray();
        cachedToken = null;
        flowState = (flowSeed + 87) % 128;
    }

    private static String cachedToken = null;

    public static String getToken()
    {
        String token = null;
        // An empty cached value counts as absent, so the stored preference is checked next.
        if (null != cachedToken && !cachedToken.isEmpty())
        {
            token = cachedToken;
        }
        else if (PreferenceStore.contains(decode("").intern()))
        {
            // A value read from the preferences is returned but not placed in the cache.
            token = PreferenceStore.getString(decode("").intern(), null);
        }

        if (null == token)
        {
            token = generateRandomString(random, charset);

            // Generation can return null, and then nothing is cached or stored.
            if (null != token && !token.isEmpty())
            {
                cachedToken = token;
                PreferenceStore.putString(decode("").intern(), token);
            }
        }

        return token;
    }

    public static void setToken(String token)
    {
        if (null != token && !token.isEmpty())
        {
            cachedToken = token;
            PreferenceStore.putString(decode("").intern(), token);
        }
    }

    public static void refreshToken()
    {
        // The stored preference keeps its previous value, because only the cache is replaced here.
        cachedToken = generateRandomString(random, charset);
    }

    private static String generateRandomString(SecureRandom random, char[] symbols) {
        if (random == null)
            throw new IllegalArgumentException(decode("").intern());
        if (symbols == null)
            throw new IllegalArgumentException(decode("").intern());

        if (0 == symbols.length) {
            throw new IllegalArgumentException(decode("").intern());
        }
        // Each symbol index is taken from a single masked byte, so the set is limited to 1 to 255
        // symbols.
        if (symbols.length >= 256) {
            throw new IllegalArgumentException(decode("").intern());
        }

        // Mask covering every bit of the highest symbol index.
        int mask = (2 << (int) Math.floor(Math.log(symbols.length - 1) / Math.log(2.0))) - 1;

        // Estimate how many bytes we'll need.
        int numBytes = (int)Math.ceil(1.6 * mask * 21.0 / symbols.length);

        do {
            // Assemble a string of random *bytes*.
            StringBuilder result = new StringBuilder();
            // For 62 symbols, log2 of 61 floors to 5, 2<<5 is 64, so the mask is 63. Each batch is
            // ceil(1.6*63*21/62) = 35 bytes.
            byte[] randomBytes = new byte[numBytes];

            // Loop until our string is large enough, making more random bytes
            // as needed but trying to minimize redundant entropy.
            while (result.length() < 21) {
                random.nextBytes(randomBytes);
                for (int i = 0; i < numBytes; ++i) {
                    // Strip off the desired number of bits to extract our random symbol.
                    int index = randomBytes[i] & mask;
                    // Masked values at or above the symbol count are discarded rather than
                    // wrapped, so each symbol stays equally likely. With 62 symbols, 62 and 63 are
                    // skipped.
                    if (index < symbols.length) {
                        result.append(symbols[index]);
                        // The length 21 also appears in the while condition and the byte estimate,
                        // so all three must change together.
                        if (result.length() == 21)
                            return result.toString();
                    }
                }
            }

        } while (false);
        return null;
    }

    // Deciphers the string two chars at a time; the first decoded char holds the length.
    private static String decode(String toDecode)
    {
        // The input must have an even length, since each step reads a pair of chars.
        char[] source = toDecode.toCharArray();
        char[] decoded = new char[source.length];
        char[] c = new char[2];
        flowSeed = (flowState + 85) % 128;
        for (int i=0;i<source.length;i+=2)
        {
            c[0] = source[i];
            c[1] = source[i + 1];
            CharCipher.decipher(c,key1,key2,key3,key4);
            decoded[i] = c[0];
            decoded[i + 1] = c[1];
            flowState = (flowSeed + 31) % 128;
        }

        c[0]=decoded[0];
        // The result skips the length char at index 0 and takes that many chars after it.
        return new String(decoded, 1, c[0]);
    }

}
