package com.tencent.qqpicshow.lbs;

import java.util.List;

public class LocationData {
	public String Nation;  //国家名称
	public String Province; //省市名称	
	public String City;  //城市名称	
	public String District; //地区名称	
	public String Town;  //乡镇名称	
	public String Village; //村名称 	
	public String Street; //街道名称	
	public String StreetNo; //街道门牌号	
	public String Name; //附近的地标建筑物名称
	/**
	 * Degrees from the last accepted fix; 0 after resetLocation.
	 */
	public double longtitude;
	public double latitude;
	/**
	 * Replaced as a whole on each response that has "data".
	 */
	public List<POIData> POIList;
}
