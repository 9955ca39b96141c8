package com.jalleza.tcpplanview;

/**
 * WGS84 latitude/longitude to and from UTM. The first geogToUTM(lat, lon) works out the zone and
 * keeps it as the current one, so later points can be projected into the same zone.
 */
class Geodetic {
	static final double A = 6378137.0;                         // WGS84 semi-major axis (m)
	private static final double F = 1.0 / 298.257223563;       // WGS84 flattening
	static final double E2 = F * (2.0 - F);                    // first eccentricity squared
	private static final double EP2 = E2 / (1.0 - E2);         // second eccentricity squared
	private static final double K0 = 0.9996;                   // scale factor on the central meridian
	private static final double FALSE_EASTING = 500000.0;
	private static final double FALSE_NORTHING_SOUTH = 10000000.0;
	private static final String LETTERS = "CDEFGHJKLMNPQRSTUVWX";   // 8 degree bands from 80S

	static int utmZone = 0;
	static char utmLetter = 'Z';

	static boolean currentUTMZoneIsValid() {
		return (utmZone >= 1 && utmZone <= 60 && LETTERS.indexOf(utmLetter) >= 0);
	}

	// projects into the zone the point lies in, which becomes the current zone
	static Coordinate geogToUTM(double lat, double lon) {
		utmZone = Math.min(60, (int) Math.floor((lon + 180.0) / 6.0) + 1);
		utmLetter = LETTERS.charAt(Math.max(0, Math.min(LETTERS.length() - 1, (int) Math.floor((lat + 80.0) / 8.0))));
		return geogToUTM(utmZone, utmLetter, lat, lon);
	}

	// meridian arc length from the equator to latitude phi (radians)
	private static double meridianArc(double phi) {
		double e4 = E2 * E2, e6 = e4 * E2;
		return A * ((1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * E2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}

	private static double centralMeridian(int zone) {
		return Math.toRadians(zone * 6.0 - 183.0);
	}

	// easting in x, northing in y
	static Coordinate geogToUTM(int zone, char letter, double lat, double lon) {
		double phi = Math.toRadians(lat);
		double sin = Math.sin(phi), cos = Math.cos(phi), tan = Math.tan(phi);
		double n = A / Math.sqrt(1 - E2 * sin * sin);
		double t = tan * tan;
		double c = EP2 * cos * cos;
		double a = cos * (Math.toRadians(lon) - centralMeridian(zone));
		double x = K0 * n * (a + (1 - t + c) * Math.pow(a, 3) / 6
				+ (5 - 18 * t + t * t + 72 * c - 58 * EP2) * Math.pow(a, 5) / 120) + FALSE_EASTING;
		double y = K0 * (meridianArc(phi) + n * tan * (a * a / 2
				+ (5 - t + 9 * c + 4 * c * c) * Math.pow(a, 4) / 24
				+ (61 - 58 * t + t * t + 600 * c - 330 * EP2) * Math.pow(a, 6) / 720));
		if (letter < 'N') y += FALSE_NORTHING_SOUTH;
		return new Coordinate(x, y, 0.0);
	}

	// back from the current zone: longitude in x, latitude in y; null without a current zone
	static Coordinate UTMToGeog(double x, double y) {
		if (!currentUTMZoneIsValid()) return null;
		double e4 = E2 * E2, e6 = e4 * E2;
		double northing = (utmLetter < 'N' ? y - FALSE_NORTHING_SOUTH : y);
		double mu = northing / K0 / (A * (1 - E2 / 4 - 3 * e4 / 64 - 5 * e6 / 256));
		double e1 = (1 - Math.sqrt(1 - E2)) / (1 + Math.sqrt(1 - E2));
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1), cos = Math.cos(phi1), tan = Math.tan(phi1);
		double n1 = A / Math.sqrt(1 - E2 * sin * sin);
		double t1 = tan * tan;
		double c1 = EP2 * cos * cos;
		double r1 = A * (1 - E2) / Math.pow(1 - E2 * sin * sin, 1.5);
		double d = (x - FALSE_EASTING) / (n1 * K0);
		double lat = phi1 - (n1 * tan / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * EP2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * EP2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lon = centralMeridian(utmZone) + (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * EP2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		return new Coordinate(Math.toDegrees(lon), Math.toDegrees(lat), 0.0);
	}

	// decimal degrees in -90..90; other text throws with throwOnError, else gives 0
	static double s2lat(String text, boolean throwOnError) {
		return inRange(Maths.s2d(text, throwOnError), 90.0, throwOnError);
	}

	// decimal degrees in -180..180; other text throws with throwOnError, else gives 0
	static double s2lon(String text, boolean throwOnError) {
		return inRange(Maths.s2d(text, throwOnError), 180.0, throwOnError);
	}

	private static double inRange(double degrees, double limit, boolean throwOnError) {
		if (degrees >= -limit && degrees <= limit) return degrees;
		if (throwOnError) throw new NumberFormatException("Out of range: " + degrees);
		return 0.0;
	}
}
