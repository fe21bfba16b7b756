/*
 * Holds the state shared by emoji builders: the input source, the options, and a task state
 * guarded by mLock so that a stop request from another thread is seen by the building loop.
 * Subclasses supply buildSingleTheme and use the gif helpers to skip or redo outputs already on
 * disk.
 */
package com.tencent.qqpicshow.emoji;

import com.tencent.qqpicshow.model.DEmotionArgs;

import java.io.File;

/**
 * 表情制作的抽象类
 *
 */

public abstract class AbstractEmojiBuilder implements IEmojiBuilder{

	protected final int TASK_STATE_UNINIT = -1;
	protected final int TASK_STATE_INIT = 0;
	protected final int TASK_STATE_RUNNING = 1;
	protected final int TASK_STATE_CANCELLED = 2;
	protected final int TASK_STATE_FINISHED = 3;

	protected AbstractEmojiInput mInputArg = null;
	protected EmojiOptions mOptions = null;
	
	/**
	 * Starts uninitialized; the subclass moves it to init or cancelled while holding mLock.
	 */
	protected int mTaskState = TASK_STATE_UNINIT;
	protected Object mLock = new Object();

	public EmojiOptions getOptions() {
		return mOptions;
	}
	public void setOptions(EmojiOptions options) {
		this.mOptions = options;
	}
	public AbstractEmojiInput getInputArgList() {
		return mInputArg;
	}
	public void setInputArgList(AbstractEmojiInput mInputArg) {
		this.mInputArg = mInputArg;
	}
	/**
	 * Checks the file path built from theme id, item id, the "n" marker and item type; a null arg
	 * gives false.
	 */
	protected boolean isGifExist(DEmotionArgs arg){
		boolean flag = false;
		if(arg != null){
			String path = DEmotionArgs.getFileName(arg.getThemeId(),arg.getItemId(), "n",arg.getItemType());
			File file = new File(path);
			if(file.exists()){
				flag = true;
			}
		}
		return flag;
	}
	protected void deleteGif(DEmotionArgs arg){
		if(arg != null){
			String path = DEmotionArgs.getFileName(arg.getThemeId(),arg.getItemId(), "n",arg.getItemType());
			File file = new File(path);
			if(file.exists()){
				file.delete();
			}
		}
	}
	protected boolean isTaskCancelled(){
		synchronized(mLock){
			return mTaskState == TASK_STATE_CANCELLED;
		}
	}

	protected abstract void buildSingleTheme(int themeId);
	
}
