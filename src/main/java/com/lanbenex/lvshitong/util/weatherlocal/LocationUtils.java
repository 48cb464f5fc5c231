/*
 * Finds the device's city name synchronously. It picks the newest last-known fix among the enabled
 * providers, reverse-geocodes it with a Chinese locale, and stores the locality in the static
 * cityName for other code to read. Any exception is logged rather than thrown.
 */
package com.lanbenex.lvshitong.util.weatherlocal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import java.util.List;
import java.util.Locale;

/**
 * 定位：由设备最近一次的位置经地理编码得到所在城市名。
 */
public class LocationUtils {

	private static final String TAG = "LocationUtils";

	/**
	 * 所在城市名，得不到时为 ""
	 */
	public static String cityName = "";

	/**
	 * 在界面线程调用，立即返回：取各定位源最近一次的位置（不等待新的定位），
	 * 把城市名写入 cityName。没有定位权限、没有位置或地理编码不出城市时 cityName 为 ""。
	 */
	public static void getCNBylocation(Context context) {
		// Cleared first, so a lookup that fails partway never leaves an earlier city in place.
		cityName = "";
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location location = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				// Keeps whichever provider's fix has the latest timestamp.
				if (l != null && (location == null || l.getTime() > location.getTime())) {
					location = l;
				}
			}
			if (location == null) {
				return;
			}
			Geocoder geocoder = new Geocoder(context, Locale.CHINA);
			// Asks for at most one address, and only the first one's locality is used.
			List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
			if (addresses != null && addresses.size() > 0) {
				String locality = addresses.get(0).getLocality();
				if (locality != null) {
					cityName = locality;
				}
			}
		} catch (SecurityException e) {
			Log.e(TAG, "没有定位权限", e);
		} catch (Exception e) {
			Log.e(TAG, "定位失败", e);
		}
	}
}
