// Stands in for the SOSO map LBS SDK's location result.
package com.tencent.map.lbsapi.api;

import java.util.ArrayList;

public class SOSOMapLBSApiResult {
	public double Latitude;
	public double Longitude;
	public String Name;
	public String Nation;
	public String Province;
	public String City;
	public String District;
	public String Town;
	public String Village;
	public String Street;
	public String StreetNo;
	public ArrayList<SOSOMapLBSApiPOI> POIList;
}
