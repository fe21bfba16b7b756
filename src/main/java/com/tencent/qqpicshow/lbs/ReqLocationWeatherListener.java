/*
 * Callbacks used by LbsWeatherGetter: coordinates of accepted fixes, then the parsed location and
 * weather.
 */
package com.tencent.qqpicshow.lbs;

import com.tencent.qqpicshow.model.WeatherData;

public interface ReqLocationWeatherListener
{
	public void setLongtitudeAndLatitude(double longtitude , double latitude);
	public void handleResponse(LocationData locationData , WeatherData weatherData);
	public void handleError(String error);
}
