package com.jalleza.tcpplanview;

/**
 * A point: easting/northing/altitude, or longitude/latitude as Geodetic returns them.
 */
class Coordinate {
	double x = 0.0;
	double y = 0.0;
	double z = 0.0;

	Coordinate(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}
}
