package com.tencent.qqpicshow.lbs;

/**
 * Name, Catalog and Addr stay null when that key is missing from an entry.
 */
public class POIData {
	public String Name; //名称	
	public String Catalog;//类别	
	public String Addr; //地址	
	public double Longitude; //经度	
	public double Latitude; //纬度	
	public double Dist; //与查询中心的距离
}
