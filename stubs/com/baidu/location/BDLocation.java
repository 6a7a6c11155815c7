/*
 * Stand-in for BDLocation of the Baidu location SDK 3.x (com.baidu.location): one location report.
 * Latitude and longitude are Double.MIN_VALUE when there was no fix; the address parts are null
 * when unknown.
 */
package com.baidu.location;

public class BDLocation {

	double latitude = Double.MIN_VALUE;
	double longitude = Double.MIN_VALUE;
	String city;
	String district;
	String street;
	String streetNumber;

	BDLocation() {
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
