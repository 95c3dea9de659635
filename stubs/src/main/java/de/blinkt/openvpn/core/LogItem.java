/*
 * Stand-in for the OpenVPN library's log entry, which no registry serves.
 */
package de.blinkt.openvpn.core;

import android.content.Context;

public class LogItem {
    private final String message;

    public LogItem(String message) {
        this.message = message;
    }

    public String getString(Context context) {
        return message;
    }
}
