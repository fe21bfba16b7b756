/*
 * Holds the inputs for generating one dynamic-emotion GIF. setData takes a DEmojiItem, and
 * initData copies its layer A and C url lists (with blank frames turned into empty strings), its
 * config and a derived output path. reInit repeats that copy from the stored item, so it has an
 * effect only after setData has received non-null data. The static helpers build GIF file names in
 * the temp gif directory and delete the files under it.
 */
package com.tencent.qqpicshow.model;

import android.annotation.SuppressLint;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.element.DEmoticonElement;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;

public class DEmotionArgs {

	public static final String NORMAL_FLAG = "n";
	public static final String REVERSE_FLAG = "r";

	public static String getGifTempDir() {
		return Configuration.getTempStoragePath() + "/gif";
	}

	// level A
	private String[] urlA;
	// level C
	private String[] urlC;
	private String configB;

	private String mOutputFile;

	private String mPureMaskUrl;

	private DEmojiItem dEmojiItem = null;

	/**
	 * Null data is ignored, so the earlier item and derived fields stay as they were.
	 */
	public void setData(DEmojiItem data) {
		TSLog.v("setData, data:" + data);
		if (data != null) {
			this.dEmojiItem = data;
			initData();
		}
	}

	@SuppressLint("SimpleDateFormat")
	private void initData() {
		if (dEmojiItem != null) {
			urlA = getFileData(dEmojiItem.layerA);
			configB = dEmojiItem.config;
			urlC = getFileData(dEmojiItem.layerC);

			mOutputFile = getFileName(dEmojiItem.theme, dEmojiItem.id, NORMAL_FLAG, dEmojiItem.type);
		}
	}

	/**
	 * Example: theme 3, id 12, flag n, type 1 gives <temp>/gif/gif_1_3_12_n.gif.
	 */
	public static String getFileName(int theme, int id, String flag, int type) {
		return getGifTempDir() + "/gif_" + type + "_" + theme + "_" + id + "_" + flag + ".gif";
	}

	public void reInit() {
		TSLog.w("reInit.");

		initData();
		TSLog.d("config:" + configB);
	}

	private String[] getFileData(String[] urllist) {
		TSLog.v("urllist:" + urllist);
		if (urllist == null) {
			return null;
		}

		TSLog.v("length:" + urllist.length);
		String[] fileName = new String[urllist.length];

		for (int i = 0; i < urllist.length; i++) {
			TSLog.v("cur url:" + urllist[i]);

			// Blank-frame markers and empty strings both become "", so callers test a single value
			// for a missing frame.
			if (DEmoticonElement.BLANK_FRAME.equals(urllist[i]) || "".equals(urllist[i])) {
				fileName[i] = "";
				continue;
			}

			fileName[i] = urllist[i];
		}
		return fileName;
	}

	public String[] getUrlA() {
		return urlA;
	}

	public String[] getUrlC() {
		return urlC;
	}

	public String getConfigs() {
		return configB;
	}

	public String getOutputFile() {
		return mOutputFile;
	}

	public String getPureMaskUrl()
	{
		return mPureMaskUrl;
	}

	public void setConfig(String config) {
		this.configB = config;
	}

	/**
	 * Deletes files recursively but leaves every directory, including the one passed in, in place.
	 */
	public static void cleanGifTempFile(File file) {
		if (file.isFile()) {
			file.delete();
		} else if (file.isDirectory()) {
			File[] childFile = file.listFiles();
			if (childFile == null || childFile.length == 0) {
				return;
			}
			for (File f : childFile) {
				cleanGifTempFile(f);
			}
		}
	}

	public int getThemeId()
	{
		// Without an item, theme and id fall back to -1 while type falls back to 1.
		return (dEmojiItem != null) ? dEmojiItem.theme : -1;
	}

	public int getItemType()
	{
		return (dEmojiItem != null) ? dEmojiItem.type : 1;
	}

	public int getItemId()
	{
		return (dEmojiItem != null) ? dEmojiItem.id : -1;
	}

	public DEmojiItem getDEmojiItem()
	{
		return dEmojiItem;
	}
}
