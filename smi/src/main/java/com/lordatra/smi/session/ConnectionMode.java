package com.lordatra.smi.session;

/**
 * The gateway connection mode that the remote configuration selects, and the device hash that
 * goes with it (DEVICE selects the device hash); value and code() give the same code.
 */
public enum ConnectionMode {
    DIRECT(1),
    PROXY(2),
    SECURE(3),
    PLAIN(1),
    HALVES(2),
    SIGNATURE(3),
    DEVICE(1),
    DEFAULT(1);

    public final int code;
    public final int value;

    ConnectionMode(int code) {
        this.code = code;
        this.value = code;
    }

    public int code() {
        return code;
    }
}
