/*
 * Callback receiving each network state change from NetworkReceiver.
 */
package com.lordatra.smi.network;

public interface StateListener {
    void onStateChange(NetworkState networkState);
}
