package com.tencent.snslib;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

/**
 * App-wide settings. init() makes the app's subclass, the class Configuration in the app's package,
 * which names the storage home on external storage and does its own start-up work.
 */
public abstract class Configuration {
	private static Configuration sInstance;
	protected Application mAppContext;
	protected int mChannelCode;
	protected String mChannelName;

	public static Configuration init(Application app) {
		try {
			Configuration conf = (Configuration) Class.forName(app.getPackageName() + ".Configuration")
					.getDeclaredConstructor().newInstance();
			conf.mAppContext = app;
			sInstance = conf;
			conf.initInstance(app);
			return conf;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException("no Configuration in " + app.getPackageName(), e);
		}
	}

	public static Configuration getInstance() {
		return sInstance;
	}

	public static Context getApplicationContext() {
		return sInstance.mAppContext;
	}

	public static Resources getResources() {
		return sInstance.mAppContext.getResources();
	}

	public static String getString(int resId) {
		return sInstance.mAppContext.getString(resId);
	}

	/** Creates the storage home's ".nomedia" file, which hides it from the media scanner, or removes it. */
	public static void setNoMedia(boolean noMedia) {
		File file = new File(sInstance.getStorageHome(), ".nomedia");
		if (!noMedia) {
			file.delete();
			return;
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected abstract void initInstance(Context context);

	public abstract String getStorageHomeName();

	public abstract boolean needHideRecommends();

	public Application getAppContext() {
		return mAppContext;
	}

	/** The folder named by getStorageHomeName() on external storage, created if missing. */
	public File getStorageHome() {
		File home = new File(Environment.getExternalStorageDirectory(), getStorageHomeName());
		if (!home.exists()) {
			home.mkdirs();
		}
		return home;
	}

	public String getVersionName() {
		return getPackageInfo().versionName;
	}

	public int getVersionCode() {
		return getPackageInfo().versionCode;
	}

	public int getChannelCode() {
		return mChannelCode;
	}

	public String getChannelName() {
		return mChannelName;
	}

	private PackageInfo getPackageInfo() {
		try {
			return mAppContext.getPackageManager().getPackageInfo(mAppContext.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
