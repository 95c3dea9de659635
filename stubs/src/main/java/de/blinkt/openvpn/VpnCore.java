/*
 * Stand-in for the OpenVPN library's entry point, which no registry serves: init keeps the
 * application context that the stand-in service and status use. It opens no tunnel.
 */
package de.blinkt.openvpn;

import android.content.Context;

public final class VpnCore {
    private static Context appContext;

    private VpnCore() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

}
