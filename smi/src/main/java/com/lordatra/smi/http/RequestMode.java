package com.lordatra.smi.http;

/**
 * The kind of request that HttpRequester sends, which picks its headers and its endpoint form.
 */
public enum RequestMode {
    DEFAULT,
    POST,
    UPLOAD,
    ANALYTICS,
    ALTERNATE,
    FALLBACK,
    SECOND_PLACEHOLDER,
    MODE_PLAIN,
    MODE_LOCAL,
    MODE_HYBRID,
    MODE_SECURE
}
