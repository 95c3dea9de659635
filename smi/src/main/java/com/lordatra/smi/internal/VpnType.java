package com.lordatra.smi.internal;

/**
 * Whether the VPN carries the host app alone or a set of apps.
 */
public enum VpnType {
    IN_APP,
    PER_APP
}
