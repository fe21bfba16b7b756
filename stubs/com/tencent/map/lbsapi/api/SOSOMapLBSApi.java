// Stands in for the SOSO map LBS SDK.
package com.tencent.map.lbsapi.api;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;

import java.io.IOException;
import java.util.List;

/**
 * The device's position comes from the setting lbs.location ("latitude,longitude"); its address from the
 * device's Geocoder. verifyRegCode is the SDK's licence check: the stand-in holds no key and refuses every
 * code.
 */
public class SOSOMapLBSApi {
	private static SOSOMapLBSApi instance;
	private Handler handler;

	public static synchronized SOSOMapLBSApi getInstance() {
		if (instance == null)
			instance = new SOSOMapLBSApi();
		return instance;
	}

	public boolean verifyRegCode(String name, String code) {
		return false;
	}

	/** Posts one fix to the listener on the main thread; false when no position is set. */
	public boolean requestLocationUpdate(final Context context, final SOSOMapLBSApiListener listener) {
		removeLocationUpdate();
		String[] pos = System.getProperty("lbs.location", "").split(",");
		if (pos.length != 2)
			return false;
		final SOSOMapLBSApiResult result = new SOSOMapLBSApiResult();
		result.Latitude = Double.parseDouble(pos[0].trim());
		result.Longitude = Double.parseDouble(pos[1].trim());
		handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener.reqGeoType != 0)
					locate(context, result);
				listener.onLocationUpdate(result);
			}
		});
		return true;
	}

	public void removeLocationUpdate() {
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		handler = null;
	}

	private static void locate(Context context, SOSOMapLBSApiResult r) {
		try {
			List<Address> found = new Geocoder(context).getFromLocation(r.Latitude, r.Longitude, 1);
			if (found == null || found.isEmpty())
				return;
			Address a = found.get(0);
			r.Nation = a.getCountryName();
			r.Province = a.getAdminArea();
			r.City = a.getLocality();
			r.District = a.getSubLocality();
			r.Street = a.getThoroughfare();
			r.StreetNo = a.getSubThoroughfare();
			r.Name = a.getFeatureName();
		} catch (IOException e) {
			// no address: the fix goes out with its position only
		}
	}
}
