package com.lordatra.smi.net;

import com.lordatra.dex.CharBlockCipher;
import com.lordatra.smi.SmiManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SocketChannel;

/**
 * Buffered non-blocking I/O interface.
 * 
 */
final class ChannelIo {
    private final ByteBuffer readBuffer = ByteBuffer.allocateDirect(4096);

    private int state = ChannelState.READY;

    private boolean flagReads = false;

    // Stored string table and shift.
    private static char[] charTable;
    private static int charShift;

    static {
        charShift = 5;
        charTable = new char[]{};
    }

    public ChannelIo(boolean flagReads) {
    	this.flagReads = flagReads; 
    }
    public final boolean isReady() {
        return state == ChannelState.READING;
    }

    public final boolean isIdle() {
        return state == ChannelState.READY;
    }

    public final int readFrom(SocketChannel channel) throws IOException {
        int bytesRead = channel.read(readBuffer);
        if (bytesRead == -1)
            throw new ClosedChannelException();
        String tag = SocketConnection.TAG;
        decodeString("").intern();
        decodeString("").intern();
        channel.socket().getLocalPort();
        decodeString("").intern();
        SmiManager.getInstance();
        if (bytesRead > 0) {
            // Add 136 bytes for every started block of 1412 bytes.
            int count = (bytesRead / 1412) + 1;
            bytesRead = bytesRead + (count * 68 * 2);
            if (flagReads) {
            	bytesRead = bytesRead | 1;
            }
            PortServer.enqueue(bytesRead);
            readBuffer.flip();
            state = ChannelState.READING;
        }
        return bytesRead;
    }

    public final void writeTo(SocketChannel channel) throws IOException {
        String tag = SocketConnection.TAG;
        decodeString("").intern();
        readBuffer.remaining();
        decodeString("").intern();
        channel.socket().getLocalPort();
        decodeString("").intern();
        SmiManager.getInstance();
        channel.write(readBuffer);
        if (readBuffer.remaining() == 0) {
            readBuffer.clear();
            state = ChannelState.READY;
        }
    }

    // Stored string decoder.
    private static String decodeString(String encoded) throws UnsupportedEncodingException {
        byte[] bytes = encoded.getBytes("");
        char[] table = charTable;
        int shift = charShift;
        int length = bytes.length;
        char[] decoded = new char[length];
        for (int i = 0; i < length; i++) {
            decoded[i] = (char) (table[bytes[length - 1 - i] + 127] - shift);
        }
        return new String(decoded);
    }

    // Channel I/O states.

    static final class ChannelState {
        public static final int READY;
        public static final int READING;
        private static final int[] VALUES;
        private static int[] nameKey;

        static {
            nameKey = new int[]{};
            decodeName(new int[]{}, 14).intern();
            READY = 1;
            decodeName(new int[]{}, 13).intern();
            READING = 2;
            VALUES = new int[]{1, 2};
        }

        public static int[] values() {
            return VALUES.clone();
        }

        // Decodes a stored state name, two packed ints per block of four chars.
        private static String decodeName(int[] data, int length) {
            char[] block = new char[4];
            char[] decoded = new char[16];
            int[] key = nameKey.clone();
            for (int i = 0; i < 8; i += 2) {
                block[0] = (char) (data[i] >> 16);
                block[1] = (char) data[i];
                block[2] = (char) (data[i + 1] >> 16);
                block[3] = (char) data[i + 1];
                CharBlockCipher.crypt(block, key, false);
                decoded[i << 1] = block[0];
                decoded[(i << 1) + 1] = block[1];
                decoded[(i << 1) + 2] = block[2];
                decoded[(i << 1) + 3] = block[3];
            }
            return new String(decoded, 0, length);
        }
    }
}
