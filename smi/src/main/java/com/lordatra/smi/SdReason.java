package com.lordatra.smi;

/**
 * Why sponsored data is or is not available, with the error code that a session reports for it.
 */
public enum SdReason {
    SD_REASON_NONE(0),
    SD_NOT_AVAILABLE_REASON_UNKNOWN(100000),
    SD_NOT_AVAILABLE_SD_REGISTRATION_NOT_DONE(100001),
    SD_NOT_AVAILABLE_FOR_DEVICE_OR_USER(100004),
    SD_NOT_AVAILABLE_CRYPTO_INITIALIZATION_FAILED(100005),
    SD_NOT_AVAILABLE_VPN_CREDENTIALS_NOT_AVAILABLE(100008),
    SD_NOT_AVAILABLE_GW_CONNECTION_FAILURE(100010),
    SD_NOT_AVAILABLE_CONNECTION_TIMEOUT(100012),
    SD_NOT_AVAILABLE_ZERO_BALANCE_CAMPAIGN(100014),
    SD_AVAILABLE_ONLY_FOR_ZERO_BALANCE_USERS(100015),
    SD_NOT_AVAILABLE_ANDROID_VERSION_NOT_SUPPORTED(100017),
    SD_NOT_AVAILABLE_SD_STOP_API_CALL(100018);

    private final int errorCode;

    SdReason(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Maps a session's error code to its reason; an unknown code is SD_NOT_AVAILABLE_REASON_UNKNOWN.
     */
    public static SdReason valueOf(int errorCode) {
        for (SdReason reason : values()) {
            if (reason.errorCode == errorCode) {
                return reason;
            }
        }
        return SD_NOT_AVAILABLE_REASON_UNKNOWN;
    }
}
