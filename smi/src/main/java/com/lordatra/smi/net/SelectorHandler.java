/*
 * Callback pair for channels driven by a shared Selector.
 */
package com.lordatra.smi.net;

import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;

public interface SelectorHandler {
	void register(Selector selector);
	void handleKey(SelectionKey key);
}
