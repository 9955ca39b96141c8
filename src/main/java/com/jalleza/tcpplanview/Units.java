/*
 * Distance unit choices; Scale shows NONE as metres only, never kilometres.
 */
package com.jalleza.tcpplanview;

class Units {
	enum DistanceUnit {NONE, METRIC, USA, UK}
}
