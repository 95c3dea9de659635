/*
 * Accepts incoming connections on a server socket channel through a selector. register switches
 * the channel to non-blocking mode and registers it for accept events with this object as the key
 * attachment. Each acceptable key accepts one channel, wraps it with the current session in a
 * SocketConnection, and adds it to the shared pending queue.
 */
package com.lordatra.smi.net;

import com.lordatra.smi.session.SmiSession;

import java.io.IOException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Queue;

final class Acceptor implements SelectorHandler {
	private static int dataOffset = -1175452556;
	private static byte[] data = new byte[] {};
	private static int lengthBias = 126;
	private static int charBias = -439251296;

	static {
		decode(439251387, -121, (short) -55, 1175452633).intern();
	}

	private final ServerSocketChannel serverChannel;
	private final Queue<SelectorHandler> pendingTasks;

	/**
	 * Not final: setSession swaps it, and only connections accepted afterwards get the new
	 * session.
	 */
	private SmiSession session;

	public Acceptor(final Queue<SelectorHandler> pendings, final SmiSession session,
			final ServerSocketChannel channel) {
			
		this.session = session;
		this.pendingTasks = pendings;
		this.serverChannel = channel;
	}

	public final void setSession(final SmiSession session) {
		this.session = session;
	}

	@Override
	public final void register(final Selector selector) {
		try {
			// A channel must be non-blocking before Selector registration, or register throws
			// IllegalBlockingModeException.
			this.serverChannel.configureBlocking(false);
			this.serverChannel.register(selector,
					SelectionKey.OP_ACCEPT, this);
		} catch (IOException e) {
			decode(439251363, -78, (short) -23, 1175452556).intern();
		}
	}

	@Override
	public final void handleKey(final SelectionKey key) {
		// isAcceptable throws CancelledKeyException on a cancelled key, so validity is checked
		// first.
		if (key.isValid()) {
			if (key.isAcceptable()) {
				try {
					SocketChannel ch = ((ServerSocketChannel) key.channel())
							.accept();
					pendingTasks.add(new SocketConnection(ch, this.session));
				} catch (IOException e) {
					decode(439251363, -95, (short) 15, 1175452603).intern();
				}
			}
		}	
	}

	/*
	 * Rebuilds a string from the packed byte table: the first char comes from
	 * the argument, each following char adds the next table byte (read
	 * backwards) plus the step.
	 */
	private static String decode(final int first, final int length,
			final short step, final int index) {
		StringBuilder builder = new StringBuilder();
		// A length sum of -1 means the count is instead read from the table byte at index plus
		// dataOffset.
		int count = length + lengthBias;
		boolean lengthFromData = count == -1;
		if (lengthFromData) {
			if (data != null) {
				count = (byte) (data[index + dataOffset] + lengthBias);
			} else {
				count = (short) (((short[]) null)[index + dataOffset] + lengthBias);
			}
		}
		if (count > 0) {
			// Reading starts at the span's last byte and moves backwards, stepping past the stored
			// length byte when present.
			int pos = index + count - 2 + dataOffset + (lengthFromData ? 1 : 0);
			char c = (char) (first + charBias);
			builder.append(c);
			for (int n = 1; n < count; n++) {
				if (data != null) {
					c += (byte) (data[pos--] + step);
				} else {
					c += (short) (((short[]) null)[pos--] + step);
				}
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
