package com.lordatra.smi.codec;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lordatra.smi.SmiManager;

/**
 * The mobile network that the device is registered on, read from the TelephonyManager of the
 * SDK's application context; each value is null while there is no context or no network.
 */
public final class NetworkConfig {

    private NetworkConfig() {
    }

    private static String networkOperator() {
        TelephonyManager manager = telephony();
        return manager == null ? null : manager.getNetworkOperator();
    }

    private static TelephonyManager telephony() {
        Context context = SmiManager.getInstance().getAppContext();
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * The mobile country code: the first three digits of the network operator.
     */
    public static String getCountryCode() {
        String operator = networkOperator();
        return operator == null || operator.length() < 3 ? null : operator.substring(0, 3);
    }

    /**
     * The mobile network code: the digits after the country code.
     */
    public static String getNetworkCode() {
        String operator = networkOperator();
        return operator == null || operator.length() < 3 ? null : operator.substring(3);
    }

    public static String getOperatorId() {
        TelephonyManager manager = telephony();
        return manager == null ? null : manager.getNetworkOperatorName();
    }
}
