package com.lordatra.smi.http;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of HttpRequester: the platform's default TLS socket factory, with its
 * trusted certificates and host name checks.
 */
@SuppressWarnings("deprecation")
final class SslSocketFactory extends SSLSocketFactory {
    SslSocketFactory() {
        super((javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault());
    }
}
