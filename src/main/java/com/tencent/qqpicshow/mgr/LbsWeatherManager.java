/*
 * Tracks the current location and weather by requesting them from LbsWeatherGetter. Each response
 * is accepted only when it names a known city and has non-empty weather. An accepted response
 * replaces location and weather, trims the city name at the first 市 and notifies the location
 * listener. When the city or weather differs from the last pair it broadcasts
 * intent_lbs_changestate locally. getCity prefers a city set through setCustomCity over the
 * located one; start begins a request, stop ends it, and clear drops all cached state and resets
 * the getter's location.
 */
package com.tencent.qqpicshow.mgr;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.tencent.qqpicshow.lbs.LbsWeatherGetter;
import com.tencent.qqpicshow.lbs.LocationData;
import com.tencent.qqpicshow.lbs.POIData;
import com.tencent.qqpicshow.lbs.ReqLocationWeatherListener;
import com.tencent.qqpicshow.model.WeatherData;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * 管理当前位置信息，天气信息
 * 
 */
public class LbsWeatherManager {
	private static final int WEATHER_GET_INTERVAL = 1000 * 60;
	private static final int WEATHER_FAIL_RETRY_TIMES = 5;
	public static final String LbsUnknownCity = "unknown"; // 定位失败时的city
	private final ScheduledExecutorService failConfirmExecutor = Executors
			.newSingleThreadScheduledExecutor();
	private ScheduledFuture<?> nextRunner;
	private LocationData location;
	private WeatherData weather;
	private Context mContext;
	private long lastWeatherTime = 0;
	/**
	 * Reset to the full count by stop.
	 */
	private int retry = WEATHER_FAIL_RETRY_TIMES;
	private Listener locListener;
	private String mCustomCity;
	private String mLastCity;
	private WeatherData mLastWeather;
	//当前获取城市的类型
	private int type_getcity ;
	public static final int TYPE_POSITION_CITY_LOC = 0;
	public static final int TYPE_POSITION_CITY_CUS = 1;

	public LbsWeatherManager(Context context) {
		super();
		location = new LocationData();
        type_getcity = TYPE_POSITION_CITY_LOC;
        mContext = context;		
	}

	/**
	 * Callback handed to LbsWeatherGetter in start; handleError ignores failures, so the last
	 * accepted values stay in place.
	 */
	private ReqLocationWeatherListener listener = new ReqLocationWeatherListener() {

		@Override
		public void handleResponse(LocationData loc, WeatherData weather) {

			if (loc != null && loc.City != null
					&& !loc.City.equals(LbsUnknownCity)
					&& weather !=null && !TextUtils.isEmpty(weather.weather)    //数据必须有意义
					) {

                if (locListener != null) {
                    // The listener receives null; the call only signals that a valid location
                    // arrived.
                    locListener.onUpdate(null);
                }
				TSLog.v("location:" + loc.City);
				
				location = loc;
				// For example, 深圳市 becomes 深圳; the index > 0 test keeps a name that begins with 市
				// whole.
				int index = location.City.indexOf("市");
				if (index > 0 ) {
					location.City = location.City.substring(0, index);
				}

				setWeather(weather);
				
				// Broadcasts only on a change: the first result, a previously unknown city, a new
				// city, or weather that is not equal to the last one. The pair that was sent is
				// then remembered.
				if(mLastCity == null || mLastCity.equals(LbsUnknownCity) || !mLastCity.equals(location.City) || mLastWeather == null ||! mLastWeather.equals(weather)){
				    mLastCity = location.City;
				    mLastWeather = weather;
				    sendBroadCast();
				}
			}
			
		}

		@Override
		public void handleError(String errorMsg) {
		}

		@Override
		public void setLongtitudeAndLatitude(double longtitude, double latitude) {

            // Coordinates can arrive after clear has set location to null, so a fresh object is
            // created to hold them.
            if (location == null) {
                location = new LocationData();
            }
            location.longtitude = longtitude;
            location.latitude = latitude;

		}
	};

	public LocationData getLocation(){
	    return location;
	}
	
	public List<POIData> getPOIList() {
		// Gives a new empty list when there is no location.
		return location != null ? location.POIList : new ArrayList<POIData>();
	}

	public double getLatitude() {
		return location != null ? location.latitude : 0;
	}

	public double getLongtitude() {
		return location != null ? location.longtitude : 0;
	}

	public WeatherData getWeather() {
		return weather;
	}

	private void setWeather(WeatherData weather) {
		this.weather = weather;
	}

	public void setLocationListener(Listener l) {
		locListener = l;
	}

	public void clear() {
		
		// Also clears mCustomCity but keeps type_getcity, so getCity then falls back to the
		// located city or the default text.
		mLastCity=null;
		mLastWeather = null;
		location = null;
		weather = null;
		mCustomCity = null;
		LbsWeatherGetter.getInstance().resetLocation();
	}

	public void stop() {
		LbsWeatherGetter.getInstance().stopLocation();
		retry = WEATHER_FAIL_RETRY_TIMES;
	}

	public void start() {
		LbsWeatherGetter.getInstance().registerCode("PhotoShow",
				"YOUR_LBS_REGISTER_CODE");

		LbsWeatherGetter.getInstance().requestLocation(mContext, listener);
	}
    
    /** custom city*/
    public void setCustomCity(String city){

        mCustomCity = city;
        // Once this is set, the custom type stays; nothing in this class switches back to
        // TYPE_POSITION_CITY_LOC.
        type_getcity = TYPE_POSITION_CITY_CUS;
    }

	public String getCity() { 
		
	    // Order of choice: the custom city when it is selected and not null, else the located
	    // city, else the fixed text 我在这里.
	    return (type_getcity==TYPE_POSITION_CITY_CUS&&mCustomCity!=null) ? 
	    		mCustomCity: (location!=null&&location.City!=null)?location.City: "我在这里";
	}	
	
	private void sendBroadCast(){
	    Intent intent = new Intent("intent_lbs_changestate");
	    LocalBroadcastManager.getInstance(mContext).sendBroadcast(
	                intent);
	}
}
