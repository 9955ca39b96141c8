package com.jalleza.tcpplanview;

import android.os.Handler;
import android.os.Looper;

import java.util.Date;

/**
 * Simulated position source: while started, moves its position once a second by the speed (m/s)
 * along the heading (degrees from north) and tells the delegate, on the UI thread.
 */
class PositionSimulator {
	private static final long E_UPDATE_PERIOD_MS = 1000;

	private static PositionSimulator instance = null;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private double heading = 0.0;
	private double speed = 0.0;
	private double latitude = 0.0;
	private double longitude = 0.0;
	private boolean running = false;
	PositionInputDelegate delegate = null;

	private final Runnable move = new Runnable() {
		@Override
		public void run() {
			step(E_UPDATE_PERIOD_MS / 1000.0);
			if (delegate != null) delegate.onPositionChangedNotification(new Date(), latitude, longitude, 0.0, 0.0, speed, heading, 0);
			handler.postDelayed(this, E_UPDATE_PERIOD_MS);
		}
	};

	static synchronized PositionSimulator getInstance() {
		if (instance == null) instance = new PositionSimulator();
		return instance;
	}

	synchronized void setHeading(double degrees) {
		heading = degrees;
	}

	synchronized void setSpeed(double metresPerSecond) {
		speed = metresPerSecond;
	}

	synchronized void setPosition(double lat, double lon) {
		latitude = lat;
		longitude = lon;
	}

	// moves the position by the distance covered in the given seconds, on the WGS84 ellipsoid
	synchronized void step(double seconds) {
		double distance = speed * seconds;
		double phi = Math.toRadians(latitude);
		double w = 1 - Geodetic.E2 * Math.sin(phi) * Math.sin(phi);
		double meridianRadius = Geodetic.A * (1 - Geodetic.E2) / Math.pow(w, 1.5);
		double normalRadius = Geodetic.A / Math.sqrt(w);
		latitude += Math.toDegrees(distance * Math.cos(Math.toRadians(heading)) / meridianRadius);
		longitude += Math.toDegrees(distance * Math.sin(Math.toRadians(heading)) / (normalRadius * Math.cos(phi)));
	}

	synchronized void start() {
		if (!running) handler.postDelayed(move, E_UPDATE_PERIOD_MS);
		running = true;
	}

	synchronized void stop() {
		handler.removeCallbacks(move);
		running = false;
	}
}
