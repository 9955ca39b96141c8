/*
 * Keeps the device's network state in one shared instance. A receiver registered on the
 * application context listens for connectivity broadcasts, and each broadcast or register call
 * runs update. update recomputes connectionType, then IPAddress, then calls the delegate, so the
 * delegate always reads fields that are already current. unregister stops the broadcasts but
 * leaves the last values in place.
 */
package com.jalleza.tcpplanview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Follows the device's connectivity: works out the connection type and this device's IP address
 * (IPv4, or IPv6 where asked for) and tells the delegate on each change, and once when
 * registered.
 */
class NetworkMgr {
	enum eNetworkConType {E_NCT_NONE, E_NCT_WIFI, E_NCT_MOBILE, E_NCT_ETHERNET, E_NCT_OTHER}

	private static NetworkMgr instance = null;
	private final NetworkDelegate delegate;
	private final boolean useIPv6;
	private Context registeredContext = null;
	eNetworkConType connectionType = eNetworkConType.E_NCT_NONE;
	String IPAddress = null;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			update(context);
		}
	};

	private NetworkMgr(NetworkDelegate delegate, boolean useIPv6) {
		this.delegate = delegate;
		this.useIPv6 = useIPv6;
	}

	/**
	 * Only the first call's delegate and useIPv6 take effect; later calls get the same instance
	 * and their arguments are ignored.
	 */
	static synchronized NetworkMgr getInstance(NetworkDelegate delegate, boolean useIPv6) {
		if (instance == null) instance = new NetworkMgr(delegate, useIPv6);
		return instance;
	}

	synchronized void register(Activity activity) {
		// Registers the receiver only once, so repeated register calls do not add receivers, but
		// each call still refreshes the state.
		if (registeredContext == null) {
			registeredContext = activity.getApplicationContext();
			registeredContext.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		update(activity);
	}

	synchronized void unregister(Activity activity) {
		if (registeredContext != null) registeredContext.unregisterReceiver(receiver);
		registeredContext = null;
	}

	private void update(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Starting from NONE means no active network, or one not connected, leaves the type as
		// NONE.
		connectionType = eNetworkConType.E_NCT_NONE;
		if (info != null && info.isConnected()) {
			if (info.getType() == ConnectivityManager.TYPE_WIFI) connectionType = eNetworkConType.E_NCT_WIFI;
			else if (info.getType() == ConnectivityManager.TYPE_MOBILE) connectionType = eNetworkConType.E_NCT_MOBILE;
			else if (info.getType() == ConnectivityManager.TYPE_ETHERNET) connectionType = eNetworkConType.E_NCT_ETHERNET;
			else connectionType = eNetworkConType.E_NCT_OTHER;
		}
		// With no connection the address is null, so the delegate never sees an address left over
		// from an earlier network.
		IPAddress = (connectionType == eNetworkConType.E_NCT_NONE ? null : findIPAddress());
		delegate.onConnectionNotification();
	}

	// the first address of the asked-for kind on an interface that is up and no loopback
	private String findIPAddress() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback()) continue;
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					// An IPv6 address matches only when useIPv6 is set, and every other address
					// only when it is not.
					if ((address instanceof Inet6Address) == useIPv6) {
						String text = address.getHostAddress();
						// Cuts the scope suffix, so "fe80::1%wlan0" gives "fe80::1".
						int scope = text.indexOf('%');
						return (scope < 0 ? text : text.substring(0, scope));
					}
				}
			}
		} catch (Exception e) {
			// no address to be had
		}
		return null;
	}
}
