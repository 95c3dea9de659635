/*
 * Turns network changes into VPN actions on SdVpnController and device reports. currentState
 * records the last handled kind of change: 1 after a non-mobile change, 0 after a mobile change
 * that followed one, and -1 at start. A mobile change relaunches the VPN when leaving state 1;
 * otherwise it stops or launches depending on SdState. The first non-mobile change in a row sets
 * state 1, stops or launches, then reports the device, and repeats are ignored.
 */
package com.lordatra.smi.network;

import com.lordatra.dex.CharDecoder;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.codec.DeviceReporter;
import com.lordatra.smi.internal.SdVpnController;

public final class SdStateHandler implements StateListener {
    private static int currentState;
    private static long cipherKey;
    // Counters that drive the opaque branches below
    private static int branchCounter;
    private static int branchIndex;

    static {
        branchCounter = 0;
        branchIndex = 1;
        cipherKey = -8534395751705460367L;
        decode("").intern();
        currentState = -1;
        int step = branchIndex + 119;
        branchCounter = step % 128;
    }

    @Override
    public final void onStateChange(NetworkState networkState) {
        decode("").intern();
        decode("").intern();
        // Every change is tracked with its description before any filtering.
        NetworkState.track(networkState.describe());
        if (NetworkState.MOBILE == networkState) {
            int step = branchCounter + 1;
            branchIndex = step % 128;
            // Leaving a non-mobile state always relaunches, whatever SdState is, and resets the
            // state to 0.
            if (currentState == 1) {
                currentState = 0;
                decode("").intern();
                SdVpnController.getInstance().launchVpn();
                return;
            }
            // With no prior non-mobile state, SD_AVAILABLE stops the service with true and any
            // other state launches.
            if (SdVpnController.getInstance().getSdState() == SdState.SD_AVAILABLE) {
                decode("").intern();
                SdVpnController.getInstance().stopOpenVpnService(true);
                return;
            }
            decode("").intern();
            SdVpnController.getInstance().launchVpn();
            return;
        }
        decode("").intern();
        // Repeated non-mobile notices return here, so this branch runs once until a mobile change
        // resets the state to 0.
        if (currentState == 1) return;
        int step = branchCounter + 123;
        branchIndex = step % 128;
        currentState = 1;
        // Stopping passes false here, unlike the mobile path, and both outcomes end with
        // reportDevice.
        if (SdVpnController.getInstance().getSdState() == SdState.SD_AVAILABLE) {
            decode("").intern();
            SdVpnController.getInstance().stopOpenVpnService(false);
            DeviceReporter.reportDevice(SmiManager.getInstance().getAppContext());
            return;
        }
        decode("").intern();
        SdVpnController.getInstance().launchVpn();
        DeviceReporter.reportDevice(SmiManager.getInstance().getAppContext());
    }

    // Decodes an obfuscated string constant
    private static String decode(String s) {
        // The first four decoded chars feed the mixing step and are left out of the result.
        // Counter parity chooses the per-position formula, stepping by 1 or jumping by 112.
        int step = branchCounter + 45;
        branchIndex = step % 128;
        char[] chars = s.toCharArray();
        char[] decoded = CharDecoder.decode(cipherKey, chars);
        int position = 4;
        int nextStep = branchIndex + 27;
        branchCounter = nextStep % 128;
        while (position < decoded.length) {
            int loopStep = branchCounter + 15;
            branchIndex = loopStep % 128;
            if (loopStep % 2 != 0) {
                decoded[position] = (char) (int) (decoded[position] ^ decoded[position % 4] ^ (position - 4) * cipherKey);
                position++;
            } else {
                decoded[position] = (char) (int) ((decoded[position] | decoded[position / 5]) - (position >>> 3 ^ cipherKey));
                position += 112;
            }
        }
        return new String(decoded, 4, decoded.length - 4);
    }
}
