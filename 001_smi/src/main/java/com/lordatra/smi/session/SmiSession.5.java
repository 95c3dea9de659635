package com.lordatra.smi.session;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import java.io.Serializable;
import java.net.URI;
import java.util.concurrent.ScheduledExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.RoamingMonitor;
import com.lordatra.smi.codec.TokenGenerator;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.net.SocketConnection;

public class SmiSession implements Serializable, Runnable {

    public static final String logTag;
    public static String sdkVersion;
    public static ScheduledExecutorService executor;
    public static boolean enabled = false;
    public static boolean debugMode2 = false;
    private static SmiSession instance;
    private int status;
    private static RoamingMonitor connector;
    private long baseTime = 0;
    private long bytesReceived = 0;
    private boolean allowed;
    static int branchCounter;
    static int branchParity;

    public static boolean isDeviceSettingEnabled(Context context) {
        // Below API 17 the setting is read from Settings.System, otherwise from Settings.Global. A
        // missing setting reads as 0, which means false.
        if (Build.VERSION.SDK_INT < 17) {
            int res = Settings.System.getInt(context.getContentResolver(), decodeString(16, '\0', 907).intern(), 0);
            return res != 0;
        } else {
            int res = Settings.Global.getInt(context.getContentResolver(), decodeString(16, '\0', 907).intern(), 0);
            switch (res) {
                case 0:
                    return false;
                default:
                    return true;
            }
        }
    }
    private String endpointUrl;
    private boolean connected = false;
    private static int retryCount = 0;
    private static long interval = 0;
    private static boolean debugMode = false;
    private static String host;
    private static String cachedPrefix;
    private static String appSuffix;
    private static String brand;
    private static long lastSyncTime = 0;
    private URI endpoint;
    private static String cookie;
    private static int maxRetries = 0;

    private static String formatRequestLine(String protocol, String host, int port, String path, String query) {
        String formattedRequest;
        // A port of -1 means the URI gave none, so the port is left out of the formatted string.
        if (port == -1) {
            if (query != null && query.length() != 0) {
                String fmt = decodeString(7, '\0', 927).intern();
                formattedRequest = String.format(fmt, host, path, query);
            } else {
                String fmt = decodeString(4, '\u1920', 923).intern();
                formattedRequest = String.format(fmt, host, path);
            }
        } else if (query != null && query.length() != 0) {
            String fmt = decodeString(10, '\u6729', 941).intern();
            formattedRequest = String.format(fmt, host, port, path, query);
        } else {
            String fmt = decodeString(7, '\0', 934).intern();
            formattedRequest = String.format(fmt, host, port, path);
        }

        // Prefix with the scheme when one is given
        if (protocol != null) {
            int v1 = protocol.length();
            // An empty scheme is treated like null, and no scheme prefix is added.
            if (v1 > 0) {
                formattedRequest = protocol + decodeString(3, '\ue47f', 951).intern() + formattedRequest;
            }
        }

        return formattedRequest;
    }

    /**
     * Rebuilds the endpoint URL with the generated host token in place of the original host.
     */
    private String buildEndpointUrl() {
        String url = "";

        if (endpoint != null && !endpoint.toString().isEmpty()) {
            String urlProtocol = endpoint.getScheme();
            String desired = decodeString(5, '\ua61d', 954).intern();

            urlProtocol.equals(desired);
            String query = endpoint.getQuery();

            if (query == null) {
                query = "";
            }

            String parameters;
            if (query.length() > 0) {
                // url is still empty at this point, so parameters is either the query followed by
                // the separator, or empty when there is no query.
                parameters = query + decodeString(1, '\0', 959).intern() + url;
            } else {
                parameters = url;
            }
            String path = endpoint.getPath();

            String host = this.buildHostToken();

            int port = endpoint.getPort();
            url = formatRequestLine(endpoint.getScheme(), host, port, path, parameters);

            return url;
        } else {
            return "";
        }
    }

    /**
     * Builds the host string from the endpoint host, prefixed by the device hash
     * or, when connected, by the stored host.
     */
    private String buildHostHeader() {
        String prefix = decodeString(1, '\0', 978).intern();
        // Dots become dashes so the whole endpoint host collapses into one label of the new host
        // name.
        String domainStripped = endpoint.getHost()
                .replace(prefix, decodeString(2, '\u672a', 979).intern())
                .replace('.', '-');

        StringBuilder headerBuilder = new StringBuilder(prefix + domainStripped + "");

        // Once connected, the stored host replaces the computed device hash as the leading part.
        if (!connected) {
            String deviceHash = buildDeviceHash();
            headerBuilder.insert(0, deviceHash);
        } else {
            headerBuilder.insert(0, host);
        }

        String result = headerBuilder.toString();
        return result;
    }

    /**
     * Builds the device hash according to the current connection mode.
     */
    private String buildDeviceHash() {
        // This refreshes endpointUrl as a side effect. buildSignatureHash and interleaveSignature
        // read that field, so it must be set before the switch below.
        endpointUrl = formatElapsedTime();

        String deviceHash = "";
        // When retryCount matches no ConnectionMode code, the hash stays empty and the header is
        // just the prefix plus the rewritten domain.
        if (ConnectionMode.PLAIN.code == retryCount) {
            deviceHash = host;
        } else if (ConnectionMode.HALVES.code == retryCount) {
            deviceHash = interleaveHalves(extractSeedPart(), buildSignatureFromHost());
        } else if (ConnectionMode.SIGNATURE.code == retryCount) {
            deviceHash = interleaveSignature(extractSeedPart(), buildSignatureHash());
        }

        return deviceHash;
    }

    private static String extractSeedPart() {
        String result = "";
        String hostSubstring2 = "";
        try {
            // The host needs at least 8 characters for the first part. If the second substring
            // throws, the first part is still returned alone. For example, a 20-character host
            // yields 6 plus 2 = 8 characters, a 10-character host yields 6, and a host under 8
            // characters yields an empty string.
            result = host.substring(2, 8);
            hostSubstring2 = host.substring(18);
        } catch (IndexOutOfBoundsException ignored) {
        }
        return result + hostSubstring2;
    }

    private String buildHostToken() {
        String headerHost = buildHostHeader();
        // With no app suffix, a fixed default follows the separator.
        if (appSuffix.isEmpty()) {
            headerHost = headerHost + decodeString(1, '\u5ada', 981).intern() + decodeString(14, '\0', 982).intern();
        } else {
            headerHost = headerHost + decodeString(1, '\u5ada', 981).intern() + appSuffix;
        }
        return headerHost;
    }

    private String formatElapsedTime() {
        // bytesReceived plus the time since lastSyncTime, in whole minutes
        long timeNow = System.currentTimeMillis();
        // Milliseconds are added before dividing, so bytesReceived counts as milliseconds here.
        // For example, 30000 plus 120000 elapsed gives 150000, which is 2 minutes. The short cast
        // wraps once the total passes 32767 minutes.
        long totalTime = bytesReceived + (timeNow - lastSyncTime);
        totalTime = totalTime / 60000L;
        Short totalAsShort = (short) totalTime;
        String formattedTotal = String.format(decodeString(4, '\0', 1042).intern(), totalAsShort);

        return formattedTotal;
    }

    private String buildSignatureHash() {
        String hostName;
        // A null endpoint or debugMode2 switches to a fixed host name in place of the endpoint
        // host.
        if (endpoint != null && !debugMode2) {
            hostName = endpoint.getHost();
        } else {
            hostName = decodeString(17, '\u79e7', 1105).intern();
        }
        // This runs outside the try, so a host shorter than 8 characters throws out of this method
        // instead of producing an empty signature.
        String vHosts = host.substring(8);
        StringBuilder inputString = new StringBuilder();
        inputString.append(vHosts);
        inputString.append(hostName);
        inputString.append(SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName());
        inputString.append(endpointUrl);

        // Every fifth character of the digest, starting at index 3
        StringBuilder resultBuilder = new StringBuilder();
        try {
            String hashedString = TokenGenerator.digestHex(inputString.toString());
            // Reads indices 3, 8, 13, ..., 38, so a full result is 8 characters and needs a digest
            // of at least 39 characters. A shorter digest throws inside the try, and whatever was
            // appended before the throw is returned.
            for (int index = 3; index < 39; index += 5) {
                char ch = hashedString.charAt(index);
                resultBuilder.append(ch);
            }
        } catch (Exception ex) {
        }
        return resultBuilder.toString();
    }

    /**
     * Builds a signature from the stored host, the endpoint host, the package name
     * and the server message.
     */
    private String buildSignatureFromHost() {
        if (SocketConnection.getServerMessage() != null) {
            SocketConnection.getServerMessage();
        }

        // Same as above: a host shorter than 8 characters throws here, before the try.
        String serverUrl = host.substring(8);

        StringBuilder inputBuilder = new StringBuilder();
        inputBuilder.append(serverUrl);
        inputBuilder.append(endpoint.getHost());
        inputBuilder.append(SmiManager.getInstance().getAppContext().getApplicationContext().getPackageName());
        inputBuilder.append(SocketConnection.getServerMessage());

        // Every third character of the digest, starting at index 3
        StringBuilder resultBuilder = new StringBuilder();
        try {
            String hashedString = TokenGenerator.digestHex(inputBuilder.toString());

            // Reads indices 3, 6, 9, ..., 36, so a full result is 12 characters and needs a digest
            // of at least 37 characters.
            for (int index = 3; index < 39; index += 3) {
                char ch = hashedString.charAt(index);
                resultBuilder.append(ch);
            }
        } catch (Exception ignored) {
        }
        SocketConnection.getServerMessage();
        String result = resultBuilder.toString();

        return result;
    }

    private String interleaveSignature(String host, String signature) {

        // Combine characters of endpointUrl, host and signature
        StringBuilder proxyBuilder = new StringBuilder(decodeString(3, '\u32ff', 1187).intern());

        // endpointUrl needs at least four characters
        if (endpointUrl != null && endpointUrl.length() < 4) {
            return "";
        }
        // A host shorter than 6 characters or a signature shorter than 4 stops at the failing
        // append. The characters built so far are returned.
        try {
            // Take 4th character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(3));

            // Take first 6 characters of host
            proxyBuilder.append(host.substring(0, 6));

            // Take first character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(0));

            // Take first 4 characters of signature
            proxyBuilder.append(signature.substring(0, 4));

            // Take 3rd character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(2));

            // Take remaining characters of host
            proxyBuilder.append(host.substring(6));

            // Take 2nd character of endpointUrl
            proxyBuilder.append(endpointUrl.charAt(1));

            // Take remaining characters of signature
            proxyBuilder.append(signature.substring(4));
        } catch (IndexOutOfBoundsException ignored) {
        }

        return proxyBuilder.toString();

    }

    private static String interleaveHalves(String first, String second) {
        StringBuilder combined = new StringBuilder(decodeString(3, '\u32ff', 1187).intern());
        try {
            // If either part is shorter than 6 characters, the appends stop there and only the
            // prefix plus the completed pieces are returned.
            combined.append(first.substring(0, 6));
            combined.append(second.substring(0, 6));
            combined.append(first.substring(6));
            combined.append(second.substring(6));
        } catch (IndexOutOfBoundsException ex) {
        }
        String result = combined.toString();
        return result;
    }

    public static String getDeviceId() {
        // When deviceConfig is present, it transforms the resolved identifier before it is
        // returned.
        if (DeviceSyncThread.deviceConfig != null) {
            return DeviceSyncThread.deviceConfig.resolve(resolveDeviceIdentifier());
        }
        return resolveDeviceIdentifier();
    }

    /**
     * Resolves the device identifier from the cached prefix, the device data
     * or the encrypted preferences.
     */
    private static String resolveDeviceIdentifier() {
        // The first identifier found is cached in cachedPrefix, so later calls skip the lookups.
        if (cachedPrefix != null && !cachedPrefix.isEmpty()) {
            return cachedPrefix + decodeString(14, '\uf83c', 1280).intern();
        } else if (DeviceSyncThread.deviceData != null && null != DeviceSyncThread.deviceData.getLogBuffer() && !DeviceSyncThread.deviceData.getLogBuffer().isEmpty()) {
            cachedPrefix = DeviceSyncThread.deviceData.getLogBuffer();
            String sufix = decodeString(14, '\uf83c', 1280).intern();
            return cachedPrefix + sufix;
        } else if (SmiManager.getInstance().getAppContext() != null) {
            AesCipher cipher = AesCipher.getInstance();
            String encodedDid = PreferenceStore.getString(decodeString(9, '\uf7e4', 1294).intern(), null);
            if (encodedDid != null) {
                try {
                    String decoded = cipher.decrypt(encodedDid);
                    cachedPrefix = decoded;
                    String sufix = decodeString(14, '\uf83c', 1280).intern();
                    return cachedPrefix + sufix;
                } catch (Exception e) {
                    // A decrypt failure returns empty and leaves the cache unset, so the next call
                    // tries again.
                    return "";
                }
            } else {
                return "";
            }
        } else {
            return "";
        }
    }

    private static String readSecondaryId() {
        String idSuffix = "";
        if (DeviceSyncThread.deviceData != null && null != DeviceSyncThread.deviceData.getSecondaryId()) {
            // An empty secondary id gives an empty result, not just the suffix.
            if (!DeviceSyncThread.deviceData.getSecondaryId().isEmpty()) {
                String v3 = DeviceSyncThread.deviceData.getSecondaryId();
                String di = decodeString(20, '\0', 1303).intern();
                idSuffix = v3 + di;
            }
        }

        return idSuffix;
    }

    /**
     * Computes the MAC of data with the given key, returned as Base64; null on failure.
     */
    private static String hmacBase64(String key, String data) {
        String hashBase64 = null;
        try {
            Mac mac;
            SecretKeySpec secretKey;
            mac = Mac.getInstance(decodeString(8, '\u495f', 1489).intern());
            // The key is encoded with the named charset, while the data below uses the platform
            // default charset.
            secretKey = new SecretKeySpec(key.getBytes(decodeString(5, '\0', 1497).intern()), mac.getAlgorithm());
            mac.init(secretKey);
            byte[] signedBytes = mac.doFinal(data.getBytes());
            // Flag 0 is Base64.DEFAULT, which wraps long output and ends it with a newline.
            hashBase64 = Base64.encodeToString(signedBytes, 0);
        } catch (Exception ignored) {
        }
        return hashBase64;
    }
}
