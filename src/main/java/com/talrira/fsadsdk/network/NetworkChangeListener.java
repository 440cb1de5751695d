/*
 * Callback that NetworkMonitor invokes with the new connection state whenever that state changes.
 */
package com.talrira.fsadsdk.network;

public interface NetworkChangeListener {
	void onConnectivityChanged(boolean isConnected);
}
