package com.lordatra.smi.session;

/**
 * The outcome that a session's listener holds; a response is cached only on SUCCESS.
 */
public enum Record {
    SUCCESS
}
