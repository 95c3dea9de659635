/*
 * Stand-in for the OpenVPN library's connection levels, which no registry serves.
 */
package de.blinkt.openvpn.core;

public enum ConnectionStatus {
    LEVEL_CONNECTED,
    LEVEL_NOTCONNECTED
}
