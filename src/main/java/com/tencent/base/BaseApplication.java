package com.tencent.base;

import android.app.Application;

/**
 * Application base: makes the application context known to Global as soon as the app is created.
 */
public class BaseApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		Global.context = getApplicationContext();
	}
}
