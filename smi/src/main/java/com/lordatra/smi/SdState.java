package com.lordatra.smi;

/**
 * Sponsored-data state, with the status code that a session reports for it.
 */
public enum SdState {
    WIFI(1),
    SD_AVAILABLE(2),
    SD_NOT_AVAILABLE(3);

    private final int statusCode;

    SdState(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Maps a session's status code to its state; an unknown code is SD_NOT_AVAILABLE.
     */
    public static SdState valueOf(int statusCode) {
        for (SdState state : values()) {
            if (state.statusCode == statusCode) {
                return state;
            }
        }
        return SD_NOT_AVAILABLE;
    }
}
