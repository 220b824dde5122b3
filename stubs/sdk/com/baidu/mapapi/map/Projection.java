// Stand-in for the Baidu map projection: a fixed linear mapping, 100000 pixels a degree, y growing southwards.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {

	private static final double PIXELS_PER_DEGREE = 100000;

	Projection() {
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(point.longitude * PIXELS_PER_DEGREE),
				(int) Math.round(-point.latitude * PIXELS_PER_DEGREE));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(-point.y / PIXELS_PER_DEGREE, point.x / PIXELS_PER_DEGREE);
	}
}
