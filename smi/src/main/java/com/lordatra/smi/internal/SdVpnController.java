package com.lordatra.smi.internal;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;
import android.util.Log;

import com.lordatra.smi.SdReason;
import com.lordatra.smi.SdState;
import com.lordatra.smi.SdStateChangeListener;
import com.lordatra.smi.SmiManager;
import com.lordatra.smi.SmiResult;
import com.lordatra.smi.VpnLifecycleCallbacks;
import com.lordatra.smi.dialog.ResultDispatcher;
import com.lordatra.smi.wrapper.SmiVPNHandler;

import de.blinkt.openvpn.VpnCore;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * SdVpnController.
 *
 * This singleton class wraps the SD, and controls activation and de-activation of
 * the VPN service
 */
public class SdVpnController {

    // key material for decryptString (must be initialized before TAG)
    private static long xorSeed = -282444268424308024L;
    private static char[] charKey = {};

    private final static String TAG = decryptString('\u4766', 5, 223).intern() + SdVpnController.class.getCanonicalName();
    private static SdVpnController instance = null;   // singleton

    private boolean restartPending = false;
    private Context context;
    private VpnType vpnType;
    private String config;
    private List<String> extraArgs;

    private final VpnLifecycleCallbacks lifecycleCallbacks = new VpnLifecycleCallbacks();

    private boolean stopped = false;

    // tracker for SD state
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SmiResult lastResult = null;

    private MessagingType messagingType = MessagingType.NONE;

    private SdState savedSdState = SdState.SD_NOT_AVAILABLE;

    private SdVpnController() {
    }

    public static synchronized SdVpnController getInstance() {
        if (instance == null) {
            instance = new SdVpnController();
        }

        return instance;
    }

    /**
     * This sets the state of the SD
     *
     * @param sdState state of the SD
     */
    public final synchronized void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public final SdState getSdState() {
        return sdState;
    }

    public final synchronized void saveSdState() {
        savedSdState = sdState;
    }

    public final SdState getSavedSdState() {
        return savedSdState;
    }

    /**
     * This stores the result of the last SD activation attempt
     *
     * @param lastResult Result of last SD activation attempt
     */
    public final void setLastResult(SmiResult lastResult) {
        this.lastResult = lastResult;
    }

    /**
     * The activity in the foreground, or null while none is resumed.
     */
    public final Activity getCurrentActivity() {
        return VpnLifecycleCallbacks.currentActivity;
    }

    public final MessagingType getMessagingType() {
        return messagingType;
    }

    /**
     * This reads the first line of a file whose path contains this process's pid
     *
     * @return trimmed first line of the file
     */
    private static String readProcessFileLine() {
        File procFile = new File(decryptString('\u5fab', 6, 52).intern()
                + Process.myPid() + decryptString('\u9f73', 8, 58).intern());
        try (BufferedReader f = new BufferedReader(new FileReader(procFile))) {
            return f.readLine().trim();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * This returns the type of VPN
     *
     * @return type of VPN
     */
    public final VpnType getVpnType() {
        return this.vpnType;
    }

    /**
     * This tells the calling app that the SD is not available
     */
    public final synchronized void reportUnavailable() {
        saveSdState();
        setSdState(SdState.SD_NOT_AVAILABLE);

        if (!(context instanceof SdStateChangeListener)) {
            return;
        }

        final SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(SdReason.SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER);

        ((SdStateChangeListener)context).onChange(result);
    }

    /**
     * This passes the last stored result to the dispatcher and to the app's listener
     */
    public final synchronized void notifyLastResult() {
        // call listeners...
        ResultDispatcher.dispatch(lastResult);
        if (context instanceof SdStateChangeListener) {
            // call registered listeners
            ((SdStateChangeListener)context).onChange(lastResult);
        }
    }

    /**
     * This sends a stop intent to the vpn service, unless running inside the openvpn process.
     *
     * @param willRestart states whether a restart is pending or not
     */
    public final synchronized void stopOpenVpnService(boolean willRestart) {

        if (readProcessFileLine().contains("openvpn")) {
            // no changes to vpn process
            return;
        }

        // bring down the vpn service
        Intent stopIntent = SmiVPNHandler.getStopIntent(context);
        SmiVPNHandler.startSmiService(context, stopIntent);

        // set restarting state...
        restartPending = willRestart;
    }


    /**
     * This launches the vpn service
     */
    public final synchronized void launchVpn() {
        if (stopped) {
            return;
        }

        if (readProcessFileLine().contains("openvpn")) {
            // no changes to vpn process
             return;
        }

        if (config == null || config.isEmpty()) {
            // don't start up unless we have something to run with
            return;
        }

        if (context == null) {
            return;
        }

        // start asyncron process to setup the OpenVPN service
        new VpnSdThread(config, context).start();
        restartPending = false;
    }

    /**
     * This returns whether a restart is pending
     *
     * @return true if a restart is pending
     */
    public final boolean isRestartPending() { return restartPending; }

    /**
     * This does the initial setup required to get OpenVPN running
     *
     * @param config   (path to file with the OpenVPN setting configuration)
     * @param context  (hosting activity or service)
     * @param smiId    (id passed on when not -1)
     * @param startVpn (true starts the VPN right away)
     */
    public final void init(final String config, final Context context, final int smiId,
                                        final MessagingType messagingType,
                                        final boolean startVpn) {
        if (context == null) {
            // don't bother if invalid data
            return;
        }

        // save current context
        this.context = context.getApplicationContext();
        SmiManager.getInstance().setAppContext(this.context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            // valid on Android versions 5.1 and later
            VpnCore.init(context);
        }

        // save given config
        this.config = config;

        // VPN is in-app
        vpnType = VpnType.IN_APP;
        this.messagingType = messagingType;

        // if messaging is enabled, flag active, and pass on the id if given
        if (this.messagingType != MessagingType.NONE) {
            readProcessFileLine();
            SmiManager smi = SmiManager.getInstance();
            smi.markActive();
            if (smiId != -1) {
                smi.setCachedSmiId(smiId);
            }
        }

        // register with the activity that is running (triggers callbacks when app backgrounded/foregrounded)
        if ((this.context instanceof Application)
            &&
            !readProcessFileLine().contains("openvpn")) {
            ((Application)this.context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }

        if (!startVpn) {
            return;
        }

        final VpnType finalVpnType = vpnType;
        final MessagingType finalMessagingType = messagingType;
        final int finalSmiId = smiId;
        final Context finalContext = context;
        final String finalConfig = config;
        final SdVpnController finalSdVpnController = this;
        
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            if (finalContext instanceof SdStateChangeListener) {
                // return status for SD as not available
                final SmiResult result = new SmiResult();
                result.setSdState(SdState.SD_NOT_AVAILABLE);
                result.setSdReason(SdReason.SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED);
                ((SdStateChangeListener) finalContext).onChange(result);
            }
            Log.i(TAG, decryptString('\0', 27, 101).intern());
            return;
        }

        final Context applicationContext = finalContext.getApplicationContext();
        if (applicationContext != null) {
            SmiManager.getInstance().setAppContext(finalSdVpnController.context);
            if (finalSdVpnController.stopped) {
                return;
            }

            // save the current application's context
            finalSdVpnController.context = applicationContext;
            finalSdVpnController.vpnType = finalVpnType;
            finalSdVpnController.config = finalConfig;
            finalSdVpnController.extraArgs = null;
            finalSdVpnController.messagingType = finalMessagingType;

            // if messaging is enabled, need to flag active
            // and pass on the id if given
            if ((finalSdVpnController.messagingType != MessagingType.NONE)) {
                readProcessFileLine();
                SmiManager manager = SmiManager.getInstance();
                manager.markActive();
                if (finalSmiId != -1) {
                    manager.setCachedSmiId(finalSmiId);
                }
            }

            if (finalSdVpnController.config != null
                                && !finalSdVpnController.config.isEmpty()
                                && !readProcessFileLine().contains("openvpn")) {
                // start up the OpenVPN controller
                new VpnSdThread(finalSdVpnController.config, finalSdVpnController.context).start();
            }
        }
    }

    /**
     * This is to restart the vpn
     *
     */
    public final void restartVpn() {
        if (config == null
            ||
            config.isEmpty()) {
            // don't bother if invalid data
            return;
        }

        if (readProcessFileLine().contains("openvpn")) {
            return;
        }

        stopped = false;

        // check if vpn is active...
        if (!VpnStatus.isVPNActive()) {
            new VpnSdThread(config, context).start();
        }
    }

        /**
         * This stops the SD: flags the stop, reports the SD as not available
         * and brings down the vpn service
         */
    public final void stop() {
            // flag a stop occurrence
        stopped = true;
        final SmiResult result = new SmiResult();
        result.setSdState(SdState.SD_NOT_AVAILABLE);
        result.setSdReason(SdReason.SD_NOT_AVAILABLE_SD_STOP_API_CALL);
        ResultDispatcher.dispatch(result);
        saveSdState();
        setSdState(result.getSdState());

        stopOpenVpnService(false);

        if (context instanceof SdStateChangeListener) {
            ((SdStateChangeListener)context).onChange(result);
        }
    }

    // decodes an obfuscated string from the key table
    private static String decryptString(char keyChar, int len, int keyStartOffset) {
        final char[] chars = new char[len];
        for (int i = 0; i < len; i++) {
            chars[i] = (char) (keyChar ^ ((charKey[keyStartOffset + i] ^ (xorSeed * i))));
        }
        return new String(chars);
    }
}
