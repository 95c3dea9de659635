package com.lordatra.smi.wrapper;

import de.blinkt.openvpn.VpnProfile;

/**
 * Holds the currently used VpnProfile - relies on the process not being killed
 * in order to keep the state.
 */
public final class VpnProfileHolder {
    private static final VpnProfileHolder INSTANCE = new VpnProfileHolder();
    /**
     * Static and in memory only.
     */
    private static VpnProfile mProfile;

    public static VpnProfileHolder getInstance() {
        return INSTANCE;
    }

    private VpnProfileHolder() {
    }

    /**
     * Returns null until setProfile has been called.
     */
    public synchronized final VpnProfile getProfile() {
        return mProfile != null ? mProfile : null;
    }

    public synchronized final void setProfile(VpnProfile profile) {
        mProfile = profile;

    }
}
