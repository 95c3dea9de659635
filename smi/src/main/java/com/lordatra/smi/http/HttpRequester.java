/*
 * Sends HTTP GET and POST requests that carry a fixed set of device, app and session headers,
 * reads the body as JSON, and retries failed attempts. postRequest and getRequest both reset
 * lastStatusCode, call configureConnection to build or reuse the shared scheme registry, params
 * and connection manager, and add headers built from SmiSession, TokenProvider, DeviceReporter and
 * the local helpers. They then execute on a DefaultHttpClient. On API 21 and later a PostAbortTask
 * or GetAbortTask enforces activeTimeoutSec in place of socket timeouts. Every field is static, so
 * the timeouts, the cached key, the IP address and the connection manager are shared by all calls,
 * and a token header in a response is passed back to TokenProvider.
 */
package com.lordatra.smi.http;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.LookupStrings;
import com.lordatra.smi.codec.TokenGenerator;
import com.lordatra.smi.codec.UrlResolver;
import com.lordatra.smi.codec.DeviceReporter;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.TokenProvider;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.Enumeration;
import java.util.Timer;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.DefaultHttpRoutePlanner;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public final class HttpRequester {
    /**
     * Seconds. Overwritten from SmiSession.getBatchSize() at the start of every request, but
     * applied only when configureConnection rebuilds the registry.
     */
    private static int maxTimeoutSec;
    /**
     * Seconds. Used in place of maxTimeoutSec when SmiSession.debugMode2 is set.
     */
    private static int defaultTimeoutSec;
    /**
     * Seconds that the abort timer waits on API 21 and later. configureConnection sets it only
     * when it rebuilds the registry.
     */
    private static int activeTimeoutSec;
    private static String charset;
    /**
     * Retry limit. The do-while loops run at most maxRetries + 1 attempts; for example, 2 allows
     * tries 0, 1 and 2, which is three attempts.
     */
    private static int maxRetries;
    /**
     * The HTTP status of the last parsed response, or one of three internal codes: 100011 for an
     * unknown host, 100012 for a connect timeout or a timer abort, and 100016 for a body that is
     * not JSON. The abort tasks also write it from the timer thread.
     */
    static int lastStatusCode;
    /**
     * Ports used for the two registered schemes. configureConnection resets a port to its default
     * when the URL has no explicit port.
     */
    private static int httpPort;
    private static int httpsPort;
    /**
     * Built once and rebuilt only when configureConnection sees a port reset. Every request shares
     * it with the connection manager and the params.
     */
    private static SchemeRegistry schemeRegistry;
    private static ClientConnectionManager connectionManager;
    private static HttpParams httpParams;
    /**
     * Loaded from SmiManager.loadDecodedValue() only while empty, so an empty load is tried again
     * on the next request.
     */
    private static String cachedAppKey;
    /**
     * Looked up only while null. An empty result from getLocalIpAddress is therefore cached as
     * well.
     */
    private static String localIpAddress;
    /**
     * Character table and numeric key that decodeString reads from; every header name and several
     * header values come from it.
     */
    private static char[] encodedChars;
    private static long decodeKey;
    // control-flow counters
    static int flowCounter = 0;
    static int flowState;

    static {
        try {
            flowState = 1;
            char[] cArr = new char[568];
            ByteBuffer.wrap("".getBytes("ISO-8859-1")).asCharBuffer().get(cArr, 0, 568);
            encodedChars = cArr;
            decodeKey = -726930912176874533L;
            maxTimeoutSec = 10;
            defaultTimeoutSec = 5;
            activeTimeoutSec = 10;
            charset = decodeString('\0', 5, 563).intern();
            maxRetries = 2;
            lastStatusCode = 200;
            httpPort = 80;
            httpsPort = 443;
            cachedAppKey = "";
            localIpAddress = null;
            int i = flowCounter + 47;
            flowState = i % 128;
        } catch (Throwable th) {
            // sneakyThrow rethrows any failure without wrapping it, so a failure in this block
            // makes class initialization fail.
            throw sneakyThrow(th);
        }
    }

    // Decodes a string from the encoded character table.
    private static String decodeString(char key, int length, int offset) {
        int i2 = flowState + 107;
        flowCounter = i2 % 128;
        char[] cArr = encodedChars;
        char[] cArr2 = new char[length];
        for (int i3 = 0; i3 < length; i3++) {
            int i4 = flowState + 39;
            flowCounter = i4 % 128;
            // The mask is (i3 * decodeKey) ^ key, cut to 16 bits by the char cast. For i3 = 0 it
            // is just key, so with key '\0' the first character is the table character unchanged.
            cArr2[i3] = (char) (cArr[offset + i3] ^ ((i3 * decodeKey) ^ key));
        }
        return new String(cArr2);
    }

    /**
     * Returns whatever the last request or a fired abort task stored.
     */
    public static int getLastStatusCode() {
        int i2 = flowState + 113;
        flowCounter = i2 % 128;
        int i4 = lastStatusCode;
        int i6 = flowCounter + 39;
        flowState = i6 % 128;
        return i4;
    }

    /**
     * Returns whether PackageManager reports a non-empty installer package name for this app's own
     * package.
     */
    private static boolean isInstalledFromStore() {
        int i2 = flowCounter + 53;
        flowState = i2 % 128;
        // value returned when the installer lookup fails
        boolean z = i2 % 2 == 0;
        try {
            // Any Throwable here, including a missing context, falls through to the catch.
            boolean installed = !TextUtils.isEmpty(SmiManager.getInstance().getAppContext().getPackageManager().getInstallerPackageName(SmiManager.getInstance().getAppContext().getPackageName()));
            if (!installed) {
                int i3 = flowState + 73;
                flowCounter = i3 % 128;
            }
            return installed;
        } catch (Throwable th) {
            return z;
        }
    }

    /**
     * Decides whether the shared HTTP setup must be rebuilt for this URL, and rebuilds it if so. A
     * malformed URL throws, and the calling request loop counts that as a failed attempt.
     */
    private static void configureConnection(String url) throws Exception {
        boolean z = false;
        URL parsedUrl = new URL(url);
        int port = parsedUrl.getPort();
        String protocol = parsedUrl.getProtocol();
        // Compared with the scheme name at table offset 0, the same name registered with httpPort
        // below; the name at offset 4 goes with httpsPort.
        if (protocol.equals(decodeString('\u79f2', 4, 0).intern())) {
            int i2 = flowState + 43;
            flowCounter = i2 % 128;
            // getPort() returns -1 when the URL gives no port. Only then is a non-default stored
            // port reset, and the reset forces a rebuild.
            if (port == -1 && httpPort != 80) {
                z = true;
                httpPort = 80;
            }
        } else if (protocol.equals(decodeString('\u78fd', 5, 4).intern()) && port == -1 && httpsPort != 443) {
            int i4 = flowState + 93;
            flowCounter = i4 % 128;
            z = true;
            httpsPort = 443;
        }
        // A rebuild happens on the first call or after a port reset. Otherwise the existing
        // registry, params and manager are reused, and new timeout values are not applied.
        if (schemeRegistry == null || z) {
            SchemeRegistry registry = new SchemeRegistry();
            schemeRegistry = registry;
            registry.register(new Scheme(decodeString('\u79f2', 4, 0).intern(), PlainSocketFactory.getSocketFactory(), httpPort));
            schemeRegistry.register(new Scheme(decodeString('\u78fd', 5, 4).intern(), new SslSocketFactory(), httpsPort));
            httpParams = new BasicHttpParams();
            // debugMode2 selects defaultTimeoutSec, and otherwise maxTimeoutSec is used. Below API
            // 21 the value goes into the params as connection and socket timeouts in milliseconds,
            // for example 10 s becomes 10000 ms. On 21 and later it is only stored for the abort
            // timer.
            if (SmiSession.debugMode2) {
                if (Build.VERSION.SDK_INT < 21) {
                    int i5 = flowState + 117;
                    flowCounter = i5 % 128;
                    HttpConnectionParams.setConnectionTimeout(httpParams, defaultTimeoutSec * 1000);
                    HttpConnectionParams.setSoTimeout(httpParams, defaultTimeoutSec * 1000);
                } else {
                    activeTimeoutSec = defaultTimeoutSec;
                    int i6 = flowState + 83;
                    flowCounter = i6 % 128;
                }
            } else if (Build.VERSION.SDK_INT < 21) {
                int i7 = flowState + 125;
                flowCounter = i7 % 128;
                HttpConnectionParams.setConnectionTimeout(httpParams, maxTimeoutSec * 1000);
                HttpConnectionParams.setSoTimeout(httpParams, maxTimeoutSec * 1000);
            } else {
                activeTimeoutSec = maxTimeoutSec;
            }
            // The old manager is shut down before it is replaced, which releases its pooled
            // connections.
            ClientConnectionManager clientConnectionManager = connectionManager;
            if (clientConnectionManager != null) {
                clientConnectionManager.shutdown();
            }
            connectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry);
        }
    }

    /**
     * Returns the package name, a one-character separator from table offset 9, and versionName. A
     * missing package throws NameNotFoundException, which the calling request loop counts as a
     * failed attempt.
     */
    private static String getAppVersion(Context ctx) throws PackageManager.NameNotFoundException {
        int i2 = flowState + 21;
        flowCounter = i2 % 128;
        String str = "";
        PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        if (packageInfo == null) {
            return str;
        }
        str = ctx.getPackageName() + decodeString('\0', 1, 9).intern() + packageInfo.versionName;
        int i3 = flowCounter + 91;
        flowState = i3 % 128;
        return str;
    }

    /**
     * Adds headers only for ALTERNATE and FALLBACK modes and returns at once for any other mode.
     */
    private static void applyPostHeaders(HttpPost post, RequestMode mode) throws Exception {
        int i2 = flowState + 63;
        flowCounter = i2 % 128;
        if (RequestMode.ALTERNATE != mode && RequestMode.FALLBACK != mode) {
            return;
        }
        // Both modes send the manufacturer and LookupStrings.empty. The header at offset 30 gets
        // the value at offset 39 for FALLBACK and the value at offset 44 for ALTERNATE.
        post.setHeader(decodeString('\0', 10, 10).intern(), Build.MANUFACTURER);
        post.setHeader(decodeString('\u1333', 10, 20).intern(), LookupStrings.empty);
        if (RequestMode.FALLBACK == mode) {
            int i4 = flowState + 3;
            flowCounter = i4 % 128;
            post.setHeader(decodeString('\0', 9, 30).intern(), decodeString('\0', 5, 39).intern());
        } else {
            post.setHeader(decodeString('\0', 9, 30).intern(), decodeString('\0', 5, 44).intern());
        }
        // The server URL and the session token are sent only when they are non-null and non-empty.
        String serverUrl = SmiSession.getServerUrl();
        if (serverUrl != null) {
            int i5 = flowCounter + 117;
            flowState = i5 % 128;
            if (!serverUrl.isEmpty()) {
                post.setHeader(decodeString('\ub648', 9, 49).intern(), serverUrl);
            }
        }
        String sessionToken = SmiSession.getSessionToken();
        if (sessionToken != null && !sessionToken.isEmpty()) {
            int i6 = flowCounter + 63;
            flowState = i6 % 128;
            post.setHeader(decodeString('\0', 9, 58).intern(), sessionToken);
        }
    }

    /**
     * Posts postBody and returns the parsed JSON response. It throws the last attempt's exception
     * when no attempt produced a parsed response.
     */
    public static JSONObject postRequest(Context ctx, String url, String postBody, boolean unsecureConnection, RequestMode reqMode) throws Exception {
        JSONObject response = new JSONObject();
        // These are read again on every call, so later changes in SmiSession affect the next
        // request.
        maxTimeoutSec = SmiSession.getBatchSize();
        maxRetries = SmiSession.getCacheVersion();
        int tries = 0;
        Exception exception = null;
        do {
            try {
                String targetUrl = url;
                // Outside debugMode2 the endpoint is resolved for each attempt from the mode and
                // the attempt index, so retries may go to a different URL.
                if (!SmiSession.debugMode2) {
                    new UrlResolver();
                    targetUrl = UrlResolver.resolveEndpoint(url, reqMode, tries);
                }
                // Resets the status and the exception so that a success after a failed attempt
                // leaves neither one stale.
                lastStatusCode = 200;
                exception = null;
                configureConnection(targetUrl);
                ClientConnectionManager clientConnectionManager = connectionManager;
                DefaultHttpClient client = new DefaultHttpClient(clientConnectionManager, httpParams);
                // Only when unsecureConnection is false does the client get a
                // DefaultHttpRoutePlanner over the shared registry.
                if (!unsecureConnection) {
                    client.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }
                HttpPost httpPost = new HttpPost(targetUrl);
                httpPost.setHeader(decodeString('\u8306', 12, 102).intern(), decodeString('\0', 16, 114).intern());
                httpPost.setHeader(decodeString('\0', 13, 130).intern(), decodeString('\u1769', 7, 143).intern());
                httpPost.setHeader(decodeString('\u5d6e', 9, 150).intern(), getAppVersion(ctx));
                String storage = getStorageInfo();
                // getStorageInfo returns an empty string on failure, so the storage header is then
                // left out.
                if (!storage.isEmpty()) {
                    int i4 = flowState + 85;
                    flowCounter = i4 % 128;
                    httpPost.setHeader(decodeString('\0', 11, 159).intern(), storage);
                }
                applyPostHeaders(httpPost, reqMode);
                String tokenGenerated = TokenGenerator.generateToken();
                // With no generated token the attempt fails with an exception. The generic catch
                // takes it, and the loop condition decides whether to retry.
                if (tokenGenerated == null) {
                    throw new Exception(decodeString('\0', 21, 170).intern());
                }
                String reportedDeviceId = DeviceReporter.getToken();
                if (reportedDeviceId != null) {
                    int i8 = flowState + 97;
                    flowCounter = i8 % 128;
                    if (!reportedDeviceId.isEmpty()) {
                        httpPost.setHeader(decodeString('\0', 10, 191).intern(), DeviceReporter.getToken());
                    }
                }
                if (cachedAppKey.isEmpty()) {
                    int i10 = flowCounter + 89;
                    flowState = i10 % 128;
                    SmiManager.getInstance();
                    cachedAppKey = SmiManager.loadDecodedValue();
                }
                httpPost.setHeader(decodeString('\u3adc', 13, 201).intern(), cachedAppKey);
                httpPost.setHeader(decodeString('\0', 19, 214).intern(), tokenGenerated);
                httpPost.setHeader(decodeString('\uacf2', 9, 233).intern(), LookupStrings.Keys.label + Build.VERSION.RELEASE);
                httpPost.setHeader(decodeString('\u27df', 8, 242).intern(), String.valueOf(SmiManager.getInstance().isEnabled()));
                TokenProvider.getToken();
                httpPost.setHeader(decodeString('\0', 20, 274).intern(), TokenProvider.getToken());
                // The header at offset 294 carries one of two one-character values, depending on
                // whether the port server is running.
                if (SmiSession.isPortServerRunning()) {
                    httpPost.setHeader(decodeString('\u48dc', 8, 294).intern(), decodeString('\u6555', 1, 302).intern());
                } else {
                    httpPost.setHeader(decodeString('\u48dc', 8, 294).intern(), decodeString('\0', 1, 303).intern());
                }
                // The WebView header is sent only in SECOND_PLACEHOLDER mode. addHeader appends it
                // instead of replacing an existing header of the same name.
                if (reqMode == RequestMode.SECOND_PLACEHOLDER) {
                    int i13 = flowState + 79;
                    flowCounter = i13 % 128;
                    String webViewVersion = getWebViewVersion();
                    if (webViewVersion != null && !webViewVersion.isEmpty()) {
                        int i15 = flowState + 51;
                        flowCounter = i15 % 128;
                        httpPost.addHeader(decodeString('\0', 8, 304).intern(), webViewVersion);
                    }
                }
                httpPost.setHeader(decodeString('\0', 6, 347).intern(), decodeString('\0', 16, 114).intern());
                // The body is encoded with the charset decoded in the static block, the same one
                // used to read the response.
                httpPost.setEntity(new StringEntity(postBody, charset));
                httpPost.setHeader(decodeString('\u8500', 12, 353).intern(), String.valueOf(isInstalledFromStore()));
                String intern = decodeString('\u4a59', 9, 365).intern();
                if (localIpAddress == null) {
                    localIpAddress = getLocalIpAddress();
                }
                httpPost.setHeader(intern, localIpAddress);
                Timer timer = null;
                // On API 21 and later a daemon timer aborts the request after activeTimeoutSec *
                // 1000 ms. The daemon flag keeps the timer thread from holding the process open.
                if (Build.VERSION.SDK_INT >= 21) {
                    PostAbortTask postAbortTask = new PostAbortTask(httpPost);
                    timer = new Timer(true);
                    timer.schedule(postAbortTask, activeTimeoutSec * 1000);
                }
                HttpResponse httpResponse = client.execute(httpPost);
                if (timer != null) {
                    timer.cancel();
                }
                // The body counts as gzipped when any header under the name at offset 331 has
                // exactly the value at offset 327; the value comparison is case-sensitive.
                Header[] contentEncoding = httpResponse.getHeaders(decodeString('\u1855', 16, 331).intern());
                boolean usingGZipEncoding = false;
                for (Header header : contentEncoding) {
                    if (header.getValue().equals(decodeString('\0', 4, 327).intern())) {
                        usingGZipEncoding = true;
                        break;
                    }
                }
                // A token header in the response replaces the stored TokenProvider token, which
                // later requests then send.
                Header headerToken = httpResponse.getFirstHeader(decodeString('\0', 20, 274).intern());
                if (headerToken != null) {
                    int i30 = flowState + 29;
                    flowCounter = i30 % 128;
                    TokenProvider.setToken(headerToken.getValue());
                }
                String result;
                HttpEntity entity = httpResponse.getEntity();
                if (usingGZipEncoding) {
                    InputStream instream = AndroidHttpClient.getUngzippedContent(entity);
                    // The gzipped body is read line by line through an 8192-character buffer. Line
                    // breaks are dropped, which JSON parsing tolerates outside string values.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, charset), 8192);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    result = EntityUtils.toString(entity, charset);
                }
                // The body is parsed before the status is read, so a non-JSON body gives 100016
                // even for an HTTP error status.
                response = new JSONObject(result);
                // A status other than 200 is only recorded. The parsed JSON is still returned and
                // no exception is thrown.
                lastStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (lastStatusCode != 200) {
                    int i35 = flowState + 107;
                    flowCounter = i35 % 128;
                    httpResponse.getStatusLine().getReasonPhrase();
                    int i36 = flowState + 9;
                    flowCounter = i36 % 128;
                }
                // Any parsed response ends the retry loop, whatever its status.
                break;
            } catch (JSONException e) {
                lastStatusCode = 100016;
                exception = e;
            } catch (ConnectTimeoutException e2) {
                lastStatusCode = 100012;
                exception = e2;
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
                lastStatusCode = 100011;
                exception = e3;
            } catch (Exception e4) {
                exception = e4;
            }
            tries++;
            // retry while attempts remain and the failure was a timeout or debug mode is off
        } while (tries <= maxRetries && (lastStatusCode == 100012 || !SmiSession.debugMode2));
        // For example, with maxRetries 2 and debugMode2 set, a connect timeout is tried three
        // times and a JSON error only once. The last failure is then thrown.
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * Works like postRequest, with four differences: no URL resolution, no mode headers, no
     * enabled-state header and no WebView header. A failed attempt is retried only when debugMode2
     * is off, whatever the error.
     */
    public static JSONObject getRequest(Context ctx, String url, boolean unsecureConnection) throws Exception {
        int tries = 0;
        Exception exception = null;
        JSONObject response = new JSONObject();
        maxTimeoutSec = SmiSession.getBatchSize();
        maxRetries = SmiSession.getCacheVersion();
        do {
            try {
                lastStatusCode = 200;
                exception = null;
                configureConnection(url);
                ClientConnectionManager clientConnectionManager = connectionManager;
                Timer timer = null;
                DefaultHttpClient client = new DefaultHttpClient(clientConnectionManager, httpParams);
                if (!unsecureConnection) {
                    client.setRoutePlanner(new DefaultHttpRoutePlanner(schemeRegistry));
                }
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(decodeString('\u8306', 12, 102).intern(), decodeString('\0', 16, 114).intern());
                httpGet.setHeader(decodeString('\0', 13, 130).intern(), decodeString('\u1769', 7, 143).intern());
                httpGet.setHeader(decodeString('\u5d6e', 9, 150).intern(), getAppVersion(ctx));
                String storage = getStorageInfo();
                if (!storage.isEmpty()) {
                    int i2 = flowState + 81;
                    flowCounter = i2 % 128;
                    httpGet.setHeader(decodeString('\0', 11, 159).intern(), storage);
                }
                String tokenGenerated = TokenGenerator.generateToken();
                if (tokenGenerated == null) {
                    throw new Exception(decodeString('\0', 21, 170).intern());
                }
                String reportedDeviceId = DeviceReporter.getToken();
                if (reportedDeviceId != null && !reportedDeviceId.isEmpty()) {
                    httpGet.setHeader(decodeString('\0', 10, 191).intern(), DeviceReporter.getToken());
                }
                if (cachedAppKey.isEmpty()) {
                    SmiManager.getInstance();
                    cachedAppKey = SmiManager.loadDecodedValue();
                }
                httpGet.setHeader(decodeString('\u3adc', 13, 201).intern(), cachedAppKey);
                httpGet.setHeader(decodeString('\0', 19, 214).intern(), tokenGenerated);
                httpGet.setHeader(decodeString('\uacf2', 9, 233).intern(), LookupStrings.Keys.label + Build.VERSION.RELEASE);
                TokenProvider.getToken();
                httpGet.setHeader(decodeString('\0', 20, 274).intern(), TokenProvider.getToken());
                if (SmiSession.isPortServerRunning()) {
                    httpGet.setHeader(decodeString('\u48dc', 8, 294).intern(), decodeString('\u6555', 1, 302).intern());
                } else {
                    httpGet.setHeader(decodeString('\u48dc', 8, 294).intern(), decodeString('\0', 1, 303).intern());
                }
                httpGet.setHeader(decodeString('\0', 6, 347).intern(), decodeString('\0', 16, 114).intern());
                httpGet.setHeader(decodeString('\u8500', 12, 353).intern(), String.valueOf(isInstalledFromStore()));
                String intern = decodeString('\u4a59', 9, 365).intern();
                if (localIpAddress == null) {
                    int i6 = flowCounter + 15;
                    flowState = i6 % 128;
                    localIpAddress = getLocalIpAddress();
                }
                httpGet.setHeader(intern, localIpAddress);
                if (Build.VERSION.SDK_INT >= 21) {
                    GetAbortTask getAbortTask = new GetAbortTask(httpGet);
                    timer = new Timer(true);
                    timer.schedule(getAbortTask, activeTimeoutSec * 1000);
                }
                HttpResponse httpResponse = client.execute(httpGet);
                if (timer != null) {
                    timer.cancel();
                }
                // Scans all response headers with case-insensitive names. The header named at
                // offset 331 with exactly the value at offset 327 marks gzip, and the token header
                // updates TokenProvider.
                Header[] contentEncoding = httpResponse.getAllHeaders();
                boolean usingGZipEncoding = false;
                for (Header header : contentEncoding) {
                    header.getName();
                    header.getValue();
                    if (header.getName().equalsIgnoreCase(decodeString('\u1855', 16, 331).intern())
                            && header.getValue().equals(decodeString('\0', 4, 327).intern())) {
                        usingGZipEncoding = true;
                    } else if (header.getName().equalsIgnoreCase(decodeString('\0', 20, 274).intern())) {
                        int i5 = flowCounter + 123;
                        flowState = i5 % 128;
                        TokenProvider.setToken(header.getValue());
                    }
                }
                String result;
                HttpEntity entity = httpResponse.getEntity();
                if (usingGZipEncoding) {
                    InputStream instream = AndroidHttpClient.getUngzippedContent(entity);
                    BufferedReader reader = new BufferedReader(new InputStreamReader(instream, charset), 8192);
                    StringBuilder sb = new StringBuilder();
                    while (true) {
                        String line = reader.readLine();
                        if (line == null) {
                            break;
                        }
                        int i14 = flowCounter + 75;
                        flowState = i14 % 128;
                        sb.append(line);
                    }
                    result = sb.toString();
                } else {
                    int i15 = flowCounter + 101;
                    flowState = i15 % 128;
                    result = EntityUtils.toString(entity, charset);
                }
                // A non-JSON body gives 100016. A non-200 status is recorded but still returns the
                // parsed object.
                response = new JSONObject(result);
                lastStatusCode = httpResponse.getStatusLine().getStatusCode();
                if (lastStatusCode != 200) {
                    httpResponse.getStatusLine().getReasonPhrase();
                }
                break;
            } catch (JSONException e) {
                lastStatusCode = 100016;
                exception = e;
            } catch (ConnectTimeoutException e2) {
                lastStatusCode = 100012;
                exception = e2;
            } catch (UnknownHostException e3) {
                e3.printStackTrace();
                lastStatusCode = 100011;
                exception = e3;
            } catch (Exception e4) {
                exception = e4;
            }
            tries++;
        } while (tries <= maxRetries && !SmiSession.debugMode2);
        if (exception != null) {
            throw exception;
        }
        return response;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order. It returns an
     * empty string when there is none or when any exception occurs.
     */
    private static String getLocalIpAddress() {
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();
            int i2 = flowState + 103;
            flowCounter = i2 % 128;
            while (nis.hasMoreElements()) {
                int i3 = flowState + 103;
                flowCounter = i3 % 128;
                Enumeration<InetAddress> inetAddresses = nis.nextElement().getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (inetAddress.isLoopbackAddress()) {
                        continue;
                    }
                    int i4 = flowCounter + 65;
                    flowState = i4 % 128;
                    boolean isIpv4 = inetAddress instanceof Inet4Address;
                    if (isIpv4) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
            int i5 = flowState + 39;
            flowCounter = i5 % 128;
        } catch (Exception e) {
            // no address available
        }
        return "";
    }

    /**
     * Returns the WebView package name, the separator at offset 9 and versionName. It returns null
     * when there is no app context or the package is not found.
     */
    private static String getWebViewVersion() {
        int i2 = flowCounter + 115;
        flowState = i2 % 128;
        String str = null;
        if (null != SmiManager.getInstance().getAppContext()) {
            int i4 = flowState + 117;
            flowCounter = i4 % 128;
            try {
                // From Android O the current WebView package is asked for directly. Earlier
                // versions look up a fixed package name from table offset 475.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    PackageInfo pInfo = WebView.getCurrentWebViewPackage();
                    str = pInfo.packageName + decodeString('\0', 1, 9).intern() + pInfo.versionName;
                } else {
                    PackageInfo pInfo = SmiManager.getInstance().getAppContext().getPackageManager().getPackageInfo(decodeString('\u3d09', 18, 475).intern(), 0);
                    str = pInfo.packageName + decodeString('\0', 1, 9).intern() + pInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                return null;
            }
        }
        return str;
    }

    /**
     * Reports free space, and on API 18 and later total space, for the parent of the app's cache
     * directory as text. Any exception is sent to EventReporter and gives an empty string.
     */
    private static String getStorageInfo() {
        try {
            StatFs statFs = new StatFs(SmiManager.getInstance().getAppContext().getCacheDir().getParent());
            if (Build.VERSION.SDK_INT < 18) {
                // Below API 18 only the available amount is returned, in units of 1048576 bytes.
                // The cast to long keeps the int product from overflowing.
                return String.valueOf((long) statFs.getBlockSize() * statFs.getAvailableBlocks() / 1048576L);
            }
            long bytesAvailable = statFs.getBlockSizeLong() * statFs.getAvailableBlocksLong();
            long totalBytes = statFs.getTotalBytes();
            long availInMb;
            long totalInMb;
            // From API 26 the unit is 1,000,000 bytes, and before that it is 1048576 bytes. For
            // example, 5,000,000,000 free bytes gives 5000 on 26 and later, and 4768 before.
            if (Build.VERSION.SDK_INT >= 26) {
                int i2 = flowCounter + 39;
                flowState = i2 % 128;
                availInMb = bytesAvailable / 1000000L;
                totalInMb = totalBytes / 1000000L;
            } else {
                availInMb = bytesAvailable / 1048576L;
                totalInMb = totalBytes / 1048576L;
            }
            // Free and total are joined by the separator at offset 9.
            String str = availInMb + decodeString('\0', 1, 9).intern() + totalInMb;
            int i3 = flowCounter + 93;
            flowState = i3 % 128;
            return str;
        } catch (Exception exception) {
            EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.NINE), EventReporter.lookupAltName(EventReporter.Channel.ONE), decodeString('\u4f39', 18, 545).intern() + exception, -1);
        }
        return "";
    }

    /**
     * Throws th unchanged, including checked types, through an unchecked generic cast. It never
     * returns; the RuntimeException return type lets callers write throw sneakyThrow(th).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
