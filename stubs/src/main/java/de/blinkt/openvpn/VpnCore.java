/*
 * Stand-in for the OpenVPN library's entry point, which no registry serves: the SDK calls init
 * before it starts a profile; the stand-in has nothing to set up. It opens no tunnel.
 */
package de.blinkt.openvpn;

import android.content.Context;

public final class VpnCore {

    private VpnCore() {
    }

    public static void init(Context context) {
    }
}
