/*
 * Shows a single ItemImageView as the whole content, built in code rather than from a layout
 * resource.
 */
package com.tencent.qqpicshow;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.qqpicshow.view.ItemImageView;

public class TestActivity  extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ItemImageView img=new ItemImageView(this);
    	
    	setContentView(img);
	}
}
