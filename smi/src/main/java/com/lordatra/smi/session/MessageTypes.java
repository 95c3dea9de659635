package com.lordatra.smi.session;

/**
 * Message types of the gateway handshake: the type that the client sends for each connection
 * mode, and the reply types that the gateway answers with (CODE_A to CODE_C accept the direct,
 * proxy and secure handshakes; CODE_D to CODE_F are the other replies that each mode expects).
 */
public final class MessageTypes {
    public static final byte DEFAULT = 0;
    public static final byte DIRECT_HANDSHAKE = 1;
    public static final byte PROXY_HANDSHAKE = 2;
    public static final byte SECURE_HANDSHAKE = 3;

    public static final int CODE_A = 0x81;
    public static final int CODE_B = 0x82;
    public static final int CODE_C = 0x83;
    public static final int CODE_D = 0x01;
    public static final int CODE_E = 0x02;
    public static final int CODE_F = 0x03;

    private MessageTypes() {
    }
}
