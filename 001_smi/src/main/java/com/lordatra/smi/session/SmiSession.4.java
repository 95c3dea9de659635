package com.lordatra.smi.session;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.AesCipher;
import com.lordatra.smi.codec.DeviceSyncThread;
import com.lordatra.smi.codec.RoamingMonitor;
import com.lordatra.smi.info.EventReporter;
import com.lordatra.smi.location.PreferenceStore;
import com.lordatra.smi.net.PortServer;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import org.json.JSONObject;

/**
 * Builds sessions that pick a data route from connectivity, sync state and a cached configuration.
 * Most state is static and shared by every session; run() does the network work for one session.
 */
public class SmiSession implements Serializable, Runnable {
	public static String logTag;

	private static String logSuffix;
	public static final String sdkVersion;

	private String packageName = "";

	private String userAgent = "";
	private int site = 0;
	private String token = "";
	private String url = "";
	private boolean completed = false;
	private final String identifier;
	private static String apiKey2;
	private String authToken = "";
	private static boolean connected2;
	private static int maxRetries2;
	private static int connectTimeout;
	private static int maxRetries;

	public static boolean enabled;

	private static boolean defaultEnabled;
	private static boolean cachingEnabled;
	private static boolean configLoaded2;
	private static boolean active;

	public static ConnectionType config;

	private static long lastSyncTime;

	private static String serverUrl;
	private static String accessKey;

	private int status;
	private boolean cancelled;
	private static boolean connectionPending;
	private static boolean busy;
	private static DeviceSyncThread syncThread;
	private static RoamingMonitor connector;
	private static int sequenceCounter;
	private static PortServer settings;
	private static SmiSession instance;
	private static boolean compressed;
	static int counter;

	public static ScheduledExecutorService executor;
	private Exception lastError;

	private URI uri;
	static int counter2;
	protected static ScheduledFuture pendingTask;
	private static int connectState;

	/**
	 * Null, empty or malformed URLs give false; otherwise only the host suffix is compared.
	 */
	public static boolean isAllowedUrl(final String url){
		boolean result = false;
		if(url != null && !url.isEmpty()){
			try {
				String host = new URL(url).getHost();
				if (!host.isEmpty()) {
					result = host.endsWith(decodeString(11, '\ud87b', 270).intern());
				}
			} catch (final MalformedURLException e) {
				e.getMessage();
			}
		}
		return result;
	}

	/**
	 * Stops any previous monitor first, so only one poller runs.
	 */
	private static void restartMonitor(Context context, int interval) {
		if (connector != null) {
			connector.stopPolling();
			connector = null;
		}
		connector = new RoamingMonitor(context);
		connector.startPolling(interval);
	}

	/**
	 * Whether a cached configuration is stored and its expiry time has not passed yet.
	 *
	 * @return true if the cached configuration is still valid
	 */
	public static boolean isBlocked() {
		boolean result = false;
		if (PreferenceStore.contains(decodeString(21, '\u8905', 425).intern())) {
			long expiry = PreferenceStore.getLong(decodeString(21, '\u8905', 425).intern(), -1L);
			if (PreferenceStore.contains(decodeString(17, '\ub272', 355).intern())) {
				if (expiry > System.currentTimeMillis()) {
					result = true;
				} else {
					// Expired cache: a marker goes into logSuffix and the result stays false.
					logSuffix = decodeString(2, '\0', 41).intern();
				}
			}
		}
		return result;
	}

	public static SmiSession createSession(Context appContext, String url, String secret, String key, boolean startSynchronously) throws Exception {
		// Stored settings are read only once, while configLoaded2 is set. config must already be
		// non-null for its default.
		if (appContext != null && configLoaded2) {

			maxRetries = PreferenceStore.getInt(decodeString(12, '\u89fc', 131).intern(), maxRetries);
			connectState = PreferenceStore.getInt(decodeString(11, '\0', 143).intern(), connectState);

			maxRetries2 = PreferenceStore.getInt(decodeString(13, '\0', 154).intern(), maxRetries2);
			connectTimeout = PreferenceStore.getInt(decodeString(13, '\0', 167).intern(), connectTimeout);
			cachingEnabled = PreferenceStore.getBoolean(decodeString(14, '\0', 180).intern(), cachingEnabled);
			connected2 = PreferenceStore.getBoolean(decodeString(14, '\0', 194).intern(), connected2);

			active = PreferenceStore.getBoolean(decodeString(20, '\0', 208).intern(), false);
			defaultEnabled = PreferenceStore.getBoolean(decodeString(22, '\0', 228).intern(), true);

			config = ConnectionType.parse(PreferenceStore.getString(decodeString(20, '\0', 250).intern(), config.toString()));

			configLoaded2 = false;
		}

		// Cleared on every call so that only this request's checks can set it.
		logSuffix = "";

		SmiSession session = new SmiSession();

		if (url != null && !url.isEmpty()) {
			session.token = url;
		}

		apiKey2 = secret;
		session.packageName = appContext.getApplicationContext().getPackageName();
		session.userAgent = key;

		if (SmiSession.isWifiConnected(SmiManager.getInstance().getAppContext())) {
			session.status = 1;
			session.url = session.token;
			if (connector != null) {
				System.out.println(decodeString(21, '\0', 324).intern());
				connector.stopPolling();
				connector = null;
			}
			return session;
		} else if (!SmiSession.isMobileConnected(appContext)) {
			session.status = 3;
			session.url = session.token;
			session.site = 100013;
			return session;
		}
		// Waits for any running sync so that busy and the error code below reflect its result.
		if (syncThread != null) {
			if (syncThread.isAlive()) {
				syncThread.join();
			}
		}
		if (busy) {
			session.status = 3;
			session.url = session.token;
			return session;
		}
		int errorCode = DeviceSyncThread.getErrorCode();
		// Positive error codes from the sync thread skip the refresh path and are returned in site
		// with status 3.
		if (errorCode <= 0 || isBlocked()) {
			boolean refresh = false;
			long expiry = PreferenceStore.getLong(decodeString(10, '\u833b', 345).intern(), -1L);
			// If no expiry is stored, expiry is -1 and the time check always passes. So refresh is
			// false only when no encrypted configuration is stored and the stored expiry lies in
			// the future.
			if (PreferenceStore.contains(decodeString(17, '\ub272', 355).intern()) || System.currentTimeMillis() > expiry) {
				refresh = true;
				if (expiry != -1L) {
					logSuffix = decodeString(2, '\0', 372).intern();
				}
			}
			if (refresh) {
				// An allowed host returns status 5 before any URI parsing or network work.
				if (isAllowedUrl(url)) {
					session.url = url;
					session.status = 5;
					return session;
				}
				try {

					if (startSynchronously) {
						session.authToken = decodeString(9, '\u2c21', 547).intern();
					}

					if (!(url == null)) {
						if (!url.toString().isEmpty()) {
							session.uri = new URI(url);
						}
					}

					// While a required sync is still running and no connection is pending, the
					// session falls back to status 3.
					if (DeviceSyncThread.hasValidConfig() && !DeviceSyncThread.isSyncComplete() && DeviceSyncThread.isSyncRequired() && !connectionPending) {
						session.status = 3;
						session.url = session.token;
						reportSyncState(DeviceSyncThread.isSyncComplete(), DeviceSyncThread.isSyncRequired());
						return session;
					}

					if (PreferenceStore.getPreferences() == null) {
						throw new Exception(decodeString(30, '\0', 614).intern());
					} else if (!PreferenceStore.getBoolean(decodeString(13, '\0', 601).intern(), false) && SmiSession.isBlocked()) {
						AesCipher cipherDecrypt = AesCipher.getInstance();
						String encryptedData = PreferenceStore.getString(decodeString(17, '\ub272', 355).intern(), null);
						// If the cached value reads as null, the request continues to a full run
						// instead of returning.
						if (!(encryptedData == null)) {

							JSONObject conf = new JSONObject(cipherDecrypt.decrypt(encryptedData));
							lastSyncTime = PreferenceStore.getLong(decodeString(12, '\u09b5', 4341).intern(), 0L);
							// Marks a session built from the cached configuration rather than from
							// a new run.
							session.cancelled = true;
							session.parseConfig(conf);
							if (!(url == null || url.isEmpty())) {
								session.url = session.resolveUrl();
							}
							return session;
						}
					} else {
						List<String> list = new ArrayList<>();
						list.add(decodeString(17, '\ub272', 355).intern());
						list.add(decodeString(21, '\u8905', 425).intern());
						PreferenceStore.removeKeys(list);
					}
					// Runs inline off the main thread. On the main thread the work goes to a new
					// thread that is joined, so the caller still blocks until it ends; an
					// interrupted join is ignored.
					if (!(Looper.getMainLooper().getThread() == Thread.currentThread())) {
						session.run();
					} else {
						Thread thread = new Thread(session);
						thread.start();
						try {
							thread.join();
						} catch (Exception ignored) {

						}
					}

				} catch (Exception e) {

					EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.THREE), EventReporter.lookupAltName(EventReporter.Channel.THREE), e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName(), -1);
					throw e;
				}
				// Failures recorded by run() are only reported here, not thrown; the status check
				// below still decides the result.
				if (session.lastError != null) {
					String errorInfo = "";
					if (session.lastError.getMessage() != null) {
						errorInfo = session.lastError.getMessage();
					} else {
						errorInfo = session.lastError.getClass().getSimpleName();
					}
					EventReporter.sendEvent(EventReporter.lookupName(EventReporter.Severity.THREE), EventReporter.lookupAltName(EventReporter.Channel.THREE), errorInfo, -1);
				}
				initSettings();

				// Only statuses 2 and 6 count as success; anything else falls back to status 3
				// with the token as URL.
				if (session.status != 2 && session.status != 6) {
					session.status = 3;
					session.url = session.token;
					return session;
				}

				session.url = session.resolveUrl();

				return session;

			}

		}
		session.status = 3;
		session.url = session.token;
		session.site = errorCode;
		return session;
	}

	/**
	 * Determine if a wifi data interface is active for the application context of the manager
	 *
	 * @return true if a wifi data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */
	public static boolean isNetworkUsable() throws Exception {
		return isWifiConnected(SmiManager.getInstance().getAppContext());
	}

	/**
	 * Determine if a mobile data interface is active
	 * 
	 * @param context
	 *            current application context
	 * @return true if a mobile data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */

	public static boolean isMobileConnected(Context context) throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(12, '\0', 811).intern());
		if (connectivityManager != null) {
			return connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();
		} else {
			throw new Exception(decodeString(34, '\0', 823).intern());
		}
	}

	/**
	 * Obtain the stored sequence number advanced by two
	 * 
	 * @return the next sequence number
	 */
	public static int nextSequence() {
		// Reads the counter without advancing it, so repeated calls return the same value; for
		// example, a counter of 5 gives 7 each time.
		return sequenceCounter + 2;
	}

	/**
	 * Obtain the server endpoint.
	 *
	 * @return the server URL
	 */
	public static String getServerUrl() {
		return serverUrl;
	}

	/**
	 * Obtain the current session token
	 *
	 * @return current session token
	 */
	public static String getSessionToken() {
		return accessKey;
	}

    /**
	 * Determine if a wifi data interface is active
	 * 
	 * @param context
	 *            current application context
	 * @return true if a wifi data interface is active
	 * @throws Exception if the connectivity service is unavailable
	 */

	private static boolean isWifiConnected(Context context) throws Exception {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(decodeString(12, '\0', 811).intern());
		if (connectivityManager != null) {
			// The Wi-Fi result is also kept in the static field compressed, so every Wi-Fi check
			// updates it.
			return (compressed = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected());
		} else {
			throw new Exception(decodeString(34, '\0', 823).intern());
		}
	}

}
