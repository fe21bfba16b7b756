// Stands in for the SOSO map LBS SDK's point of interest.
package com.tencent.map.lbsapi.api;

public class SOSOMapLBSApiPOI {
	public String Name;
	public String Addr;
	public String Catalog;
	public double Dist;
}
