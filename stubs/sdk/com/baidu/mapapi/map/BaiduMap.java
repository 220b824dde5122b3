// Stand-in for the Baidu map: keeps the markers, info window and marker listener it is given.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> overlays = new ArrayList<Marker>();
	private final Projection projection = new Projection();
	private InfoWindow infoWindow;
	private OnMarkerClickListener onMarkerClickListener;

	BaiduMap() {
	}

	public Marker addOverlay(MarkerOptions options) {
		Marker marker = new Marker(options.position);
		overlays.add(marker);
		return marker;
	}

	public void clear() {
		overlays.clear();
	}

	public void showInfoWindow(InfoWindow window) {
		infoWindow = window;
	}

	public void hideInfoWindow() {
		infoWindow = null;
	}

	/**
	 * Nothing moves in this stub, and the map-click and status-change listeners set below are
	 * dropped. The Baidu map animates its camera and calls those listeners.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
	}

	public Projection getProjection() {
		return projection;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	public List<Marker> getOverlays() {
		return new ArrayList<Marker>(overlays);
	}

	public InfoWindow getInfoWindow() {
		return infoWindow;
	}

	public OnMarkerClickListener getOnMarkerClickListener() {
		return onMarkerClickListener;
	}
}
