package com.jalleza.tcpplanview;

/**
 * The newest maxNumPoints points of one plot, oldest first: a full cache drops its oldest point
 * for each new one.
 */
class CoordinateCache {
	private final double[] xs;
	private final double[] ys;
	private final double[] zs;
	private int first = 0;      // array index of the oldest point
	private int numPoints = 0;

	CoordinateCache(int maxNumPoints) {
		xs = new double[maxNumPoints];
		ys = new double[maxNumPoints];
		zs = new double[maxNumPoints];
	}

	synchronized void addCoordinate(double x, double y, double z) {
		int next = (first + numPoints) % xs.length;
		xs[next] = x;
		ys[next] = y;
		zs[next] = z;
		if (numPoints < xs.length) numPoints++;
		else first = (first + 1) % xs.length;
	}

	synchronized int getNumCoordinates() {
		return numPoints;
	}

	// index 0 is the oldest point, getNumCoordinates() - 1 the newest
	synchronized double getX(int index) {
		return xs[(first + index) % xs.length];
	}

	synchronized double getY(int index) {
		return ys[(first + index) % ys.length];
	}

	synchronized double getZ(int index) {
		return zs[(first + index) % zs.length];
	}

	synchronized void clear() {
		first = 0;
		numPoints = 0;
	}
}
