package com.jalleza.tcpplanview;

/**
 * Told by NetworkMgr when the device's connection or IP address may have changed.
 */
interface NetworkDelegate {
	public void onConnectionNotification();
}
