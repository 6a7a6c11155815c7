package com.oa.utils;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * 根据经纬度取得所在城市
 */
public class GetCity {

	private Context context;
	private LocationManager locationManager;
	private Location location;

	public GetCity(Context context, LocationManager locationManager, Location location) {
		this.context = context;
		this.locationManager = locationManager;
		this.location = location;
	}

	/**
	 * 反向地理编码，返回城市名称；取不到时返回""
	 */
	public String reverseGeocode(double latitude, double longitude) {
		String city = "";
		Geocoder geocoder = new Geocoder(context, Locale.CHINA);
		try {
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			if (addresses != null && addresses.size() > 0) {
				Address address = addresses.get(0);
				if (address.getLocality() != null) {
					city = address.getLocality();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return city;
	}

}
