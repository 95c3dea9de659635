package com.lordatra.smi.internal;

/**
 * How the SDK tells the user of a state change.
 */
public enum MessagingType {
    NONE,
    POPUP,
    NOTIFICATION,
    BOTH
}
