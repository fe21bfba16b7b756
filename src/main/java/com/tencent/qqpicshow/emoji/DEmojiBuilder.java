/*
 * Builds dynamic emoji gifs theme by theme from the argument lists supplied by mInputArg, and
 * reports each item's result through the options callback. init must run before building because
 * it sets the input's current theme and prepares its data. stop sets the shared cancelled state,
 * which the loops check between items and between themes. rebuildSingle saves new words for one
 * item, deletes its gif and builds it again.
 */
package com.tencent.qqpicshow.emoji;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.qqface.QQFace;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmotionArgs;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

public class DEmojiBuilder extends AbstractEmojiBuilder {
	
	@Override
	public void buildFromThemeOf(int theme) {
		// Loops until the input returns INVALIDE_ID; DEmojiInput returns it on the first
		// getNextTheme call, so with that input only the starting theme is built.
		while(theme != AbstractEmojiInput.INVALIDE_ID){
			buildSingleTheme(theme);
			if(isTaskCancelled()){
				TSLog.d("task is cancelled.");
				break;
			}
			theme = mInputArg.getNextTheme();
		}
	}
	@Override
	protected void buildSingleTheme(int theme) {
		Object input = mInputArg.getInputByTheme(theme);
		// A theme id with no prepared list yields null here, so the method logs and builds
		// nothing.
		if(input == null || !(input instanceof List<?>)){
			TSLog.w("fail to buildAll, arg is invalid.");
			return;
		}
		@SuppressWarnings("unchecked")
		List<DEmotionArgs> argList = (List<DEmotionArgs>)input;
		
		for (DEmotionArgs arg:argList) {
			if(arg == null){
				continue;
			}
			if(isTaskCancelled()){
				TSLog.d("task is cancelled.");
				return;
			}
			// Returns 0 on success or when the gif already exists; any other code goes to the
			// failure callback.
			int err = doBuild(arg);
			if(mOptions.mCallback!=null){
				if(err == 0){
					mOptions.mCallback.sendSuccessMessage(arg.getThemeId(), arg.getItemId(), arg.getOutputFile(),mOptions.mFlag);
				}else{
					mOptions.mCallback.sendFailureMessage(err, arg.getThemeId(), arg.getItemId(),mOptions.mFlag);
				}
			}

		}

	}
	private int doBuild(DEmotionArgs arg) {
		boolean isExist = isGifExist(arg);
		int err = 0;
		//当前表情动图不存在时才制作表情动图
		if(!isExist){
			Bitmap[] bitmaps = null;
			int[] words = null;
			DEmojiItem item = arg.getDEmojiItem();
			// Word overlay bitmaps and indexes are fetched only when the item has words; otherwise
			// both stay null.
			if(!TextUtils.isEmpty(item.words) && !"".equals(item.words)){
				bitmaps = item.getWordLevelBitmaps();
				words = item.getWordLevelIndex();
			}
			err  = QQFace.GenerateDynamicEmotion(mOptions.mFaceBitmap[0],
					mOptions.mOutlines[0], arg.getUrlA(),arg.getConfigs(),arg.getUrlC(), arg.getOutputFile(),
					words, bitmaps);
		}
		return err;
	}
	@Override
	public void rebuildSingle(int theme, int item, Object extra) {//extra代表文字
		TSLog.d("theme:"+theme+",item:"+item+"extra:"+extra);
		int err = -1;
		Object input = mInputArg.getInputByTheme(theme);
		if(input == null || !(input instanceof List<?>)){
			TSLog.w("fail to buildAll, arg is invalid.");
			return;
		}
		
		@SuppressWarnings("unchecked")
		List<DEmotionArgs> argList = (List<DEmotionArgs>)input;
		for(DEmotionArgs arg:argList){
			// Matching is by item id, not by position in the list.
			if(arg.getItemId() == item){
				DEmojiItem itemObj =  arg.getDEmojiItem();
				//修改后保存到本地
				itemObj.words = (String)extra;
				itemObj.save();
				deleteGif(arg);
				err = doBuild(arg);
				if(mOptions.mCallback!=null){
					if(err == 0){
						mOptions.mCallback.sendSuccessMessage(arg.getThemeId(), arg.getItemId(), arg.getOutputFile(),mOptions.mFlag);
					}else{
						mOptions.mCallback.sendFailureMessage(err, arg.getThemeId(), arg.getItemId(),mOptions.mFlag);
					}
					return;
				}
			}
		}

	}
	
	@Override
	public void stop() {
		synchronized (mLock) {
			mTaskState = TASK_STATE_CANCELLED;
		}
	}

	@Override
	public void init() {
		EmojiHelper.getInstance().makeTempDirs();
		mInputArg.setCurTheme(mOptions.mThemeId);
		mInputArg.init();
		synchronized (mLock) {
			mTaskState = TASK_STATE_INIT;
		}
	}
	@Override
	public void clear() {
		EmojiHelper.getInstance().cleanTempFile();
	}



	

	

}
