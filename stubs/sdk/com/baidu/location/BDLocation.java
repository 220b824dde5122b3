// Stand-in for a Baidu location fix with its address.
package com.baidu.location;

public class BDLocation {

	public static final int TypeNetWorkLocation = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final String city;
	private final String district;
	private final String street;
	private final String streetNumber;

	/**
	 * Package-private, so only LocationClient builds fixes; Baidu's BDLocation has a public
	 * constructor and setters.
	 */
	BDLocation(int locType, double latitude, double longitude, String city, String district,
			String street, String streetNumber) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.city = city;
		this.district = district;
		this.street = street;
		this.streetNumber = streetNumber;
	}

	public int getLocType() {
		return locType;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNumber() {
		return streetNumber;
	}
}
