/*
 * Holds one session's values as given to the constructor: token, secret and deviceId have public
 * getters, url and appName are package-private fields read directly, and nonce and expiresAt have
 * no accessor in this class.
 */
package com.lordatra.smi.codec;

public final class SessionInfo
{
    private String token;
    private String secret;
    String appName;
    private String deviceId;
    private String nonce;
    String url;
    /**
     * Boxed from the constructor's long argument, so it is non-null once constructed.
     */
    private Long expiresAt;
    
    public SessionInfo(final String token, final String url, final String secret, final String nonce, final String deviceId, final long expiresAt, final String appName) {
        super();
        this.token = token;
        this.url = url;
        this.secret = secret;
        this.nonce = nonce;
        this.expiresAt = expiresAt;
        this.deviceId = deviceId;
        this.appName = appName;
    }
    
    public final String getToken() {
        return this.token;
    }
    
    public final String getSecret() {
        return this.secret;
    }
    
    public final String getDeviceId() {
        return this.deviceId;
    }
}
