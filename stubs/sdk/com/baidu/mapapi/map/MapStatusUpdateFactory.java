// Stand-in for the Baidu map SDK's camera move factory.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLngBounds;

public class MapStatusUpdateFactory {

	/**
	 * The bounds are dropped in this stub; the SDK's update moves the camera to fit them.
	 */
	public static MapStatusUpdate newLatLngBounds(LatLngBounds bounds) {
		return new MapStatusUpdate();
	}
}
