package com.lordatra.smi.session;

/**
 * Holds connection-related information.
 */
public final class ConnectionInfo {
    /*
     * Carrier-ID.
     */
    private String carrierId;
    /*
     * Subscriber-ID.
     */
    private String subscriberId;
    /*
     * MSISDN.
     */
    private String msisdn;
    /*
     * Token.
     */
    private String token;
    /*
     * Expiration time.
     */
    private long expiresAt;
    /*
     * Hostname (URL).
     */
    private String host;
    /*
     * Path.
     */
    private String path;
    /*
     * Port.
     */
    private int port;
    /*
     * API-version.
     */
    private String apiVersion;
    /*
     * Loaded flag.
     */
    private boolean loaded = false;
    /*
     * Retry-count.
     */
    private int retryCount;

    public ConnectionInfo(){}

    public ConnectionInfo(
            String carrierId,
            String subscriberId,
            String msisdn,
            String token,
            long expiresAt,
            String host,
            String path,
            int port,
            String apiVersion,
            int retryCount
    ){
        super();
        this.carrierId = carrierId;
        this.subscriberId = subscriberId;
        this.msisdn = msisdn;
        this.token = token;
        this.expiresAt = expiresAt;
        this.host = host;
        this.path = path;
        this.port = port;
        this.apiVersion = apiVersion;
        this.loaded = false;
        this.retryCount = retryCount;
    }
}
