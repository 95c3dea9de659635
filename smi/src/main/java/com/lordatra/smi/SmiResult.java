package com.lordatra.smi;

import com.lordatra.smi.session.SmiSession;

/**
 * The outcome of a sponsored-data check: its state and reason, and what the check handed on
 * (the session's URL, the wrapped video object, the VPN credentials).
 */
public class SmiResult {
    private SdState sdState = SdState.SD_NOT_AVAILABLE;
    private SdReason sdReason = SdReason.SD_REASON_NONE;
    private Object videoObject;
    private String url;
    private String userName;
    private String password;
    private String vpnSdHost;
    private int vpnSdPort;

    public SmiResult() {
    }

    public SmiResult(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    public SmiResult(SmiSession session) {
        setZmi(session);
        this.sdReason = SdReason.valueOf(session.getErrorCode());
    }

    public SdState getSdState() {
        return sdState;
    }

    public void setSdState(SdState sdState) {
        this.sdState = sdState;
    }

    public SdReason getSdReason() {
        return sdReason;
    }

    public void setSdReason(SdReason sdReason) {
        this.sdReason = sdReason;
    }

    /**
     * Takes the session's state and URL.
     */
    public void setZmi(SmiSession session) {
        this.sdState = SdState.valueOf(session.getStatus());
        this.url = session.getUrl();
    }

    public Object getVideoObject() {
        return videoObject;
    }

    public void setVideoObject(Object videoObject) {
        this.videoObject = videoObject;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public String getVpnSdHost() {
        return vpnSdHost;
    }

    public int getVpnSdPort() {
        return vpnSdPort;
    }
}
