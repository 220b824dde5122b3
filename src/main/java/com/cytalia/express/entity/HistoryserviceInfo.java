/*
 * Holds three values for one row of a history listing: a coordinate address, a service count and a
 * distance. All three are strings, stored exactly as given with no parsing or checks.
 */
package com.cytalia.express.entity;

// 历史一级查询显示
public class HistoryserviceInfo {
	private String coord_address;
	private String service_times;
	private String distance;

	/**
	 * Stores each argument in its field of the same name, and a null argument stays null.
	 */
	public HistoryserviceInfo(String coord_address, String service_times,
			String distance) {
		this.coord_address = coord_address;
		this.service_times = service_times;
		this.distance = distance;
	}

	public String getCoord_address() {
		return coord_address;
	}

	public String getDistance() {
		return distance;
	}

	public String getService_times() {
		return service_times;
	}

	public void setCoord_address(String coord_address) {
		this.coord_address = coord_address;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public void setService_times(String service_times) {
		this.service_times = service_times;
	}

}
