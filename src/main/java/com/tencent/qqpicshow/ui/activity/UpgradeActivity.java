/*
 * Shows the upgrade screen layout and keeps a reference to its upgrade button; checkUpdate reads
 * the version controller from the BaseApp application object.
 */
package com.tencent.qqpicshow.ui.activity;

import android.os.Bundle;
import android.widget.Button;

import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.server.upgrade.VersionCtroller;

public class UpgradeActivity extends BaseActivity {
	private Button btnUpgrade;
	private VersionCtroller versionCtroller;
	private PreferenceStore mPreference;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.upgrade);
		btnUpgrade = (Button) findViewById(R.id.btn_upgrade);
		
		
	
	}
	
	private void checkUpdate(){
		BaseApp app = (BaseApp) getApplication();
		app.getVersionCtroller();
	}

}
