// Stand-in for the Baidu map SDK's coordinate box.
package com.baidu.mapapi.model;

public class LatLngBounds {

	public static class Builder {

		/**
		 * The point is dropped in this stub, so built bounds hold nothing. The SDK's builder
		 * widens the box to include each point.
		 */
		public Builder include(LatLng point) {
			return this;
		}

		public LatLngBounds build() {
			return new LatLngBounds();
		}
	}
}
