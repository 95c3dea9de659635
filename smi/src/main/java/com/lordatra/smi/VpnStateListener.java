/*
 * Turns connection-level updates from the OpenVPN core into SDK availability changes and user
 * messages. Each update is compared with the last settled level kept in
 * VpnLifecycleCallbacks.connectionState. On the connected and not-connected transitions it saves
 * the previous SD state, sets the new one in SdVpnController, and shows the result on the resumed
 * activity through ResultDispatcher. It relaunches the tunnel when a connected one drops while the
 * state is still available. The stored level is written only at the end, so every branch compares
 * against the previous settled level.
 */
package com.lordatra.smi;

import android.util.Log;

import com.lordatra.dex.BlockCipher;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.dialog.ResultDispatcher.DisplayMode;
import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SdVpnController;
import com.lordatra.smi.session.SmiSession;

import de.blinkt.openvpn.core.ConnectionStatus;
import de.blinkt.openvpn.core.VpnStatus;

final class VpnStateListener implements VpnStatus.StateListener {

	private VpnLifecycleCallbacks outer;
	/**
	 * Key table for decodeString. Each call passes BlockCipher.process a clone, so the static
	 * array is not handed to that call.
	 */
	private static int[] decodeKey = new int[]{1737643042, 2052252709, -914856182, -1385256515, -106604677,
			909816728, -479584744, 1790234489, -1943953461, -722468189, 1637964121, -980273080, -763663866,
			1383572063, -2071790916, -885988251, 1908447209, -887047903};
	private static int counterE = 0;
	private static int counterF = 1;

	VpnStateListener(VpnLifecycleCallbacks vpnLifecycleCallbacks) {
		outer = vpnLifecycleCallbacks;
	}

	@Override
	public void updateState(String state, String logmessage, int localizedResId,
			ConnectionStatus level) {
		Log.i(SmiVpnSdk.TAG, decodeString(new int[]{471818188, 73616784, -808148429, 1932793129, -2061292755,
				-1922363895, 1249147018, -1948509402, -2061055757, -1201178489}, 19).intern() + level);
		decodeString(new int[]{-382156453, -1480974086, 1320911989, 2032703015, -1907525250, -1751878703,
				-2030489709, -892851257, 365520173, -1004715092}, 18).intern();
		decodeString(new int[]{-1597731291, 1035014187, 471818188, 73616784, -808148429, 1932793129, -1686967243,
				987628203, 623901465, 1020935006, 1750673633, -399299677}, 22).intern();
		decodeString(new int[]{1684817712, -2114365715, 1264215057, 1385538956, 646418081, 1534704241,
				-882899083, 1096038068, 105056097, -617702734, 1911784113, -1031421560, -1523557576, 634431079}, 28)
				.intern();

		// Entering CONNECTED from any other stored level. saveSdState runs before setSdState, so
		// whatever it records is taken before SD_AVAILABLE is set.
		if (VpnLifecycleCallbacks.connectionState != ConnectionStatus.LEVEL_CONNECTED
				&& level == ConnectionStatus.LEVEL_CONNECTED) {
			SdVpnController.getInstance().saveSdState();
			SdVpnController.getInstance().setSdState(SdState.SD_AVAILABLE);
			SdVpnController.getInstance().notifyLastResult();
			// A saved SD_AVAILABLE means the SDK was already available before this connect, so
			// only a notification is shown. Otherwise the display mode follows the messaging type;
			// for example, a saved SD_NOT_AVAILABLE with type POPUP gives a popup.
			if (SdVpnController.getInstance().getSavedSdState() == SdState.SD_AVAILABLE) {
				int i3 = counterF + 33;
				counterE = i3 % 128;
				if (i3 % 2 != 0) {
					decodeString(new int[]{-382156453, -1480974086, 1320911989, 2032703015, -1907525250,
							-1751878703, -2030489709, -892851257, 365520173, -1004715092}, 8).intern();
					decodeString(new int[]{822059046, 582336514, 647602322, -165077587, 199945462, -75553036,
							802596999, 1308583652, -1728232508, -175566762, 251360976, 268981988, 53058759,
							-863998286, -920991271, -223988068, 1789122146, 699037826}, 29).intern();
				} else {
					decodeString(new int[]{-382156453, -1480974086, 1320911989, 2032703015, -1907525250,
							-1751878703, -2030489709, -892851257, 365520173, -1004715092}, 18).intern();
					decodeString(new int[]{822059046, 582336514, 647602322, -165077587, 199945462, -75553036,
							802596999, 1308583652, -1728232508, -175566762, 251360976, 268981988, 53058759,
							-863998286, -920991271, -223988068, 1789122146, 699037826}, 35).intern();
				}
				// currentActivity is null whenever no activity is resumed, because the lifecycle
				// callbacks clear it on pause. No message is shown then.
				if (VpnLifecycleCallbacks.currentActivity != null) {
					ResultDispatcher.show(
							VpnLifecycleCallbacks.currentActivity,
							DisplayMode.NOTIFICATION,
							SdState.SD_AVAILABLE.getStatusCode());
					int i4 = counterF + 33;
					counterE = i4 % 128;
				}

			} else {
				// The messaging type maps one-to-one onto the display mode. A type other than
				// BOTH, POPUP or NOTIFICATION shows nothing, although the state change above still
				// holds.
				if (SdVpnController.getInstance().getMessagingType() == MessagingType.BOTH) {
					if (VpnLifecycleCallbacks.currentActivity != null)
						ResultDispatcher.show(
								VpnLifecycleCallbacks.currentActivity,
								DisplayMode.BOTH,
								SdState.SD_AVAILABLE.getStatusCode());
				} else if (SdVpnController.getInstance().getMessagingType() == MessagingType.POPUP) {
					if (VpnLifecycleCallbacks.currentActivity != null) {
						ResultDispatcher.show(
								VpnLifecycleCallbacks.currentActivity,
								DisplayMode.POPUP,
								SdState.SD_AVAILABLE.getStatusCode());
					}
				} else if (SdVpnController.getInstance().getMessagingType() == MessagingType.NOTIFICATION) {
					if (VpnLifecycleCallbacks.currentActivity != null) {
						int i3 = counterE + 73;
						counterF = i3 % 128;
						ResultDispatcher.show(
								VpnLifecycleCallbacks.currentActivity,
								DisplayMode.NOTIFICATION,
								SdState.SD_AVAILABLE.getStatusCode());
					}
				}
			}
		} else if (VpnLifecycleCallbacks.connectionState != ConnectionStatus.LEVEL_NOTCONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED) {
			// The stored level is only ever CONNECTED or NOTCONNECTED, so reaching here means a
			// connected tunnel has just dropped. If the network is usable, the SD state is left as
			// it is, so the relaunch check below can still fire. Exceptions from the network check
			// or the dispatch are printed and not rethrown.
			try {
				if (!SmiSession.isNetworkUsable()) {
					// With a restart pending, the SD state is left unchanged and no message is
					// shown.
					if (SdVpnController.getInstance().isRestartPending()) {
						int i3 = counterE + 109;
						counterF = i3 % 128;
						decodeString(new int[]{-382156453, -1480974086, 1320911989, 2032703015, -1907525250,
								-1751878703, -2030489709, -892851257, 365520173, -1004715092}, 18).intern();
						decodeString(new int[]{822059046, 582336514, 734986496, -1759312761, -417748551, 16670943,
								219825051, -1426572340, 100559505, 1458070831, 980572430, -1094121380, 2126067822,
								699375545, 98395069, -637811489, 1048866541, 671335270}, 34).intern();
					} else {
						// The old state is saved before SD_NOT_AVAILABLE is set, keeping the same
						// save-then-set order as the connect branch.
						SdVpnController.getInstance().saveSdState();
						SdVpnController.getInstance().setSdState(
								SdState.SD_NOT_AVAILABLE);
						if (SdVpnController.getInstance().getMessagingType() == MessagingType.BOTH) {
							int i3 = counterF + 73;
							counterE = i3 % 128;
							if (VpnLifecycleCallbacks.currentActivity != null) {
								int i4 = counterE + 121;
								counterF = i4 % 128;
								ResultDispatcher
										.show(VpnLifecycleCallbacks.currentActivity,
												DisplayMode.BOTH,
												SdState.SD_NOT_AVAILABLE
														.getStatusCode());
							}
						} else if (SdVpnController.getInstance()
								.getMessagingType() == MessagingType.POPUP) {
							if (VpnLifecycleCallbacks.currentActivity != null) {
								ResultDispatcher
										.show(VpnLifecycleCallbacks.currentActivity,
												DisplayMode.POPUP,
												SdState.SD_NOT_AVAILABLE
														.getStatusCode());
							}
						} else if (SdVpnController.getInstance()
								.getMessagingType() == MessagingType.NOTIFICATION) {
							if (VpnLifecycleCallbacks.currentActivity != null) {
								ResultDispatcher
										.show(VpnLifecycleCallbacks.currentActivity,
												DisplayMode.NOTIFICATION,
												SdState.SD_NOT_AVAILABLE
														.getStatusCode());
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (VpnLifecycleCallbacks.connectionState == ConnectionStatus.LEVEL_NOTCONNECTED) {
			int i3 = counterE + 91;
			counterF = i3 % 128;
			switch (i3 % 2 == 0 ? 95 : 73) {
			case 73:
				break;
			default:
				break;
			}
			if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
				SdVpnController.getInstance().saveSdState();
				SdVpnController.getInstance().setSdState(
						SdState.SD_NOT_AVAILABLE);
				// A repeated not-connected report only shows a message and reports unavailability
				// when the state was available just before it. A second repeat finds
				// SD_NOT_AVAILABLE saved and stays silent.
				if (SdVpnController.getInstance().getSavedSdState() == SdState.SD_AVAILABLE
						&& VpnLifecycleCallbacks.currentActivity != null) {
					ResultDispatcher
							.show(VpnLifecycleCallbacks.currentActivity,
									DisplayMode.BOTH,
									SdState.SD_NOT_AVAILABLE
											.getStatusCode());
					SdVpnController.getInstance()
							.reportUnavailable();
				}
			}
		}

		// A connected tunnel dropped while the SDK state is still available: launch it again
		if (VpnLifecycleCallbacks.connectionState == ConnectionStatus.LEVEL_CONNECTED
				&& level == ConnectionStatus.LEVEL_NOTCONNECTED) {
			// Example: stored CONNECTED, new NOTCONNECTED, network usable. The branch above leaves
			// the state SD_AVAILABLE, so launchVpn runs. With an unusable network and no restart
			// pending, the state is now SD_NOT_AVAILABLE and no launch happens.
			int i3 = counterE + 93;
			counterF = i3 % 128;
			// This check follows the branch above. When the network was not usable and no restart
			// was pending, that branch has already called setSdState(SD_NOT_AVAILABLE) during
			// this call.
			if (SdVpnController.getInstance().getSdState() == SdState.SD_AVAILABLE) {
				int i4 = counterE + 27;
				counterF = i4 % 128;
				decodeString(new int[]{-382156453, -1480974086, 1320911989, 2032703015, -1907525250,
						-1751878703, -2030489709, -892851257, 365520173, -1004715092}, 18).intern();
				decodeString(new int[]{-15983407, -1861005700, 311778024, 115937321}, 7).intern();
				SdVpnController.getInstance().launchVpn();
			}
		}

		//only settled states are remembered
		if (level != ConnectionStatus.LEVEL_CONNECTED 
		&&
		level != ConnectionStatus.LEVEL_NOTCONNECTED)
		return;

		//save state
		VpnLifecycleCallbacks.connectionState = level;
		//report
		Log.i(SmiVpnSdk.TAG, decodeString(new int[]{-916388448, -1682172236, 1911784113, -1031421560, -1523557576,
				634431079}, 12).intern() + level);
	}

	/**
	 * Beyond updating the counter, the selected profile is ignored.
	 */
	@Override
	public void setConnectedVPN(String uuid) {
		int i1 = counterE + 5;
		counterF = i1 % 128;
	}

	// Decodes an obfuscated string stored as pairs of packed chars
	private static String decodeString(int[] data, int length) {
		int i2 = counterF + 65;
		counterE = i2 % 128;
		char[] block = new char[4];
		// Each int packs two chars, the high 16 bits then the low 16 bits, so the buffer is twice
		// the length of the input.
		char[] out = new char[data.length << 1];
		int[] key = decodeKey.clone();
		int index = 0;
		int i5 = counterF + 1;
		counterE = i5 % 128;
		// Each pass consumes two ints as one four-char block, so data must have an even length or
		// data[index + 1] goes out of bounds.
		while (index < data.length) {
			block[0] = (char) (data[index] >> 16);
			block[1] = (char) data[index];
			block[2] = (char) (data[index + 1] >> 16);
			block[3] = (char) data[index + 1];
			// The block is processed in place, and its four chars are copied out in order.
			BlockCipher.process(block, key, false);
			out[index << 1] = block[0];
			out[(index << 1) + 1] = block[1];
			out[(index << 1) + 2] = block[2];
			out[(index << 1) + 3] = block[3];
			index += 2;
		}
		// length trims the decoded buffer, and it must not exceed twice data.length. For example,
		// 10 ints give 20 chars, and a length of 19 keeps the first 19.
		String s = new String(out, 0, length);
		int i6 = counterE + 65;
		counterF = i6 % 128;
		if (i6 % 2 == 0) {
			int len = ((Object[]) null).length;
		}
		return s;
	}

	// Called on a null reference to fail deliberately
	private int baseHashCode() {
		return super.hashCode();
	}
}
