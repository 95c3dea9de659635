package com.lordatra.smi.wrapper;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Builds the intents that start and stop the OpenVPN service with the profile that
 * VpnProfileHolder holds, and hands them to the service.
 */
public final class SmiVPNHandler {

    private SmiVPNHandler() {
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, OpenVPNService.class).setAction(OpenVPNService.START_SERVICE);
        VpnProfile profile = VpnProfileHolder.getInstance().getProfile();
        if (profile != null) {
            intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
        }
        return intent;
    }

    public static Intent getStopIntent(Context context) {
        return new Intent(context, OpenVPNService.class).setAction(OpenVPNService.DISCONNECT_VPN);
    }

    public static void startSmiService(Context context, Intent intent) {
        context.startService(intent);
    }
}
