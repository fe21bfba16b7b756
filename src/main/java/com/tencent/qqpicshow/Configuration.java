/*
 * Supplies app-wide settings on top of the base configuration: device capability checks, storage
 * paths, bitmap size limits and the identity of the install channel. At startup initInstance reads
 * the channel code from a bundled asset and maps it to a long and a short channel name. The
 * version name and the short channel name then feed the QUA and version strings. Those strings
 * configure a single lazily built Client. Several values, such as the test-build flag, the bitmap
 * limits and the client, are computed on first use and cached in static fields for the life of the
 * process.
 */
package com.tencent.qqpicshow;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.tencent.qqpicshow.camera.CameraPreference;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StringUtil;
import com.tencent.wns.data.Client;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class Configuration extends com.tencent.snslib.Configuration {
	/**
	 * Shared by every instance and built once by getWnsClient, so later changes to version or
	 * channel never reach it.
	 */
	private static Client mClient = null;

	/**
	 * Tri-state cache: -1 not yet checked, 0 not a test build, 1 test build.
	 */
	private static int isTestBuild = -1;

	/**
	 * Stays null until initInstance has run, and string concatenation would then put "null" into
	 * the QUA.
	 */
	private static String mChannelNameShort;

	public static Application getApplication() {
		return Configuration.getInstance().getAppContext();
	}
	
	public static boolean cannotUseLargePhotoSize() {
		// True when the VM heap limit is at or below the threshold, so a limit exactly equal to
		// the constant also rules out the large size.
		return Runtime.getRuntime().maxMemory() <= Constants.MIN_MEMOERY_FOR_PHOTO_SIZE_L;
	}
	
	public static boolean cannotUseMiddlePhotoSize() {
		return Runtime.getRuntime().maxMemory() <= Constants.MIN_MEMOERY_FOR_PHOTO_SIZE_M;
	}
	
	public static boolean cannotAllocBitmapInDalvik() {
		// True on API level 10 and below.
		return Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1;
	}
	
	public static boolean cannotPerfectDynamicFace() {
		return cannotAllocBitmapInDalvik() || cannotUseMiddlePhotoSize();
	}

	@Override
	protected void initInstance(Context context) {
		Configuration.setNoMedia(false);
		// Must run before any QUA or Client is built, because those read the channel fields set
		// here.
		getInstallChannelFromAsset();
	}
	
	@Override
	public String getStorageHomeName() {
		return "QQXiangJi";
	}

	private byte[] getDefaultWnsDebugIp() {
		return new byte[] { (byte) 0xcb, 0x00, 0x71, 0x01 };
	}

	public byte[] getWnsDebugIp() {
		Context ctx = getApplicationContext();
		// The context is cast to BaseApp to reach its preference store, so the application context
		// must be a BaseApp.
		String wnsip = ((BaseApp) ctx).getPreferenceStore().get("wns_debug_ip", null);
		if (wnsip == null) {
			return getDefaultWnsDebugIp();
		} 
		String[] ips = wnsip.split("\\.");
		// Anything other than exactly four dot-separated parts, for example "1.2.3", falls back to
		// the default address.
		if (ips.length != 4) {
			return getDefaultWnsDebugIp();
		}
		byte[] wnsIp = new byte[4];
		try {
			for (int i = 0; i < ips.length; i++) {
				// byteValue keeps only the low 8 bits, so "255" is stored as -1, which is the same
				// unsigned octet. A part that is not a number throws and falls back to the
				// default.
				wnsIp[i] = Integer.valueOf(ips[i]).byteValue();
			}
		} catch (Exception e) {
			return getDefaultWnsDebugIp();
		}
		return wnsIp;
	}

	public int getWnsAppId() {
		if (isTestBuild()) {
			return 1000012;
		}
		return 1000011;
	}

	public static String getAppWnsQua() {
		String version = Configuration.getInstance().getVersionName();
		// Drops the last version segment and appends "_1". For example "2.3.1" becomes "2.3_1" and
		// the result is "V1_AND_SJZP_2.3_1_RDM_D". A version with no dot, such as "5", is kept
		// whole, giving "V1_AND_SJZP_5_RDM_D".
		String[] s = version.split("\\.");
		if (s.length > 1) {
			version = s[0];
			for (int i = 1; i < s.length - 1; ++i)
				version = version + "." + s[i];
			version += "_1";
		}
		return "V1_AND_SJZP_" + version + "_" + mChannelNameShort;
	}

	public String getWnsVersionStr() {
		String versionStr = "AND_SJZP_1.0.0_0";
		String qua = getAppWnsQua();
		// Splitting "V1_AND_SJZP_2.3_1_RDM_D" on "_" gives tokens 1 to 4 as AND, SJZP, 2.3 and 1,
		// so the result is "AND_SJZP_2.3_1". For the dotless "5" case, token 4 is "RDM", giving
		// "AND_SJZP_5_RDM".
		String[] tmpQua = TextUtils.split(qua, "_");
		if (tmpQua.length >= 5 && "AND".equals(tmpQua[1]) && "SJZP".equals(tmpQua[2])) {
			versionStr = tmpQua[1] + "_" + tmpQua[2] + "_" + tmpQua[3] + "_" + tmpQua[4];
			TSLog.d("wnsVersionStr:" + versionStr);
		}
		return versionStr;
	}

	public int isSticky() {
		return 2;
	}

	private void getInstallChannelFromAsset() {
		// Each row holds the numeric channel code, a display name and the short name that goes
		// into the QUA.
		final String[][] channelNames = {
				{ "0", "应用宝", "YYB_D" }, { "1", "安卓市场", "AZSC_A" },
				{ "2", "安智市场", "AZM_A" }, { "3", "机锋市场", "JF_A" },
				{ "4", "应用汇", "YYH_A" }, { "5", "N多市场", "NDSC_A" },
				{ "6", "优亿市场", "YYSC_A" }, { "7", "爱卓网", "AZW_A" },
				{ "8", "木蚂蚁", "MMY_A" }, { "9", "91", "91RJ_A" },
				{ "10", "Google Play", "GM_A" }, { "11", "华为应用市场", "HWZHY_A" },
				{ "12", "CDN", "CDN" }, { "13", "小米应用中心", "XM_A" },
				{ "14", "天翼空间", "TYKJ_A" }, { "15", "魅族应用中心", "MZYY_A" },
				{ "16", "手机中国", "SJLT_A" }, { "17", "中兴应用市场", "ZXHTD_A" },
				{ "18", "飞流", "FL_A" }, { "19", "豌豆荚", "WDJ_A" },
				{ "20", "网易应用中心", "WYYY_A" }, { "21", "沃商店", "WSD_A" },
				{ "22", "3G安卓市场", "3GAZ_A" }, { "23", "百度移动应用", "BDYY_A" },
				{ "24", "OPPO", "OPPO_A" }, { "25", "联想LEPHONE", "LX_A" },
				{ "26", "MM平台", "MMPT_A" }, { "27", "金立", "JLSJ_A" },
				{ "28", "酷派", "KP_A" }, { "29", "三星", "SXAPP_A" },
				{ "30", "当乐网", "DLW_A" }, { "31", "冒泡堂", "MPT_A" },
				{ "32", "历趣网", "LQW_A" }, { "33", "十字猫市场", "SZMSC_A" },
				{ "34", "易优", "YYSC2_A" }, { "35", "宝瓶网", "BPW_A" },
				{ "36", "搜狗市场", "SOGO_A" }, { "37", "金山", "JSSJZS_A" },
				{ "38", "迅雷", "XLYYSC_A" }, { "39", "应用之家", "YYZJ_A" },
				{ "40", "搜狐应用中心", "SOHU_A" }, { "41", "ZOL手机应用", "ZOL_A" },
				{ "42", "安卓在线", "AZZX_A" }, { "43", "XDA", "XDA_A" },
				{ "44", "安丰网", "AFW_A" }, { "45", "D商城应用", "DSC" },
				{ "46", "七匣子市场", "QXZSZ_A" }, { "47", "泡椒网", "PJW_A" },
				{ "48", "口袋巴士论坛", "KDBS_A" }, { "49", "亚马逊市场", "YMXSD_A" },
				{ "50", "云os应用中心（阿里云）", "YOS_A" },
				{ "51", "苏宁应用商店", "SNYYSD_A" },

				{ "500", "QQ创意相机官网", "CYSJGW_D" }, { "501", "外团体验", "ALPHA_D" },
				{ "502", "内渠活动", "NQHD_D" }, { "503", "外渠活动（市场活动）", "WQHD_A" },
				{ "504", "手机QQ官网", "SGQQGW_D" }, { "505", "手机空间官网", "QZGW_D" },
				{ "506", "QQ空间应用中心", "QZYY_D" }, { "507", "手机管家PC侧", "SJGJ_D" },
				{ "508", "qq情侣", "QQQL_D" }, { "509", "升级提醒", "SJTX_D" },
				{ "510", "夜店之王", "YDZW_A" }, { "511", "PP助手", "PPZS_A" },
				{ "512", "facebook广告", "FBGG_A" }, { "513", "itools", "ITOOLS_A" },

				{ "514", "换量渠道1", "HLQD1_A" }, { "515", "换量渠道2", "HLQD2_A" },
				{ "516", "换量渠道3", "HLQD3_A" }, { "517", "换量渠道4", "HLQD4_A" },
				{ "518", "换量渠道5", "HLQD5_A" }, { "519", "换量渠道6", "HLQD6_A" },
				{ "520", "换量渠道7", "HLQD7_A" }, { "521", "换量渠道8", "HLQD8_A" },
				{ "522", "换量渠道9", "HLQD9_A" }, { "523", "换量渠道10", "HLQD10_A" },
				{ "524", "换量渠道11", "HLQD11_A" }, { "525", "换量渠道12", "HLQD12_A" },
				{ "526", "换量渠道13", "HLQD13_A" }, { "527", "换量渠道14", "HLQD14_A" },
				{ "528", "换量渠道15", "HLQD15_A" }, { "529", "换量渠道16", "HLQD16_A" },
				{ "530", "换量渠道17", "HLQD17_A" }, { "531", "换量渠道18", "HLQD18_A" },
				{ "532", "wap空间文字链", "WAPWZL_D" }, { "533", "手Q详情页安装包", "SQXQ_D" },
				{ "534", "360市场", "360SC_A" }, { "535", "广点通", "GDT_D" },
				{ "536", "空间触屏应用中心", "CPYYZX_D" }, { "537", "酷安网", "KAW_A" },
				{ "538", "能助手", "NZS_A" }, { "539", "手机乐园", "SJLY_A" },
				{ "540", "天网", "TW_A" }, { "541", "淘应用", "TAOYY_A" },
				{ "542", "小渠道", "SM_A" }, { "543", "小渠道包二", "SM2_A" },
				{ "544", "小渠道包三", "SM3_A" }, { "545", "小渠道包一", "SM1_A" },
				{ "546", "优酷APP推荐", "YOUKU_A" }, { "547", "友盟", "MY_A" }, 
				};
		// -1 matches no row, so a missing, short or malformed asset leaves the default names
		// below.
		mChannelCode = -1;
		InputStream ips = null;
		try {
			ips = mAppContext.getAssets().open("channel.ini");
			String content = StringUtil.getFromStream(ips);
			if (content != null) {
				TSLog.d("channel.ini: " + content);
				try {
					// the channel code follows an 8-character prefix
					mChannelCode = Integer.parseInt(content.substring(8).trim());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
		// The stream is closed on both paths. It can only be null here when opening the asset
		// failed.
		if (ips != null) {
			try {
				ips.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		mChannelName = "RDM";
		mChannelNameShort = "RDM_D";
		// The loop has no break, so if a code were repeated the later row would win.
		for (String[] channel : channelNames) {
			if (Integer.parseInt(channel[0]) == mChannelCode) {
				mChannelName = channel[1];
				mChannelNameShort = channel[2];
			}
		}
	}

	public static File getTempPictureFile(Context context) {
		String filename = "picturetaken.png";
		// A fixed name, so each call returns the same path and a new capture replaces the previous
		// one.
		return new File(context.getFilesDir() + "/" + filename);
	}

	public static String getTempStoragePath() {
		String tmp = Configuration.getInstance().getStorageHome().getPath() + "/.tmp";
		File file = new File(tmp);
		if (!file.exists()) {
			// mkdir creates only the last level and its result is ignored, so the path is returned
			// even if the folder could not be made.
			file.mkdir();
		}
		return tmp;
	}

	public synchronized Client getWnsClient() {
		// Guarded by the instance lock, while the field it guards is static.
		if (mClient == null) {
			mClient = new Client();
			mClient.setAppId(getWnsAppId());
			mClient.setQUA(getAppWnsQua());
			mClient.setBuild(getVersionName());
			mClient.setRelease(getVersionCode());
			mClient.setVersion(getWnsVersionStr());
		}
		return mClient;
	}

	static public boolean isTestBuild() {
		if (isTestBuild == -1) {
			// Set to 0 before the lookup, so a failed lookup counts as a release build and is not
			// retried.
			isTestBuild = 0;
			Application context = Configuration.getApplication();
			try {
				ApplicationInfo ai = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);
				if (ai != null && ai.metaData != null
						&& ai.metaData.getBoolean("IS_TEST_BUILD", false)) {
					isTestBuild = 1;
				}
			} catch (Exception e) {
				TSLog.e("check isTestBuild failed");
			}
		}
		return isTestBuild > 0;
	}

	private static int mMaxBitmapSizeForDisplay = 0;
	private static int mMaxBitmapSizeForProduct = 0;
	public static int getMaxBitmapSizeForDisplay() {
		if (mMaxBitmapSizeForDisplay == 0) {
			DisplayMetrics dmDisplayMetrics = new DisplayMetrics();
			WindowManager wm = (WindowManager) Configuration.getInstance().getAppContext()
					.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			display.getMetrics(dmDisplayMetrics);
			// For example, a 720-pixel-wide screen gives 960, which is then capped by the
			// constant. Because 0 marks the value as unset, a result of 0 would be recomputed on
			// every call.
			mMaxBitmapSizeForDisplay = Math.min(dmDisplayMetrics.widthPixels * 4 / 3, Constants.MAX_DISPLAYBITMAP_SIZE);
		}
		return mMaxBitmapSizeForDisplay;
	}
	
	public static int getMaxBitmapSizeForProduct() {
		if (mMaxBitmapSizeForProduct == 0) {
			CameraPreference pref = new CameraPreference();
			// Read from the camera preference once and cached. The cache repeats the read only if
			// the stored size is 0.
			mMaxBitmapSizeForProduct = pref.getPictureMaxSize();
		}
		return mMaxBitmapSizeForProduct;
	}

	@Override
	public boolean needHideRecommends() {
		// Uses the code parsed from channel.ini, so it is false when that code is -1.
		return mChannelCode == 2 || mChannelCode == 29; 
	}
}
