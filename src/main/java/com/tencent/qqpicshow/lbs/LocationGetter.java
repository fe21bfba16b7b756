/*
 * Single shared wrapper around SOSOMapLBSApi. Callers first register a name and key with
 * registerCode and may pick area or POI level, then call requestLocation. That call builds a
 * LocListener for the current level, checks the registration with the API and starts updates. Each
 * update is copied into a LocationData with a POIData list and handed to the ReqLocationListener
 * from the latest request; stopLocation removes updates. All LocListener instances read the same
 * listener field, so a newer request redirects results from older ones.
 */
package com.tencent.qqpicshow.lbs;

import android.content.Context;

import com.tencent.map.lbsapi.api.SOSOMapLBSApi;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiListener;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiPOI;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;

import java.util.ArrayList;

public class LocationGetter {
	/**
	 * volatile makes the double-checked locking in getInstance publish a fully built object.
	 */
	private static volatile LocationGetter instance = null;
	/**
	 * Overwritten by every requestLocation call, including calls that then return false.
	 */
	private ReqLocationListener listener = null;
	private LocListener mListener;
	private String mRegisterName;
	private String mRegisterCode;
	// 3: area level, 4: POI level
	private int lbs_level = 3;
	/**
	 * Level that the current mListener was built with, used to detect a changed level.
	 */
	private int last_lbs_level = 3;

	public static LocationGetter getInstance() {
		if (instance == null) {
			synchronized (LocationGetter.class) {
				if (instance == null) {
					instance = new LocationGetter();
				}
			}
		}

		return instance;
	}

	public void registerCode(String name, String key) {
		mRegisterName = name;
		mRegisterCode = key;
	}

	/**
	 * Takes effect only on the next requestLocation call.
	 */
	public void setLbsPOILevel() {
		lbs_level = 4;
	}

	public void setLbsAREALevel() {
		lbs_level = 3;
	}

	/**
	 * 请求定位
	 * 
	 * @param context
	 * @param lbsListener
	 */
	public boolean requestLocation(Context context,
			ReqLocationListener lbsListener) {

		if (mListener == null) {
			mListener = new LocListener(
					1,
					1, lbs_level, 12);
		}

		// Rebuilds the listener when the level changed; for example, after setLbsPOILevel,
		// lbs_level 4 differs from last 3, so a level-4 listener is made.
		if (lbs_level != last_lbs_level) {
			mListener = new LocListener(
					1,
					1, lbs_level, 12);
			last_lbs_level = lbs_level;
		}

		listener = lbsListener;
		// Returns false without calling the API when registerCode has not been called; handleError
		// is not invoked on this path.
		if (mRegisterCode == null || mRegisterName == null) {
			return false;
		}

		if (!SOSOMapLBSApi.getInstance().verifyRegCode(mRegisterName,
				mRegisterCode)) {
			return false;
		}

		SOSOMapLBSApi.getInstance().requestLocationUpdate(context, mListener);
		return true;
	}

	/**
	 * 移除位置更新
	 */
	public void stopLocation() {
		SOSOMapLBSApi.getInstance().removeLocationUpdate();
	}

	public class LocListener extends SOSOMapLBSApiListener {
		public LocListener(int reqType, int reqGeoType, int reqLevel,
				int reqDelay) {
			super(reqType, reqGeoType, reqLevel, reqDelay);
		}

		@Override
		public void onLocationUpdate(SOSOMapLBSApiResult locRes) {
			if (null != listener) {
				LocationData location = new LocationData();
				location.latitude = locRes.Latitude;
				location.longtitude = locRes.Longitude;
				location.Name = locRes.Name;
				location.Nation = locRes.Nation;
				location.Province = locRes.Province;
				location.City = locRes.City;
				location.District = locRes.District;
				location.Town = locRes.Town;
				location.Village = locRes.Village;
				location.Street = locRes.Street;
				location.StreetNo = locRes.StreetNo;

				ArrayList<SOSOMapLBSApiPOI> POIList = locRes.POIList;
				ArrayList<POIData> poiList = new ArrayList<POIData>();
				// When the API gives no POI list, location.POIList is left unset rather than set
				// to an empty list.
				if (POIList != null) {
					for (int i = 0; i < POIList.size(); i++) {
						SOSOMapLBSApiPOI poi = POIList.get(i);
						POIData poiData = new POIData();
						poiData.Addr = poi.Addr;
						poiData.Catalog = poi.Catalog;
						poiData.Dist = poi.Dist;
						poiData.Name = poi.Name;
						poiList.add(poiData);
					}
					location.POIList = poiList;
				}

				listener.handleResponse(location);
			}
		}

		@Override
		public void onStatusUpdate(int state) {

		}
	}
}
