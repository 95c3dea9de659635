/*
 * A timer task that aborts the HTTP GET it was built with and then records 100012 in
 * HttpRequester.lastStatusCode. HttpRequester.getRequest schedules it on a daemon Timer for
 * activeTimeoutSec seconds on API 21 and later, and cancels the timer once client.execute returns.
 */
package com.lordatra.smi.http;

import com.lordatra.dex.ByteMixer;

import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;

final class GetAbortTask extends TimerTask {
    /**
     * The request to abort; run() does nothing when it is null.
     */
    private HttpGet request;
    private static char key = '\u6464';
    private static int flowCounter = 0;
    private static int flowState = 1;

    GetAbortTask(HttpGet req) {
        this.request = req;
    }

    @Override
    public final void run() {
        int i2 = flowState + 39;
        flowCounter = i2 % 128;
        if (this.request != null) {
            decodeString("\0\0\0\0", "", -71265822, '\uf78b', "").intern();
            decodeString("\0\0\0\0", "", -1023560968, '\u817a', "").intern();
            // abort() makes the execute call blocked on this request throw, and getRequest catches
            // that as a failed attempt.
            this.request.abort();
            // Written after the abort, with the same code that getRequest and postRequest set for
            // a ConnectTimeoutException.
            HttpRequester.lastStatusCode = 100012;
            int i4 = flowState + 23;
            flowCounter = i4 % 128;
        }
        int i5 = flowState + 71;
        flowCounter = i5 % 128;
    }

    /**
     * The output has as many characters as str3. Before each character it calls ByteMixer.mix on
     * the two working arrays with the index. It then XORs the character with the working char at
     * (index + 3) % 4 and with the static key.
     */
    private static String decodeString(String str, String str2, int i, char c, String str3) {
        char[] charArray = str3.toCharArray();
        char[] charArray2 = str2.toCharArray();
        char[] charArray3 = str.toCharArray();
        char[] cArr = (char[]) charArray2.clone();
        char[] cArr2 = (char[]) charArray3.clone();
        cArr[0] = (char) (cArr[0] ^ c);
        cArr2[2] = (char) (cArr2[2] + i);
        char[] cArr3 = new char[charArray.length];
        for (int i2 = 0; i2 < charArray.length; i2++) {
            int i3 = flowState + 123;
            flowCounter = i3 % 128;
            ByteMixer.mix(cArr, cArr2, i2);
            cArr3[i2] = (char) (charArray[i2] ^ cArr[(i2 + 3) % 4] ^ key);
        }
        String result = new String(cArr3);
        int i4 = flowCounter + 117;
        flowState = i4 % 128;
        return result;
    }
}
