/*
 * Tab container for choosing how a text item looks. It reads content, cloud text, size, uuid,
 * color and font index from its extras and hosts two tabs, CustomTextFontColorActivity and
 * CloudTextActivity, built from one shared bundle. Color and font index live in public statics
 * that are seeded here and overwritten by the custom tab. Cloud state comes from CloudTextActivity
 * statics (mSuccess, mFilePath, mPattern, mShakeTime). The complete button returns result code 20
 * with content, color and font for tab 0, or 22 with bitmap path and pattern for tab 1 once
 * generation has succeeded. A full wake lock is held from onResume to onPause.
 */
package com.tencent.qqpicshow.ui.activity;

import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.AnalysisAdapter;

import java.net.URLEncoder;
import java.util.HashMap;

public class TextFontColorActivity extends TabActivity {
    public static final String CLOUDTEXT_CONTENT = "cloudtext_content";
    public static final String TEXT_CONTENT = "text_content";
    public static final String TEXT_COLOR = "text_color";
    public static final String TEXT_FONT_INDEX = "text_font_index";
    public static final String TEXT_ADD_TYPE = "text_add_type";
    public static final String TEXT_SIZE = "text_size";
    public static final String TEXT_UUID = "text_uuid";
    private static final String TAG = "TextFontColorActivity";
    private TabHost mTabHost;
    private TabWidget mTabWidget;
    private PowerManager mPowerManager;
    private PowerManager.WakeLock mWakeLock;
    private String mTextContent;
    private String mCloudtextContent;
    private float mTextSize;
    private String mUUID;

    /**
     * Static so the child tab activity can write it directly; the value lasts across instances
     * until the next onCreate overwrites it from the extras.
     */
    public static int mCurColor = 0;
    public static int mFontIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        mTextContent = getIntent().getExtras().getString(TextFontColorActivity.TEXT_CONTENT);
        mCloudtextContent = getIntent().getExtras().getString(
                TextFontColorActivity.CLOUDTEXT_CONTENT);
        mTextSize = getIntent().getExtras().getFloat(TextFontColorActivity.TEXT_SIZE);
        mUUID = getIntent().getExtras().getString(TextFontColorActivity.TEXT_UUID);
        mCurColor = getIntent().getExtras().getInt(TextFontColorActivity.TEXT_COLOR);
        mFontIndex = getIntent().getExtras().getInt(TextFontColorActivity.TEXT_FONT_INDEX);

        mPowerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause, so each acquire is paired with one release
        // and the screen stays on only while this screen is in front.
        mWakeLock = mPowerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "screenlock");
        initUI();
        initTabHost(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWakeLock.acquire();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWakeLock.release();
    }

    /**
     * For the tab at index current, shows the icon and sets white text; every other tab hides its
     * icon and gets gray text.
     */
    private void updateTagImg(final int current) {
        for (int i = 0; i < mTabWidget.getTabCount(); i++) {
            View v = mTabWidget.getChildTabViewAt(i);
            ImageView view = (ImageView) v.findViewById(R.id.tab_icon);
            ImageView bgImg = (ImageView) v.findViewById(R.id.tab_icon);
            TextView textView = (TextView) v.findViewById(R.id.tab_text);

            if (i == current) {
                bgImg.setVisibility(View.VISIBLE);

                textView.setTextColor(Color.WHITE);
            } else {
                bgImg.setVisibility(View.GONE);
                textView.setTextColor(Color.parseColor("#FF8A8A8A"));
            }

        }
    }

    /**
     * The inflated layout becomes the tab's indicator, and the TabHost starts the given intent as
     * the tab's content.
     */
    private void addTab(String tabText, String tag, Intent intent) {
        RelativeLayout indicator = (RelativeLayout) LayoutInflater.from(this).inflate(
                R.layout.text_tab_indicator, null);
        TextView iv = (TextView) indicator.findViewById(R.id.tab_text);
        iv.setText(tabText);
        ImageView view = (ImageView) indicator.findViewById(R.id.tab_icon);
        TabHost.TabSpec ts = mTabHost.newTabSpec(tag).setIndicator(indicator).setContent(intent);
        mTabHost.addTab(ts);
    }

    private LocalActivityManager activityManager;

    private void initTabHost(Bundle savedInstanceState) {
        mTabHost = getTabHost();
        activityManager = new LocalActivityManager(this, false);
        mTabHost.setup();

        Intent customTextIntent = new Intent(this, CustomTextFontColorActivity.class);
        Bundle customBundle = new Bundle();
        customBundle.putString(CustomTextFontColorActivity.TEXT_CONTENT, mTextContent);
        customBundle.putInt(CustomTextFontColorActivity.TEXT_COLOR, mCurColor);
        customBundle.putInt(CustomTextFontColorActivity.TEXT_FONT_INDEX, mFontIndex);
        customBundle.putString(CustomTextFontColorActivity.TEXT_UUID, mUUID);
        customTextIntent.putExtras(customBundle);

        Intent cloudTextIntent = new Intent(this, CloudTextActivity.class);
        customBundle.putString(TEXT_CONTENT, mCloudtextContent);
        cloudTextIntent.putExtras(customBundle);

        addTab("系统字体", "tab1", customTextIntent);
        addTab("摇字体", "tab2", cloudTextIntent);
        mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        // TEXT_ADD_TYPE picks the first tab, 0 for custom and 1 for cloud. The indicator is
        // updated by hand because the change listener is attached only afterwards.
        mTabHost.setCurrentTab(getIntent().getExtras().getInt(TEXT_ADD_TYPE));
        updateTagImg(getIntent().getExtras().getInt(TEXT_ADD_TYPE));
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                updateTagImg(mTabHost.getCurrentTab());
            }
        });

    }

    private void initUI() {
        setContentView(R.layout.textfontcolor);
        findViewById(R.id.complete_btn).setOnClickListener(new View.OnClickListener() {
            // 完成
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second result on a repeat tap. mSuccess is static,
                // so clearing it keeps it from carrying into the next run of this screen.
                if (mTabHost.getCurrentTab() == 0) {
                    findViewById(R.id.complete_btn).setClickable(false);
                    CloudTextActivity.mSuccess = false;
                    doCustomTextResult(mTextContent, mCurColor, mFontIndex);
                } else {
                    // A cloud result is returned only after CloudTextActivity has set mSuccess;
                    // otherwise a toast is shown and the screen stays open.
                    if (CloudTextActivity.mSuccess == false) {
                        Util.showToast(TextFontColorActivity.this, "云字幕还没有生成");
                    } else {
                        findViewById(R.id.complete_btn).setClickable(false);
                        CloudTextActivity.mSuccess = false;
                        doCloudTextResult(CloudTextActivity.mFilePath, mCloudtextContent,
                                CloudTextActivity.mPattern);
                    }
                }
            }
        });
        findViewById(R.id.back_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextFontColorActivity.this.onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A quit event with the URL-encoded text and mode is sent only once a pattern exists, and
        // the shake count only when it is positive.
        if (CloudTextActivity.mPattern != null) {
            String report_value = "text=" + URLEncoder.encode(mTextContent) + "&mode="
                    + URLEncoder.encode(CloudTextActivity.mPattern);
            doReportData("quit", report_value);
        }
        if (CloudTextActivity.mShakeTime > 0) {
            doReportData("shake_time", "" + CloudTextActivity.mShakeTime);
        }
        finish();
    }

    /**
     * Result code 20 marks a custom-font result; the font index key matches TEXT_FONT_INDEX.
     */
    private void doCustomTextResult(String content, int color, int fontindex) {
        Intent intent = new Intent();
        intent.putExtra("result_content_key", content);
        intent.putExtra("result_color_key", color);
        intent.putExtra(TextFontColorActivity.TEXT_UUID, mUUID);
        intent.putExtra("text_font_index", fontindex);

        setResult(20, intent);
        finish();
    }

    // returns the bmp file path, the content and the pattern to the caller
    private void doCloudTextResult(String path, String content, String pattern) {
        Intent intent = new Intent();
        intent.putExtra("cloudtext_bmp_path", path);
        intent.putExtra("result_content_key", content);
        intent.putExtra(TextFontColorActivity.TEXT_UUID, mUUID);
        intent.putExtra("cloudtext_pattern", pattern);

        // Result code 22 marks a cloud-text result. The statistics report here is tagged add
        // instead of the quit sent by onBackPressed.
        setResult(22, intent);
        if (CloudTextActivity.mPattern != null) {
            String report_value = "text=" + URLEncoder.encode(mTextContent) + "&mode="
                    + URLEncoder.encode(CloudTextActivity.mPattern);
            doReportData("add", report_value);
        }
        if (CloudTextActivity.mShakeTime > 0) {
            doReportData("shake_time", "" + CloudTextActivity.mShakeTime);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        // Clears the activities held by the local activity manager before the normal teardown.
        activityManager.removeAllActivities();
        super.onDestroy();
    }

    /**
     * Each call sends one single-entry map under the event id stat_cloudtitle.
     */
    private void doReportData(String key, String value) {
        HashMap<String, String> data_map = new HashMap<String, String>();
        data_map.put(key, value);
        AnalysisAdapter.getInstance().reportEvent(this, "stat_cloudtitle", data_map);
    }
}
