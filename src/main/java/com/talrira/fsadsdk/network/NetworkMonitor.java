/*
 * On each connectivity broadcast, reads the active network and updates the static isConnected
 * flag. The static listener is called only when the new state differs from the stored one.
 */
package com.talrira.fsadsdk.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Connectivity receiver declared in the manifest; tells the listener when the
 * connection comes or goes.
 */
public class NetworkMonitor extends BroadcastReceiver {
	/**
	 * Starts as true, so a first broadcast with no network reports a loss, while one with a
	 * network reports nothing.
	 */
	public static boolean isConnected = true;
	public static NetworkChangeListener listener = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
		// No active network counts as disconnected; a network that is still connecting already
		// counts as connected.
		boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

		if (connected != isConnected) {
			isConnected = connected;
			if (listener != null) {
				listener.onConnectivityChanged(connected);
			}
		}
	}
}
