/*
 * Holds one lazily created instance that wraps a secret string and uses it to encrypt and decrypt
 * text. The secret feeds a password-based key derivation, where it serves as both password and
 * salt, with 20 iterations and a 256-bit key. The derived key keys a javax.crypto Cipher, and
 * ciphertext travels as Base64 text. The algorithm names and the secret itself are produced at run
 * time by decodeString, which runs int pairs through BlockCipher.transform with a copy of
 * keyTable. xorBytes is a separate helper that repeats a key over a byte array.
 */
package com.lordatra.smi.codec;

import android.util.Base64;

import com.lordatra.dex.BlockCipher;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public final class AesCipher
{
    private static int cursor;
    private static AesCipher instance;
    /**
     * Key material handed to BlockCipher.transform; decodeString passes a clone, so the shared
     * table itself is never the array given to the transform.
     */
    private static int[] keyTable;
    private static int counter;
    /**
     * Password and salt for buildKey, set once by the constructor.
     */
    private String secret;
    
    static {
        AesCipher.keyTable = new int[] {};
        AesCipher.counter = 0;
        AesCipher.cursor = 1;
    }
    
    private AesCipher(final String secret) {
        super();
        this.secret = secret;
    }
    
    /**
     * Creates the singleton on the first call. If decoding the secret or construction throws, this
     * returns null and leaves instance unset, so a later call tries again.
     */
    public static AesCipher getInstance() {
        AesCipher.counter = (AesCipher.cursor + 49) % 128;
        if (AesCipher.instance == null) {
            try {
                AesCipher.instance = new AesCipher(decodeString(new int[] {}, 17).intern());
                AesCipher.counter = (AesCipher.cursor + 47) % 128;
            }
            catch (final Exception ex) {
                return null;
            }
        }
        return AesCipher.instance;
    }
    
    public final String encrypt(final String plainText) throws Exception {
        // A new Cipher is obtained and keyed on each call, so no cipher state carries over between
        // calls.
        final Cipher instance = Cipher.getInstance(decodeString(new int[] {}, 3).intern());
        // Mode 1 is Cipher.ENCRYPT_MODE, and the key is derived again from the secret on every
        // call.
        instance.init(1, this.buildKey());
        // getBytes uses the platform default charset, so decrypt must run under the same charset
        // to get the same text back.
        final byte[] encrypted = instance.doFinal(plainText.getBytes());
        // Flag 0 is Base64.DEFAULT, so long output contains line breaks, which decode with flag 0
        // accepts.
        final String result = new String(Base64.encodeToString(encrypted, 0));
        AesCipher.counter = (AesCipher.cursor + 49) % 128;
        return result;
    }
    
    public final String decrypt(final String cipherText) throws Exception {
        final Cipher instance = Cipher.getInstance(decodeString(new int[] {}, 3).intern());
        // Mode 2 is Cipher.DECRYPT_MODE. The input must be Base64 of bytes made by encrypt with
        // the same secret; otherwise doFinal fails or yields other bytes.
        instance.init(2, this.buildKey());
        final byte[] decrypted = instance.doFinal(Base64.decode(cipherText.getBytes(), 0));
        final String result = new String(decrypted);
        AesCipher.counter = (AesCipher.cursor + 9) % 128;
        return result;
    }
    
    private SecretKey buildKey() throws NoSuchAlgorithmException, InvalidKeySpecException {
        // The secret supplies both the password chars and the salt bytes, with 20 iterations and a
        // 256-bit key length.
        final SecretKey key = SecretKeyFactory.getInstance(decodeString(new int[] {}, 18).intern()).generateSecret(new PBEKeySpec(this.secret.toCharArray(), this.secret.getBytes(), 20, 256));
        AesCipher.counter = (AesCipher.cursor + 67) % 128;
        return key;
    }
    
    /**
     * Returns data unchanged, as the same reference, when key or data is null. Otherwise it
     * returns a new array of data's length in which each byte is XORed with the key bytes repeated
     * cyclically; for example, key {1,2} and data {5,5,5} give {4,7,4}.
     */
    public static byte[] xorBytes(final byte[] key, final byte[] data) {
        if (key != null) {
            AesCipher.counter = (AesCipher.cursor + 89) % 128;
            if (data == null) {
                return data;
            }
            final byte[] output = new byte[data.length];
            final int dataLength = data.length;
            final int keyLength = key.length;
            int dataIndex = 0;
            int keyIndex = 0;
            AesCipher.cursor = (AesCipher.counter + 29) % 128;
            while (dataIndex < dataLength) {
                AesCipher.cursor = (AesCipher.counter + 77) % 128;
                // wrap around to the start of the key
                if (keyLength == keyIndex) {
                    AesCipher.cursor = (AesCipher.counter + 13) % 128;
                    keyIndex = 0;
                }
                output[dataIndex] = (byte)(data[dataIndex] ^ key[keyIndex]);
                ++dataIndex;
                ++keyIndex;
            }
            return output;
        }
        return data;
    }
    
    // Decodes pairs of ints into chars through the block cipher and keeps the first length chars.
    private static String decodeString(final int[] data, final int length) {
        AesCipher.counter = (AesCipher.cursor + 71) % 128;
        final char[] block = new char[4];
        // Each int carries two chars, high 16 bits first and then low, so n ints yield 2n chars;
        // length trims the result and must not exceed that count.
        final char[] value = new char[data.length << 1];
        final int[] key = (int[])AesCipher.keyTable.clone();
        for (int i = 0; i < data.length; i += 2) {
            AesCipher.cursor = (AesCipher.counter + 29) % 128;
            block[0] = (char)(data[i] >> 16);
            block[1] = (char)data[i];
            block[2] = (char)(data[i + 1] >> 16);
            block[3] = (char)data[i + 1];
            // block is read back right after the call, so the transform's result is taken from
            // block itself.
            BlockCipher.transform(block, key, false);
            // The pair starting at index i fills chars 2i to 2i+3; for example, i = 2 writes
            // value[4] to value[7].
            value[i << 1] = block[0];
            value[(i << 1) + 1] = block[1];
            value[(i << 1) + 2] = block[2];
            value[(i << 1) + 3] = block[3];
        }
        return new String(value, 0, length);
    }
}
