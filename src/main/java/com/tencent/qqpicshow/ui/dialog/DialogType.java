package com.tencent.qqpicshow.ui.dialog;

/** What a dialog edits: an alert only shows, an edit dialog keeps or drops typed content. */
public enum DialogType {
	Alert, Edit
}
