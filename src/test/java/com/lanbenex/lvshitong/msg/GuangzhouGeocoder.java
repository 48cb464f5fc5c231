package com.lanbenex.lvshitong.msg;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device's geocoder service for the schedule test and the start command: every place is in 广州市. */
@Implements(Geocoder.class)
public class GuangzhouGeocoder {

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		Address a = new Address(Locale.CHINA);
		a.setLocality("广州市");
		return Collections.singletonList(a);
	}
}
