package com.tencent.qqpicshow.ui.activity;

import android.app.Dialog;

/**
 * Creates, prepares and controls cancelling of one dialog; onCreate should return a new Dialog
 * each time.
 */
public interface DialogHandler {
	
	/**
	 *Called to create your dialog.
	 *注意：这里不推荐保持状态，如果你保持了就很容易连累reuse.(因为设置AlertDialog的内容需要设置一大堆的东西，马烦...)
	 *在需要使用的时候---简单的返回dialog即可。
	 * 
	 * @return Return a new Dialog.
	 */
	public Dialog onCreate();
	public int getDialogId();
	
	/**
	 * 如果dialog需要接受动态的参数，则应该在这个函数中实现。
	 * @param dialog
	 */
	public void onPrepareDialog(Dialog dialog);
	
	/**
	 * If true, then the dialog can be dismissed, otherwise can't.
	 * @param canCancel
	 */
	public void setCancelable(boolean canCancel);
}
