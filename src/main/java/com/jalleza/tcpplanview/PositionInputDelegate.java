/*
 * Callbacks a position source uses to report availability, each new fix and heading/pitch/roll;
 * PositionSimulator calls only the fix callback, on the main thread.
 */
package com.jalleza.tcpplanview;

import java.util.Date;

/**
 * Receives positions from a position source such as PositionSimulator.
 */
interface PositionInputDelegate {
	public void onPositionAvailableNotification(boolean positionAvailable, boolean sensorEnabled);
	public void onPositionChangedNotification(Date dateAndTime, double latitude, double longitude, double altEllipsoid,
			double horizAcc, double speed, double heading, int numSats);
	public void onHPRChangedNotification(double heading, double pitch, double roll);
}
