// Stands in for the SOSO map LBS SDK's listener of location updates.
package com.tencent.map.lbsapi.api;

public abstract class SOSOMapLBSApiListener {
	/** 0 asks for the position only; otherwise the address is looked up as well. */
	final int reqGeoType;

	public SOSOMapLBSApiListener(int reqType, int reqGeoType, int reqLevel, int reqDelay) {
		this.reqGeoType = reqGeoType;
	}

	public abstract void onLocationUpdate(SOSOMapLBSApiResult result);

	public abstract void onStatusUpdate(int status);
}
