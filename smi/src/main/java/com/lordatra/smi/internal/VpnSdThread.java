/*
 * Runs one service-discovery check on its own thread and acts on the outcome through the shared
 * SdVpnController singleton. If discovery reports the service as available and all four VPN
 * connection values are present, it records the result, starts the VPN setup, and then asks
 * Android for VPN consent. Consent is either already held, in which case the service starts, or a
 * permission screen is shown on the current activity or marked pending. Any other outcome is
 * dispatched, stored, and stops the VPN service.
 */
package com.lordatra.smi.internal;

import android.content.Context;
import android.content.Intent;
import android.net.VpnService;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.VpnLifecycleCallbacks;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.ui.VpnPermissionActivity;
import com.lordatra.smi.wrapper.SmiVPNHandler;
import com.lordatra.smi.wrapper.VpnProfileHolder;

/*
    This class acts as a help class to perform the service discovery.
*/
public final class VpnSdThread extends Thread {
    private Context context;
    private String sdId;
    private SmiResult result;
    /**
     * Each instance computes this from the static labelChars and labelKey, which the static block
     * assigns before any instance can exist; intern() makes equal labels share one string object.
     */
    private final String label = decodeLabel().intern();
    private static char[] labelChars;
    private static long labelKey;

    static {
        labelChars = new char[]{};
        labelKey = -5542170333937021393L;
    }


    /*
    This constructor takes in the parameters: sdID and A context.
     */
    public VpnSdThread(String sdId, Context context) {

        this.context = context;
        this.sdId = sdId;
    }


    /*
    This method is responsible for running the thread.
     */
    @Override
    public final void run() {
        // This call does nothing here, since the constructor passes no Runnable target to Thread.
        super.run();

        Intent intent;

        try {
            result = SmiManager.getInstance().quickCheck(sdId, context);

            if (result.getSdState() == SdState.SD_AVAILABLE) {
                String username = result.getUserName();
                String password = result.getPassword();
                String host = result.getVpnSdHost();
                String port = String.valueOf(result.getVpnSdPort());

                // A missing or empty value turns an available result into a not-available one with
                // a credentials reason, and the early return means the VPN is never started with
                // partial data.
                if ((username == null || username.isEmpty()) ||
                        (password == null || password.isEmpty()) ||
                        (host == null || host.isEmpty()) ||
                        (port == null || port.isEmpty())) {
                    // VPN credentials not available
                    SmiResult smiResult = new SmiResult();
                    smiResult.setSdState(SdState.SD_NOT_AVAILABLE);
                    smiResult.setSdReason(SdReason.SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE);

                    // call the callback
                    ResultDispatcher.dispatch(smiResult);
                    SdVpnController.getInstance().setLastResult(smiResult);
                    SdVpnController.getInstance().saveSdState();
                    SdVpnController.getInstance().setSdState(smiResult.getSdState());
                    SdVpnController.getInstance().stopOpenVpnService(true);
                    if (context instanceof SdStateChangeListener){
                        ((SdStateChangeListener) context).onChange(smiResult);
                    }
                    return;
                }

                // The reason is cleared before storing, so the last result does not keep a reason
                // from an earlier check.
                result.setSdReason(SdReason.SD_REASON_NONE);
                SdVpnController.getInstance().setLastResult(result);

                // run() is called directly instead of start(), so its body executes on this thread
                // and finishes before the consent check below.
                new VpnStartThread(context, username, password, host, port, SdVpnController.getInstance().getVpnType()).run();

                // prepare returns null when the app already holds VPN consent, and an intent the
                // user must confirm otherwise.
                Intent vpnIntent = VpnService.prepare(context);
                if (vpnIntent == null) {
                    // start the service if a VPN profile is present
                    if (VpnProfileHolder.getInstance().getProfile() != null) {
                        Intent startVpnIntent = SmiVPNHandler.getStartIntent(context);
                        SmiVPNHandler.startSmiService(context, startVpnIntent);
                    }
                } else {
                    intent = new Intent(context, VpnPermissionActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    // The permission screen is started on the current activity's UI thread. With
                    // no activity available, only the pending flag is set, so the request waits
                    // until an activity can show it.
                    if (SdVpnController.getInstance().getCurrentActivity() != null) {
                        // Launch On Activity
                        Runnable r = () -> {
                            Context activity = (Context) SdVpnController.getInstance().getCurrentActivity();
                            activity.startActivity(intent);
                        };
                        SdVpnController.getInstance().getCurrentActivity().runOnUiThread(r);
                    } else {
                        // Set as pending
                        VpnLifecycleCallbacks.pendingPermissionRequest = true;
                    }
                }
            } else {
                ResultDispatcher.dispatch(result);
                SdVpnController.getInstance().setLastResult(result);
                SdVpnController.getInstance().saveSdState();
                SdVpnController.getInstance().setSdState(result.getSdState());
                SdVpnController.getInstance().stopOpenVpnService(false);
                if (context instanceof SdStateChangeListener){
                    ((SdStateChangeListener) context).onChange(result);
                }
            }
        } catch (Exception e) {
            // An exception anywhere above is only printed, and the thread ends without dispatching
            // a further result.
            e.printStackTrace();
        }
    }

    // Decodes the obfuscated label string
    private static String decodeLabel() {
        // Each of the 25 output chars is labelChars[i] XORed with i times labelKey, narrowed to a
        // char.
        char[] chars = new char[25];
        for (int i = 0; i < 25; i++) {
            chars[i] = (char) (int) (labelChars[i] ^ i * labelKey);
        }
        return new String(chars);
    }

}
