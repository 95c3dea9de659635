package com.lordatra.smi;

import android.content.Context;

import com.lordatra.smi.internal.MessagingType;
import com.lordatra.smi.internal.SdVpnController;

public class SmiVpnSdk {
    private static byte[] keyBytes = {};
    private static int keyBase = -310288727;
    private static int keyShift = 82;
    private static int keyOffset = 813312673;

    public static final String TAG = decodeTag().intern() + SmiVpnSdk.class.getCanonicalName();

    /**
     * Initialize SDK for sponsored data.
     *
     * @param profileId - profile identifier handed to the controller.
     * @param context - context of the application.
     * @param sponsoredDataVpnRequestCode - request code handed to the controller.
     * @param messagingType - messaging type handed to the controller.
     */
    public static void initSponsoredData(String profileId, Context context, int sponsoredDataVpnRequestCode, MessagingType messagingType) {
        SdVpnController.getInstance()
                .init(profileId, context, sponsoredDataVpnRequestCode, messagingType, true);
    }
    /**
     * Initialize SDK for sponsored data.
     *
     * @param profileId - profile identifier handed to the controller.
     * @param context - context of the application.
     * @param sponsoredDataVpnRequestCode - request code handed to the controller.
     * @param messagingType - messaging type handed to the controller.
     * @param allowNetwork - flag handed to the controller.
     */
    public static void initSponsoredData(String profileId, Context context, int sponsoredDataVpnRequestCode, MessagingType messagingType, boolean allowNetwork) {
        SdVpnController.getInstance()
                .init(profileId, context, sponsoredDataVpnRequestCode, messagingType, allowNetwork);
    }
    
    /**
     * Gets current sponsored data state of the sdk.
     *
     * @return SdState
     * @see #startSponsoredData()
     * @see #stopSponsoredData()
     */
    public static SdState getCurrentSdState(){
        return SdVpnController.getInstance().getSdState();
    }

    /**
     * Starts sponsored data process.
     * 
     * @see #getCurrentSdState()
     * @see #stopSponsoredData()
     */
    public static void startSponsoredData(){
        SdVpnController.getInstance().restartVpn();
    }

    /**
     * Stops sponsored data process.
     * 
     * @see #getCurrentSdState()
     * @see #startSponsoredData()
     */
    public static void stopSponsoredData(){
        SdVpnController.getInstance().stop();
    }

    // Builds the tag prefix from the key table.
    private static String decodeTag() {
        StringBuilder builder = new StringBuilder();
        int length = -83 + keyShift;
        boolean fromTable = length == -1;
        if (fromTable) {
            if (keyBytes != null) {
                length = (byte) (keyBytes[-813312673 + keyOffset] + keyShift);
            } else {
                length = (short) (((short[]) null)[-813312673 + keyOffset] + keyShift);
            }
        }
        if (length > 0) {
            int index = length - 813312673 - 2 + keyOffset + (fromTable ? 1 : 0);
            char current = (char) (310288818 + keyBase);
            builder.append(current);
            for (int n = 1; n < length; n++) {
                if (keyBytes != null) {
                    current += (byte) (keyBytes[index--] + 10);
                } else {
                    current += (short) (((short[]) null)[index--] + 10);
                }
                builder.append(current);
            }
        }
        return builder.toString();
    }
}
