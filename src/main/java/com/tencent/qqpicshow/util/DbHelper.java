/*
 * Initializes the ActiveAndroid database and registers CommonDb metadata at most once, recording
 * success in a static flag.
 */
package com.tencent.qqpicshow.util;

import android.app.Application;

import com.activeandroid.ActiveAndroid;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.snslib.statistics.TSLog;

public class DbHelper {
	
	private static Boolean status = false;
	
	public static boolean getDbStatus(){
		return status;
	}
	
	private static void initDataBase() {
		TSLog.d("init database begins");
		Application app = Configuration.getApplication();
		//初始化ActiveAndroid
		ActiveAndroid.initialize(app,false);
		TSLog.d("init database,step 2");
		ActiveAndroid.registerDbMetaData(app, new CommonDb());
		TSLog.d("init database ends");
	}
	
	public static void checkDbStatus(){
		synchronized(status){
			if (!status){
				initDataBase();
				// Set only after initDataBase returns, so if it throws, the next call tries again.
				status = true;
			}
				
		}
		
	}
}
