package com.lordatra.smi.session;

/**
 * The record that a configuration gives a session, by its code; a response is cached only for
 * SUCCESS.
 */
public enum Record {
    NONE(0),
    SUCCESS(1);

    private final int code;

    Record(int code) {
        this.code = code;
    }

    /**
     * The record of the code; an unknown code is NONE.
     */
    public static Record fromCode(int code) {
        for (Record record : values()) {
            if (record.code == code) {
                return record;
            }
        }
        return NONE;
    }
}
