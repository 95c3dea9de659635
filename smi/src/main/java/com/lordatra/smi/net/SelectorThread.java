package com.lordatra.smi.net;

import com.lordatra.dex.StringDecoder;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;

/**
 * Socket selector thread.
 * 
 */
final class SelectorThread extends Thread {
    private final Queue<SelectorHandler> pending;

    public SelectorThread(Queue<SelectorHandler> pending) {
        super(decodeString("").intern());

        this.pending = pending;
    }

    @Override
    public final void run() {
        Selector selector = null;

        try {
            // Create selector.
            selector = Selector.open();

            while (true) {
                if (Thread.interrupted())
                    break;

                // Register one new channel with selector.
                SelectorHandler handler = pending.poll();
                if (handler != null) {
                    handler.register(selector);
                }

                // Wait on socket events.
                selector.select(100);

                // Handle socket events.
                Set<SelectionKey> keys = selector.selectedKeys();
                for (Iterator<SelectionKey> i = keys.iterator(); i.hasNext();) {
                    SelectionKey key = i.next();
                    handler = (SelectorHandler) key.attachment();
                    handler.handleKey(key);
                }
                keys.clear();
            }
        } catch (IOException e) {
            decodeString("").intern();
        } finally {
            // Clean up.
            if (selector != null) {
                try {
                    selector.close();
                } catch (IOException e) {
                    decodeString("").intern();
                }
            }
        }
    }

    // Stored string constants.

    private static long key;

    static {
        key = -3447506432400243776L;
        decodeString("").intern();
    }

    // Stored string decoder.
    private static String decodeString(String string) {
        char[] chars = string.toCharArray();
        chars = StringDecoder.decode(key, chars);
        for (int i = 4; (i < chars.length); i++) {
            chars[i] = (char) (chars[i] ^ chars[i % 4] ^ ((i - 4) * key));
        }
        return new String(chars, 4, chars.length - 4);
    }

}
