/*
 * Turns device location fixes into a location-and-weather lookup and hands the parsed result to
 * one ReqLocationWeatherListener. requestLocation checks the pair stored by registerCode and
 * subscribes LocListener to SOSOMapLBSApi. Each fix more than 100 m from the last accepted one
 * goes to the listener and is posted to mHandler, which builds the query string and runs a
 * picshow.getlbsinfo WnsCommonTask. handleLocationInfo fills the shared location and weather
 * objects from the JSON reply. A retry budget, spent on errors and missing fields, gates requests
 * through requestPermittable, and stopLocation restores it and drops the subscription.
 */
package com.tencent.qqpicshow.lbs;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.map.lbsapi.api.SOSOMapLBSApi;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiListener;
import com.tencent.map.lbsapi.api.SOSOMapLBSApiResult;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.model.WeatherData;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.Calendar;

public class LbsWeatherGetter {
	private static volatile LbsWeatherGetter instance = null;

	private String mRegisterName;
	private String mRegisterCode;

	/**
	 * Cool-down of 10 * 60 * 1000 = 600000 ms (ten minutes) that requestPermittable waits, once
	 * retry reaches zero, before it allows a new request.
	 */
	private static final int REQUEST_GET_INTERVAL = 10 * 60 * 1000;
	private static final int REQUEST_FAIL_RETRY_TIMES = 5;
	private String param;
	private WnsCommonTask getLocationInfoTask;
	/**
	 * Remaining failure budget. onError, a null reply and each missing JSON field lower it by one;
	 * requestPermittable after the cool-down and stopLocation reset it to
	 * REQUEST_FAIL_RETRY_TIMES.
	 */
	private int retry = REQUEST_FAIL_RETRY_TIMES;
	private long lastRequestTime = 0L;
	/**
	 * Set when any expected field of a reply is missing; handleLocationInfo then skips
	 * handleResponse for that reply and clears the flag.
	 */
	private boolean nullStringFlag = false;
	private ReqLocationWeatherListener listener = null;

	/**
	 * Reused for every reply: fields missing from a later reply keep their earlier values, and the
	 * listener gets the same two instances each time.
	 */
	private LocationData location = new LocationData();
	private WeatherData weather = new WeatherData();

	private int lbs_level = 0;
	/**
	 * Last accepted fix; new fixes are measured against it, and its coordinates go into the query.
	 */
	private SOSOMapLBSApiResult locResult = new SOSOMapLBSApiResult();

	public static LbsWeatherGetter getInstance() {
		if (instance == null) {
			synchronized (LbsWeatherGetter.class) {
				if (instance == null) {
					instance = new LbsWeatherGetter();
				}
			}
		}
		return instance;
	}

	public class LocListener extends SOSOMapLBSApiListener {
		public LocListener(int reqType, int reqGeoType, int reqLevel,
				int reqDelay) {
			super(reqType, reqGeoType, reqLevel, reqDelay);
		}

		@Override
		public void onLocationUpdate(SOSOMapLBSApiResult locRes) {
			TSLog.d("location update!");
			// Fixes within 100 m of the last accepted one are ignored, so small jitter never
			// starts a new query.
			double distance = caculateDistanceFromGPS(locResult, locRes);
			if (distance > 100) // >100m
			{
				location.latitude = locRes.Latitude;
				location.longtitude = locRes.Longitude;
				// Replacing locResult makes this fix the reference for the next distance check and
				// the source of the w and j query values.
				locResult = locRes;

				listener.setLongtitudeAndLatitude(locRes.Longitude,
						locRes.Latitude);
				// The query is built on the handler's thread rather than inside the location
				// callback.
				mHandler.sendEmptyMessage(GET_LOCATION_FINISHED);
			}

		}

		@Override
		public void onStatusUpdate(int status) {
		}
	}

	private LocListener mListener;

	public void registerCode(String name, String code) {
		mRegisterName = name;
		mRegisterCode = code;
	}

	public boolean requestLocation(Context cxt,
			ReqLocationWeatherListener listener) {
		boolean bRet = false;
		// The location listener is created on the first call and reused by later calls.
		if (mListener == null)
			mListener = new LocListener(1, 0, lbs_level, 12);

		// The listener is stored even when verification fails and false is returned.
		this.listener = listener;

		// registerCode must be called first; without both values no subscription is made and the
		// method returns false.
		if (mRegisterCode != null && mRegisterName != null) {
			if (SOSOMapLBSApi.getInstance().verifyRegCode(mRegisterName,
					mRegisterCode)) {
				SOSOMapLBSApi.getInstance().requestLocationUpdate(cxt,
						mListener);
				bRet = true;
			}
		}
		return bRet;
	}

	private double caculateDistanceFromGPS(SOSOMapLBSApiResult oldData,
			SOSOMapLBSApiResult newData) {
		// The latitude and longitude deltas are converted from degrees to radians before they are
		// combined into a central angle.
		double deltaLongitude = (oldData.Longitude - newData.Longitude)
				* Math.PI / 180;
		double deltaLatitude = (oldData.Latitude - newData.Latitude) * Math.PI
				/ 180;
		double oldLatitude = oldData.Latitude * Math.PI / 180;
		double newLatitude = newData.Latitude * Math.PI / 180;
		// f turns the central angle into metres, the unit of the 100 m threshold in
		// onLocationUpdate.
		double f = 6378137;

		double distance = 2
				* Math.asin(Math.sqrt(Math.pow(Math.asin(deltaLatitude / 2), 2)
						+ Math.cos(oldLatitude) * Math.cos(newLatitude)
						* Math.pow(Math.sin(deltaLongitude / 2), 2)))
				* f;

		return Math.round(distance * 10000) / 10000;
	}

	/**
	 * When the user is not logged in, param is left as it was, so the caller's preset value stays
	 * in place.
	 */
	private void wrapperParamWithUinIfLogined(String subParam) {
		if (WnsDelegate.hasLoggedIn()) {
			param = subParam + "&uin=" + WnsDelegate.getUin();
		}
	}

	/**
	 * A null result leaves param unchanged.
	 */
	private void wrapperParamWithLongitudeAndLatitude(SOSOMapLBSApiResult result) {
		if (result != null) {
			param += "&w=" + result.Latitude + "&j=" + result.Longitude;
		}
	}

	private final int GET_LOCATION_FINISHED = 0;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_LOCATION_FINISHED:
				// A logged-in user gets type=2&uin=<uin>&w=<lat>&j=<lon>; otherwise the query is
				// type=2&w=<lat>&j=<lon>.
				param = "type=2";
				wrapperParamWithUinIfLogined(param);
				wrapperParamWithLongitudeAndLatitude(locResult);
				getLocationInfoFromCGI();
				break;
			default:
				break;
			}
		}
	};

	private void getLocationInfoFromCGI() {
		// When the retry budget is spent and the cool-down has not passed, the fix is dropped
		// without a request.
		if (requestPermittable()) {
			getLocationInfoTask = new WnsCommonTask("picshow.getlbsinfo", param)
					.anonymous();
			getLocationInfoTask
					.addTaskListener(new CommJceTaskListener() {

						@Override
						public void onSuccess(JsonObject result) {
							// Replies that arrive while no listener is set are discarded.
							if (listener != null)
								handleLocationInfo(listener, result);
						}

						@Override
						public void onError(int result, String message) {
							// Clearing the coordinates moves the reference fix to 0,0, so the next
							// real fix almost certainly passes the 100 m check and triggers
							// another attempt.
							retry--;
							resetLocation();

							TSLog.d(result + message);
						}
					});
			getLocationInfoTask.execute();
		}
	}

	public void resetLocation() {
		this.locResult.Longitude = 0;
		this.locResult.Latitude = 0;
		this.location.longtitude = 0;
		this.location.latitude = 0;
	}

	private void handleLocationInfo(ReqLocationWeatherListener listener,
			JsonObject jsonObject) {
		String tempstr = null;

		if (jsonObject == null) {
			// A null body, which CommJceTaskListener produces for an empty payload, costs one
			// retry and produces no callback.
			retry--;
		} else {

			// Each missing field below costs one retry and sets nullStringFlag, but parsing goes
			// on, so the fields that are present still update location and weather.
			if (!testElementNullToMinusRetry(jsonObject.get("data"))) {
				JsonArray poiArray = jsonObject.getAsJsonArray("data");
				ArrayList<POIData> listPoi = new ArrayList<POIData>();
				for (int i = 0; i < poiArray.size(); i++) {
					JsonObject poiArrayObj = (JsonObject) poiArray.get(i);
					POIData poiData = new POIData();
					if (!testElementNullToMinusRetry(poiArrayObj.get("addr")))
						poiData.Addr = poiArrayObj.get("addr").getAsString();
					if (!testElementNullToMinusRetry(poiArrayObj
							.get("catalog")))
						poiData.Catalog = poiArrayObj.get("catalog")
								.getAsString();
					if (!testElementNullToMinusRetry(poiArrayObj.get("name")))
						poiData.Name = poiArrayObj.get("name").getAsString();

					listPoi.add(poiData);
				}
				this.location.POIList = listPoi;
			}
			JsonObject areaJsonInfo;
			if (!testElementNullToMinusRetry(jsonObject.get("area"))) {
				areaJsonInfo = jsonObject.getAsJsonObject("area");

				if (!testElementNullToMinusRetry(areaJsonInfo.get("city")))
					this.location.City = areaJsonInfo.get("city")
							.getAsString();
				if (!testElementNullToMinusRetry(areaJsonInfo.get("district")))
					this.location.District = areaJsonInfo.get("district")
							.getAsString();
				if (!testElementNullToMinusRetry(areaJsonInfo.get("nation")))
					this.location.Nation = areaJsonInfo.get("nation")
							.getAsString();
			}

			if (!testElementNullToMinusRetry(jsonObject.get("temp"))) {
				tempstr = jsonObject.get("temp").getAsString();
				// temp is either one value used for both bounds, so 20 gives 20 and 20, or a
				// low,high pair, so 18,25 gives low 18 and high 25.
				String[] tempair = tempstr.split(",");

				try {
					if (tempair.length <= 1) {
						this.weather.highTemp = this.weather.lowTmep = Integer
								.valueOf(tempstr);
					} else {
						this.weather.lowTmep = Integer.valueOf(tempair[0]);
						this.weather.highTemp = Integer.valueOf(tempair[1]);
					}
				} catch (Exception e) {
					// A number that cannot be parsed zeroes both bounds, costs one retry and
					// returns before the weather field and the callback.
					this.weather.highTemp = this.weather.lowTmep = 0;
					retry--;
					return;
				}

			}
			if (!testElementNullToMinusRetry(jsonObject.get("weather")))
				this.weather.weather = jsonObject.get("weather")
						.getAsString();

			// The callback fires only when every checked field was present; otherwise the flag is
			// cleared for the next reply.
			if (nullStringFlag)
				nullStringFlag = false;
			else
				listener.handleResponse(location, weather);
		}
	}

	/**
	 * While retry is positive, every request is allowed and timestamped. At zero or below, a
	 * request is allowed only when more than REQUEST_GET_INTERVAL has passed since the last
	 * allowed one, and that also refills retry to 5. Math.abs counts the gap in either direction.
	 */
	private boolean requestPermittable() {
		boolean isPermitted = false;

		if (retry > 0) {
			lastRequestTime = Calendar.getInstance().getTimeInMillis();
			isPermitted = true;
		} else {
			long now = Calendar.getInstance().getTimeInMillis();
			if (Math.abs(lastRequestTime - now) > REQUEST_GET_INTERVAL) {
				lastRequestTime = now;
				retry = REQUEST_FAIL_RETRY_TIMES;
				isPermitted = true;
			}
		}
		return isPermitted;
	}

	/**
	 * Returns true only for an absent element, and charges that absence to the retry budget.
	 */
	private boolean testElementNullToMinusRetry(JsonElement je) {
		boolean bret = false;

		if (je == null) {
			retry--;
			bret = true;
			nullStringFlag = true;
		}
		return bret;
	}

	/**
	 * Restores the full retry budget and the 0,0 reference before unsubscribing, so a later
	 * requestLocation starts fresh.
	 */
	public void stopLocation() {
		retry = REQUEST_FAIL_RETRY_TIMES;
		resetLocation();
		SOSOMapLBSApi.getInstance().removeLocationUpdate();
	}
}
