/*
 * Weather snapshot of high and low temperature plus a weather description.
 */
package com.tencent.qqpicshow.model;

	public class WeatherData{
		public int highTemp;
		public int lowTmep;
		public String weather;
		
		/**
		 * Takes a WeatherData, not Object, so only calls with that static type reach it. A match
		 * needs both descriptions to be non-null and all three values equal; a null argument
		 * throws NullPointerException.
		 */
		public boolean equals(WeatherData weatherData){
			
			if(weather!=null && weatherData.weather!=null && highTemp == weatherData.highTemp
					&& lowTmep == weatherData.lowTmep && weather.equals(weatherData.weather)){
				
				return true;
			}
			return false;
		}

	}
