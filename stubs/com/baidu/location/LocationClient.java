/*
 * Stand-in for LocationClient of the Baidu location SDK 3.x (com.baidu.location): a device
 * stand-in that reports the location Android's LocationManager knows (the newest last-known fix
 * of the network provider, and of GPS when the option opens it), with the city, district, street
 * and number from android.location.Geocoder when the option asks for the address and a geocoder
 * answers. start() and each requestLocation() while started give one report, made on a worker
 * thread and handed to the registered listeners on the main thread; stop() drops a pending one.
 * Coordinates are passed on as Android gives them (no conversion to Baidu's coordinate types).
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private boolean pending;

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	/** 开始定位，随后报告一次位置 */
	public void start() {
		started = true;
		report();
	}

	public void stop() {
		started = false;
		pending = false;
	}

	/** 再报告一次位置（需先 start） */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		report();
		return 0;
	}

	private void report() {
		if (pending) {
			return;
		}
		pending = true;
		final LocationClientOption opt = option;
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate(opt);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (!pending || !started) {
							return;
						}
						pending = false;
						// 监听器可能在回调中注销自己
						for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
							l.onReceiveLocation(location);
						}
					}
				});
			}
		}.start();
	}

	private BDLocation locate(LocationClientOption opt) {
		BDLocation result = new BDLocation();
		Location fix = null;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			fix = newer(fix, lastKnown(lm, LocationManager.NETWORK_PROVIDER));
			if (opt.openGps) {
				fix = newer(fix, lastKnown(lm, LocationManager.GPS_PROVIDER));
			}
		}
		if (fix == null) {
			return result;
		}
		result.latitude = fix.getLatitude();
		result.longitude = fix.getLongitude();
		if ("all".equals(opt.addrType) && Geocoder.isPresent()) {
			try {
				List<Address> found = new Geocoder(context).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
				if (found != null && !found.isEmpty()) {
					Address a = found.get(0);
					result.city = a.getLocality();
					result.district = a.getSubLocality();
					result.street = a.getThoroughfare();
					result.streetNumber = a.getSubThoroughfare();
				}
			} catch (Exception e) {
				// 地址查询失败：只报告坐标
			}
		}
		return result;
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (Exception e) {
			// 没有该定位源或没有权限
			return null;
		}
	}

	private static Location newer(Location a, Location b) {
		if (a == null) {
			return b;
		}
		if (b == null) {
			return a;
		}
		return b.getTime() > a.getTime() ? b : a;
	}
}
