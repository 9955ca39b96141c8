package com.jalleza.tcpplanview;

/**
 * Number/text conversions. With throwOnError, text that is no number throws
 * NumberFormatException; without it, such text gives 0.
 */
class Maths {
	// Double.toString gives the shortest text that reads back as the same double
	static String d2s(double value) {
		return Double.toString(value);
	}

	static int s2i(String text, boolean throwOnError) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			if (throwOnError) throw new NumberFormatException("Not an integer: " + text);
			return 0;
		}
	}

	static double s2d(String text, boolean throwOnError) {
		try {
			return Double.parseDouble(text.trim());
		} catch (RuntimeException e) {
			if (throwOnError) throw new NumberFormatException("Not a number: " + text);
			return 0.0;
		}
	}
}
