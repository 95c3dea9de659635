package com.lordatra.smi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.dialog.ResultDispatcher.DisplayMode;
import com.lordatra.smi.dialog.StatusMessages;
import com.lordatra.smi.internal.SdVpnController;
import com.lordatra.smi.session.SmiSession;
import com.lordatra.smi.ui.VpnPermissionActivity;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.LogItem;
import de.blinkt.openvpn.core.VpnStatus;

/**
 * This class listens on activity lifecycle callbacks.
 * 
 * While an activity is resumed the VPN state and log listeners are attached.
 * 
 */
public final class VpnLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

	static int counterA = 0;
	static int counterB = 1;
	private DelayedPopupTask popupTask;
	private Handler popupHandler = new Handler();
	private ActivityBindTask bindTask;
	private Handler bindHandler = new Handler();
	public static Activity currentActivity;
	public static boolean pendingPermissionRequest = false;
	private static boolean operationInProgress = false;
	static ConnectionStatus connectionState = ConnectionStatus.LEVEL_NOTCONNECTED;

	static {
		int i = counterB + 121;
		counterA = i % 128;
	}

	private VpnStatus.LogListener logListener = new VpnStatus.LogListener() {

		@Override
		public void newLog(LogItem logItem) {
			int i1 = counterC + 113;
			counterD = i1 % 128;
			if (currentActivity == null) {
				return;
			}
			logItem.getString(currentActivity);
			final String logStr = logItem.getString(currentActivity);
			// Decode the obfuscated pattern with the substitution table
			char[] encoded = "\u000f\u0010P".toCharArray();
			char[] table = logPatternTable;
			char width = logPatternWidth;
			char[] decoded = new char[3];
			decoded[2] = (char) (encoded[2] - 29);
			for (int pos = 0; pos < 2; pos += 2) {
				char first = encoded[0];
				char second = encoded[1];
				if (first == second) {
					decoded[0] = (char) (first - 29);
					decoded[1] = (char) (second - 29);
				} else {
					int row1 = first / width;
					int col1 = first % width;
					int row2 = second / width;
					int col2 = second % width;
					if (col1 == col2) {
						int shiftedRow1 = (row1 + width - 1) % width;
						int shiftedRow2 = (row2 + width - 1) % width;
						decoded[0] = table[shiftedRow1 * width + col1];
						decoded[1] = table[shiftedRow2 * width + col2];
						int i2 = counterC + 79;
						counterD = i2 % 128;
					} else if (row1 == row2) {
						int shiftedCol1 = (col1 + width - 1) % width;
						int shiftedCol2 = (col2 + width - 1) % width;
						decoded[0] = table[row1 * width + shiftedCol1];
						decoded[1] = table[row2 * width + shiftedCol2];
					} else {
						decoded[0] = table[row1 * width + col2];
						decoded[1] = table[row2 * width + col1];
					}
				}
			}
			String decodedString = new String(decoded).intern();
			if (!logStr.contains(decodedString)) {
				return;
			}
			int i3 = counterC + 57;
			counterD = i3 % 128;
			if (!operationInProgress) {
				operationInProgress = true;
				if (!SmiSession.isBlocked()) {
					SdVpnController.getInstance().stopOpenVpnService(true);
				}
				operationInProgress = false;
			}
		}
	};

	private VpnStatus.StateListener stateListener = new VpnStateListener(this);
	private static int counterC = 0;
	private static int counterD = 1;
	private static char logPatternWidth = '\u0006';
	private static char[] logPatternTable = new char[]{'S', 'm', 'i', 'C', 'u', 's', 't', 'A', 'c', 'a', 'l',
			'b', 'k', ' ', '5', '0', '3', 'o', 'e', 'n', 'x', 'p', 'r', 'd', ':', 'h', 'V', 'P', 'N', '.', 'q', 'T',
			'U', 'W', 'X', 'Y'};

	/**
	 * Marks the manager as not initialised and refreshes its status
	 * shortly after an activity has paused.
	 * 
	 */
	final class ActivityBindTask implements Runnable {

		private Activity activity;

		public ActivityBindTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void run() {

			SmiManager.getInstance().initialized = false;
			SmiManager.getInstance().refreshStatus(activity);

		}

	}

	final class DelayedPopupTask implements Runnable {
		private Activity activity;

		public DelayedPopupTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void run() {
			SmiManager.getInstance().setEnabled(false);
		}
	}

	public static void checkAndNotify() {
		int i1 = counterB + 105;
		counterA = i1 % 128;
		if (i1 % 2 != 0) {
			ConnectionStatus status = connectionState;
			if (status != ConnectionStatus.LEVEL_NOTCONNECTED) {
				return;
			}
		} else {
			if (connectionState != ConnectionStatus.LEVEL_NOTCONNECTED) {
				return;
			}
		}
		try {
			if (SmiSession.isNetworkUsable()) {
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (SdVpnController.getInstance().getSavedSdState() == SdState.SD_AVAILABLE && currentActivity != null) {
			int i2 = counterA + 23;
			counterB = i2 % 128;
			switch (i2 % 2 == 0 ? 0 : 1) {
			case 1:
				ResultDispatcher.show(currentActivity, DisplayMode.BOTH, SdState.SD_NOT_AVAILABLE.getStatusCode());
				break;
			default:
				ResultDispatcher.show(currentActivity, DisplayMode.BOTH, SdState.SD_NOT_AVAILABLE.getStatusCode());
				break;
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		int i1 = counterA + 35;
		counterB = i1 % 128;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		int i1 = counterA + 79;
		counterB = i1 % 128;
	}

	@Override
	public void onActivityPaused(Activity activity) {
		currentActivity = null;
		int i1 = counterB + 25;
		counterA = i1 % 128;
		switch (i1 % 2 != 0 ? 0 : 1) {
		case 0:
			VpnStatus.removeStateListener(stateListener);
			VpnStatus.removeLogListener(logListener);
			break;
		default:
			VpnStatus.removeStateListener(stateListener);
			VpnStatus.removeLogListener(logListener);
			break;
		}
		if (bindTask != null) {
			int i2 = counterA + 99;
			counterB = i2 % 128;
			bindHandler.removeCallbacks(bindTask);
		}
		bindTask = new ActivityBindTask(activity);
		bindHandler.postDelayed(bindTask, 200L);
		if (popupTask != null) {
			int i2 = counterB + 49;
			counterA = i2 % 128;
			switch (i2 % 2 != 0 ? 5 : 24) {
			case 24:
				popupHandler.removeCallbacks(popupTask);
				break;
			default:
				popupHandler.removeCallbacks(popupTask);
				break;
			}
		}
		popupTask = new DelayedPopupTask(activity);
		popupHandler.postDelayed(popupTask, 2000L);
	}

	public static Activity getCurrentActivity() {
		int i1 = counterB + 55;
		counterA = i1 % 128;
		Activity a;
		switch (i1 % 2 != 0 ? 0 : 1) {
		case 0:
			a = currentActivity;
			break;
		default:
			a = currentActivity;
			break;
		}
		int i2 = counterB + 69;
		counterA = i2 % 128;
		return a;
	}

	@Override
	public void onActivityResumed(Activity activity) {
		currentActivity = activity;
		VpnStatus.addStateListener(stateListener);
		VpnStatus.addLogListener(logListener);
		if (pendingPermissionRequest) {
			pendingPermissionRequest = false;
			activity.startActivity(new Intent(activity,
					VpnPermissionActivity.class));
		}
		SmiManager.getInstance().initialized = true;
		SmiManager.getInstance().refreshStatus(activity);
		if (popupTask != null) {
			popupHandler.removeCallbacks(popupTask);
		}
		if (bindTask != null) {
			bindHandler.removeCallbacks(bindTask);
			int i1 = counterB + 89;
			counterA = i1 % 128;
		}
		if (!SmiManager.getInstance().isEnabled()) {
			int i1 = counterA + 63;
			counterB = i1 % 128;
			SmiManager.getInstance().setEnabled(true);
		}
		StatusMessages.setContext(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		int i1 = counterA + 23;
		counterB = i1 % 128;
	}

	@Override
	public void onActivityStarted(Activity activity) {
		int i1 = counterB + 49;
		counterA = i1 % 128;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		int i1 = counterA + 59;
		counterB = i1 % 128;
	}

	// Called on a null reference to fail deliberately
	private int baseHashCode() {
		return super.hashCode();
	}
}
