package com.lordatra.smi.codec;

/**
 * Values that RequestBuilder puts into the parameters of a request.
 */
public final class ParamValues {
    public static final String defaultValue = "1";

    private ParamValues() {
    }
}
