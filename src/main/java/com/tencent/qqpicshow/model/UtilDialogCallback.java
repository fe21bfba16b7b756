package com.tencent.qqpicshow.model;

import android.content.DialogInterface;

/**
 * Called when a utility dialog is cancelled.
 */
public interface UtilDialogCallback extends DialogInterface.OnCancelListener {
}
