// Stands in for the upload SDK's IUploadConfig.
package com.tencent.upload.uinterface;

import android.os.Message;

import com.tencent.qqpicshow.upload.UploadImageSize;
import com.tencent.upload.uinterface.data.AbstractUploadTask;

import java.util.Map;

/**
 * The settings the app gives the upload service. The stand-in reads the timeouts; the rest are the app's
 * side of the interface.
 */
public interface IUploadConfig {
	/** Seconds. */
	int getConnectTimeout();
	/** Seconds. */
	int getDataTimeout();

	void onConfigUpdate(Map<String, byte[]> configDatas);
	long getRecentRouteExpire();
	int getDoNotFragment();
	String getDescription();
	int getMaxNum();
	int getTimeoutRetryCount();
	int getMaxConcurrentNum();
	String getUploadPort();
	int getVideoPartRetryCount();
	int getVideoFileRetryCount();
	int getVideoPartSize();
	int getVideoPartSizeFor2G();
	int getVideoPartSizeFor3G();
	int getVideoPartConcurrentCount();
	int getAlbumMaxPhotoCount();
	String getOptimumIp1();
	String getOptimumIp2();
	String getPhotoUrl1();
	String getPhotoUrl2();
	String getPhotoUrl3();
	String getBackupIp1();
	String getBackupIp2();
	void onWnsHeartbeat(int eventCode, long time_cost);
	void onServiceConnected(long uin);
	void onServerLoginFailed(long event, int result);
	void onAuthFailed(String serverReason, int actionOnFail);
	void onOtherEvent(Message msg);
	void onServerStateUpdate(int state, int subCode);
	void onSuicideTime(int delay);
	long getCurrentUin();
	String getDeviceInfo();
	void onInternalError(int code);
	boolean isReleaseMode();
	int getTestServer();
	void onExpVersionLimit(int errorCode, String versionTips, String url);
	int getWifiOperator();
	String getMaxSegmentSizeArray();
	UploadImageSize getUploadImageSize(UploadImageSize originalSize, int netType, AbstractUploadTask task);
	String getExifTagCode(String camera);
	String getQUA3();
}
