/*
 * Starts or pauses the batch download of a list of suites from a ToggleButton. After the tap
 * toggles the button, its checked state picks the action. Checked means start: the package is
 * marked as downloading, and each suite that still needs downloading gets the shared listener and
 * is started. Unchecked stops every suite. Through the listener, a completed suite can hide the
 * button once the package needs nothing more, and an error with value 1 unchecks the button and
 * stops the batch. setDownloadSuites and setPackageDownloadable must be called before the first
 * click.
 */
package com.tencent.qqpicshow.ui.implement;

import android.content.Context;
import android.view.View;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.DecoPackageDownloadable;
import com.tencent.qqpicshow.model.DecoSuite;
import com.tencent.qqpicshow.model.downloadable.DownloadMsg;
import com.tencent.qqpicshow.model.downloadable.SuiteDownloadable;
import com.tencent.qqpicshow.resource.Listener;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.NetworkUtil;

import java.util.List;

public class ToggleDownloadClick implements View.OnClickListener {

	private ToggleButton btnSelf;
	private List<DecoSuite>mDownloadSuites;
	private DecoPackageDownloadable mPackageDownloadable=null;
	
	/**
	 * A single listener is registered on every started suite, so an update from any suite in the
	 * batch lands here.
	 */
	private Listener<DownloadMsg> mListener = new Listener<DownloadMsg>(){
		@Override
		public void onUpdate(DownloadMsg msg){
			TSLog.d("download error");
			if(msg.isProgress() ){
				// 下载完成判断剩余下载量，没有剩余量则自身设为不可见
				if(msg.value == 100 && mPackageDownloadable != null){
					boolean needDownload = mPackageDownloadable.needDownload();
					if(needDownload)
						btnSelf.setVisibility(View.VISIBLE);
					else{
						btnSelf.setVisibility(View.INVISIBLE);
					}
				}
			}else if(msg.isError() && msg.value == 1){
				// 错误码为1时停止整批下载
				btnSelf.setChecked(false);
				mPackageDownloadable.setDownloadingState(false);
				stopBatchDownload();
			}
		}
	};
	private Context mContext;
	
	public ToggleDownloadClick(Context context){
		mContext = context;
	}
	public void setDownloadSuites(List<DecoSuite>downloadSuites){
		this.mDownloadSuites = downloadSuites;
	}
	
	public void setPackageDownloadable(DecoPackageDownloadable packageDownloadable) {
		this.mPackageDownloadable = packageDownloadable;
	}
	
	
	@Override
	public void onClick(View v) {
		if( v instanceof ToggleButton){
			ToggleButton t = (ToggleButton)v;
			// The last clicked button is stored so that the listener can change the same button
			// later.
			btnSelf = t;
			TSLog.d("t.checked:"+t.isChecked());
			// A ToggleButton flips its checked state before calling the listener, so checked means
			// the user has just asked to start.
			boolean downloading =t.isChecked();
			onToggleClicked(t,downloading);
		}
	}
	
	public void onToggleClicked(final ToggleButton btn, boolean downlaoding) {
		final ResourceDownloader downloader = ResourceDownloader.getInstance();
		if(downlaoding){
			if(!NetworkUtil.isNetworkAvailable()){
				// 如果无网络，默认都提示无可用网络
				showToast(R.string.hint_network_not_available);
				// With no network the toggle is turned back to unchecked, so the button does not
				// show a batch as running.
				btn.setChecked(false);
			}else{
				//网络判定通过
				mPackageDownloadable.setDownloadingState(true);
				for(int i = 0;i < mDownloadSuites.size();i++){
					final DecoSuite suite = mDownloadSuites.get(i);
					SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
					// Suites that are already downloaded are skipped and get no listener.
					if(downloadable.needDownload()){
						downloadable.addStateListener(mListener);
						downloadable.startDownload();
					}
				}
			}
		}else{
			//downloading false
			//按下按钮，暂停按钮
			for(int i = 0;i < mDownloadSuites.size();i++){
				final DecoSuite suite = mDownloadSuites.get(i);
				SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
				if(downloadable!=null)
					downloadable.stopDownload();
			}
		}
	}
	
	
	private void showToast(String string) {
		Toast.makeText(mContext, string, Toast.LENGTH_LONG).show();
	}
	
	private void showToast(int resid){
		Toast.makeText(mContext, resid, Toast.LENGTH_LONG).show();
	}
	
	
	/**
	 * Stops only the suites that still need downloading; the error branch of the listener calls
	 * this after clearing the package's downloading state.
	 */
	public void stopBatchDownload(){
		final ResourceDownloader downloader = ResourceDownloader.getInstance();
		for(int i = 0;i < mDownloadSuites.size();i++){
			final DecoSuite suite = mDownloadSuites.get(i);
			SuiteDownloadable downloadable = downloader.getOrCreateSuiteDownloadAble(suite.id);
			if(downloadable.needDownload()){
				downloadable.stopDownload();
			}
		}
	}
}
