package com.lordatra.smi.codec;

import java.nio.charset.StandardCharsets;

/**
 * Encodes a name as one DNS label: the hexadecimal digits of its UTF-8 bytes.
 */
public final class HostEncoder {
    private HostEncoder() {
    }

    public static String encode(String name) {
        StringBuilder label = new StringBuilder();
        for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
            label.append(String.format("%02x", b));
        }
        return label.toString();
    }
}
