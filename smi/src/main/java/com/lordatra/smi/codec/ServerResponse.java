package com.lordatra.smi.codec;

import org.json.JSONException;
import org.json.JSONObject;

public final class ServerResponse
{
    private String firstText;
    private String secondText;
    private String thirdText;
    private String fourthText;

    public ServerResponse() {
        super();
        this.firstText = "";
        this.secondText = "";
        this.thirdText = "";
        this.fourthText = "";
    }
    
    public ServerResponse(final JSONObject json) throws JSONException {
        super();
        this.firstText = "";
        this.secondText = "";
        this.thirdText = "";
        this.fourthText = "";
        if (json != null) {
            if (json.has(decodeString('\ua0af', 3, 0).intern())) {
                if (!json.isNull(decodeString('\ua0af', 3, 0).intern())) {
                    this.firstText = json.getString(decodeString('\ua0af', 3, 0).intern());
                }
            }
            if (json.has(decodeString('\0', 3, 3).intern())) {
                if (!json.isNull(decodeString('\0', 3, 3).intern())) {
                    this.secondText = json.getString(decodeString('\0', 3, 3).intern());
                }
            }
            if (json.has(decodeString('\0', 8, 6).intern())) {
                if (!json.isNull(decodeString('\0', 8, 6).intern())) {
                    this.thirdText = json.getString(decodeString('\0', 8, 6).intern());
                }
            }
            if (json.has(decodeString('\u39cc', 10, 14).intern())) {
                if (!json.isNull(decodeString('\u39cc', 10, 14).intern())) {
                    this.fourthText = json.getString(decodeString('\u39cc', 10, 14).intern());
                }
            }
        }
    }
    
    public final String getFirstText() {
        final String firstText = this.firstText;
        return firstText;
    }
    
    public final String getSecondText() {
        final String secondText = this.secondText;
        return secondText;
    }
    
    public final String getThirdText() {
        final String thirdText = this.thirdText;
        return thirdText;
    }
    
    // Decodes an obfuscated string stored in encodedChars
    private static String decodeString(final char c, final int n, final int n2) {
        final char[] array = new char[n];
        for (int index = 0; index < n; index++) {
            array[index] = (char) (int) (encodedChars[n2 + index] ^ index * xorKey ^ c);
        }
        return new String(array);
    }

    private static long xorKey;

    private static char[] encodedChars;

    static {
        encodedChars = new char[]{};
        xorKey = 9031352316547776929L;
    }
}
