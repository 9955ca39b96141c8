/*
 * Declares a single no-argument callback, appCleanup, that implementers fill with their own
 * cleanup work.
 */
package com.jalleza.tcpplanview;

interface ExitAppDelegate {
	public void appCleanup();
}
