/*
 * Chooses the address a request should use from its RequestMode, a timestamp kept in
 * PreferenceStore and the session's cache version. A disabled session or an unrecognised mode
 * returns the URL unchanged, while plain mode returns one of two decoded strings. Local, hybrid
 * and secure modes may instead get the URL rewritten to carry the device id. Every fixed string is
 * deciphered with CharCipher using the four char keys.
 */
package com.lordatra.smi.codec;

import com.lordatra.dex.CharCipher;
import com.lordatra.smi.http.RequestMode;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.session.SmiSession;

import java.net.MalformedURLException;
import java.net.URL;

public final class UrlResolver {

	/**
	 * The four keys are passed to CharCipher.decipher in this order.
	 */
	private static char keyA = 0x6de9;
	private static char keyB = 0x11cc;
	private static char keyC = 0x920d;
	private static char keyD = 0x974c;

	public static String resolveEndpoint(String url, RequestMode mode, int cacheVersion) {
		String cacheKey;
		if (SmiSession.isDisabled()) {
			cacheKey= url;
			return cacheKey;
		}
		
		// Plain mode never returns the URL; the second string is chosen when no timestamp is
		// stored and the versions match, or when the stored time has passed.
		if (RequestMode.MODE_PLAIN == mode) {
			cacheKey = decodeString("").intern();
			long val = PreferenceStore.getLong(decodeString("").intern(), -1L);
			if((-1 == val
					&& SmiSession.getCacheVersion() == cacheVersion)
					|| (-1 != val
					&& val < System.currentTimeMillis())) {
				cacheKey = decodeString("").intern();
			}
		} 	else if ((RequestMode.MODE_LOCAL == mode)
					|| (RequestMode.MODE_HYBRID == mode)
					|| (RequestMode.MODE_SECURE  == mode)) {
			
			long val = PreferenceStore.getLong(decodeString("").intern(), -1L);
			// -1 marks a missing timestamp; rewriting happens when it is missing and the versions
			// differ, or when the stored time is still in the future.
			if(-1 == val && SmiSession.getCacheVersion() != cacheVersion
					|| -1 != val && val > System.currentTimeMillis()) {
				
				return buildKey(url);
			}
			cacheKey = url;
		} else {
			cacheKey = url;
		}
		
		return cacheKey;
	}
	
	private static String buildKey(String url) {
		try {
			final URL baseU = new URL(url);
			String proto = baseU.getProtocol();
			String host = baseU.getHost();
			String uri = baseU.getFile();
			// With no device data or id, the original URL comes back unchanged.
			String ui = DeviceSyncThread.deviceData == null ? null : DeviceSyncThread.deviceData.getDeviceId();
			if(ui != null) {
				// The result is protocol, a decoded separator, the device id, the host, an
				// optional port and the file part; a URL with port 8080 gets ":8080", while an
				// absent port (-1) adds nothing.
				StringBuilder buf = new StringBuilder(proto).append(decodeString("").intern());
				buf.append(ui);
				buf.append(host);
				if (baseU.getPort() != -1) {
					buf.append(':').append(baseU.getPort());
				}
				buf.append(uri);
				return buf.toString();
			}
		} catch (MalformedURLException e) {
			return url;
		}
		return url;
	}
	
	// Deciphers the text two chars at a time; the first decoded char holds the length
	private static  String decodeString(String text) {
		char[] chars = text.toCharArray();
		char[] buf = new char[chars.length];
		char[] intArr = new char[2];
		// The loop reads chars in pairs, so the text must have an even length.
		for(int i = 0 ; i < chars.length ;) {
			intArr[0] = chars[i];
			intArr[1] = chars[i + 1];
			CharCipher.decipher(intArr, keyA, keyB, keyC, keyD);
			buf[i] = intArr[0];
			buf[i + 1] = intArr[1];
			i += 2;
		}
		// The first deciphered char gives the count of chars that follow it, so it must be at most
		// the array length minus one.
		int len = buf[0];
		return new String(buf, 1, len);
	}
}
