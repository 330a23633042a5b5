/*
 * Callback receiving two doubles, longitude and lantitude, and a string addrecc.
 */
package com.galravio.interfas;

public interface MapCallback {
	void getMapDate(double longitude, double lantitude, String addrecc);
}
