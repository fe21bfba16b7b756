/*
 * Activity that shows one decoration package, chosen by the integer extra PACKAGE_ID. initData
 * looks up the package and its suites through the resource and suite managers, and finishes the
 * activity when the id is missing. initUI then fills the text and image views, lists the suites in
 * a grid, and connects the download toggle to the package's downloadable entry.
 */
package com.tencent.qqpicshow.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.mgr.ResourceManager;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.ResourceHelper;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.ui.adapter.ResCenterSuiteGridAdapter;
import com.tencent.qqpicshow.ui.implement.ToggleDownloadClick;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.ui.view.ShareNavBar;

import java.util.List;

public class ResPackageActivity extends BaseActivity {
    public static final String PACKAGE_ID = "package_id";

    ShareNavBar mNavBar;
    ImageView mThumb;
    TextView mName;
    TextView mContent;
    TextView mTime;
    ImageView mExample1;
    ImageView mExample2;
    ImageView mExample3;
    GridView mGridView;
    ToggleButton mToggle;
    DecoPackage mPackage;
    List<DecoSuite> mSuites;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.resource_package);

        // initData may call finish for a bad id. The isFinishing check then skips initUI, which
        // would otherwise read mPackage.
        initData();
        if (isFinishing()) {
            return;
        }
        initUI();
    }

    private void initData() {
        // The id defaults to 0 when the extra is absent, which sends the activity down the finish
        // path.
        int id = getIntent().getIntExtra(PACKAGE_ID, 0);
        if (id <= 0) {
            finish();
        }
        mPackage = ResourceManager.getInstance().getDecoPackageById(id);
        mSuites = SuiteManager.getInstance()
                .getDecoSuitesByDecoPackage(id);
    }

    private void initUI() {
        mNavBar = (ShareNavBar) findViewById(R.id.navbar);
        mThumb = (ImageView) findViewById(R.id.thumb);
        mName = (TextView) findViewById(R.id.name);
        mContent = (TextView) findViewById(R.id.content);
        mTime = (TextView) findViewById(R.id.time);
        mExample1 = (ImageView) findViewById(R.id.example1);
        mExample2 = (ImageView) findViewById(R.id.example2);
        mExample3 = (ImageView) findViewById(R.id.example3);
        mGridView = (GridView) findViewById(R.id.id_grid_view);
        mToggle = (ToggleButton) findViewById(R.id.id_btn_download_toggle);

        // These lines assume that the manager found a package for this id.
        mNavBar.setTitle(mPackage.name);
        mName.setText(mPackage.name);
        mContent.setText(mPackage.content);
        mTime.setText(mPackage.time);
        __setExampleBitmap(mThumb, mPackage.thumb);
        __setExampleBitmap(mExample1, mPackage.example1);
        __setExampleBitmap(mExample3, mPackage.example3);
        __setExampleBitmap(mExample2, mPackage.example2);
        

        // 下载及选择
        ResCenterSuiteGridAdapter adapter = new ResCenterSuiteGridAdapter(this, mSuites);
        mGridView.setAdapter(adapter);
        // The toggle downloads the whole package. It gets the downloadable entry shared through
        // ResourceDownloader for this package id, along with the suites shown in the grid.
        ToggleDownloadClick downloadClickListener = new ToggleDownloadClick(this);
        DecoPackageDownloadable decoPackDownloadable = ResourceDownloader.getInstance().getOrCreateDecoPackageDownloadable(mPackage.id);
        downloadClickListener.setPackageDownloadable(decoPackDownloadable);
        downloadClickListener.setDownloadSuites(mSuites);
        mToggle.setOnClickListener(downloadClickListener);
    }

    // loads from local storage if available, otherwise from the url
    private void __setExampleBitmap(ImageView imageView, String url) {
        // A local copy is decoded directly, bounded to 800×800. Otherwise the image is fetched
        // from the url with the same bounds. A null url with no local copy leaves the view
        // unchanged.
        if (ResourceHelper.existLocalUrl(url)) {
            Bitmap bitmap = BitmapUtil.getBitmapFromLocalWithUrl(
                    url, 800, 800, false);
            imageView.setImageBitmap(bitmap);
        } else {
            if(url != null){
                BitmapUtil.setBitmapWithURL(imageView, url, 800, 800, 0, 0, null);
            }
        }
    }
}
