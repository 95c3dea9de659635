package com.lordatra.smi.session;

/**
 * When the available message carries the session's traffic and time.
 */
public enum ConnectionType {
    DEFAULT,
    TIMINGS_ON_STATUS,
    TIMINGS_ON_RESOLVE,
    TIMINGS_ALWAYS;

    /**
     * The type of the given name; an unknown name gives DEFAULT.
     */
    public static ConnectionType fromName(String name) {
        for (ConnectionType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return DEFAULT;
    }

    public static ConnectionType parse(String name) {
        return fromName(name);
    }
}
