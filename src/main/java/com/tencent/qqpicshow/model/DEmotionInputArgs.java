/*
 * Prepares the inputs for building every dynamic-emotion element of one item. setItemId looks the
 * item up in ItemManager and, for the dynamic-emoticon category, takes its element list and mask
 * element; initData then turns them into parallel per-element arrays. Each element's layer A and C
 * urls are resolved to local file paths, copying from bundled assets into the hash cache when they
 * are not cached yet, and each element is given an output GIF path. Existing files under the temp
 * gif directory are deleted before new paths are assigned. The mask data yields the pure mask url
 * and a four-value point array.
 */
package com.tencent.qqpicshow.model;

import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.model.element.DEmoticonElement;
import com.tencent.qqpicshow.model.element.DEmotionMaskElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DEmotionInputArgs {

	// level A 
	private String[][] urlA;
	// level C
	private String[][] urlC;
	private String[] configB;

	private String[] mFiles;

	private DEmotionMaskElement mMaskElement;

	private float[] mPoints;

	private String mPureMaskUrl;
	
	private int mSize;

	private int mItemid = -1;

	private List<Element> elementList = new ArrayList<Element>();

	private String tempfile;
	private File destDir;

	/**
	 * Creates the temp gif directory up front, so that the output paths assigned later point into
	 * an existing folder.
	 */
	public DEmotionInputArgs() {
		tempfile = Configuration.getTempStoragePath();
		destDir = new File(tempfile + "/gif");
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
	}

	public void setItemId(int itemid) {
		this.mItemid = itemid;
		// If the item is missing or of another category, elementList keeps its previous value (an
		// empty list at first), so initData produces arrays sized from that list.
		Item mItem = ItemManager.getInstance().getItem(mItemid);
		if (mItem != null) {
			// category 5: dynamic emotion
			if (ItemManager.CATEGORY_DEMOTICON == mItem.category) {
				elementList = mItem.getDEmotionElement();
				mMaskElement = (DEmotionMaskElement) mItem.getDEmotionMaskElement();
			}
		}
		initData();
	}

	private void initData() {
		if (elementList != null) {
			mSize = elementList.size();
			// urlA, configB, urlC and mFiles are indexed by element position, so index i in each
			// of them refers to elementList.get(i).
			urlA = new String[mSize][];
			configB = new String[mSize];
			urlC = new String[mSize][];
			mFiles = new String[mSize];
			cleanTempFile();
			for (int i = 0; i < elementList.size(); i++) {
				// Every element is cast to DEmoticonElement, so the list must hold only that type.
				DEmoticonElement dmElement = (DEmoticonElement) elementList.get(i);
				urlA[i] = getFileData(dmElement.urllistA);
				configB[i] = dmElement.config;
				urlC[i] = getFileData(dmElement.urllistC);
				String FORMAT = "yyyyMMdd_HHmmss";
				SimpleDateFormat sdf = new SimpleDateFormat(FORMAT);
				// The index keeps names distinct when several are made within the same second,
				// e.g. gif0_<stamp>.gif and gif1_<stamp>.gif.
				mFiles[i] = tempfile + "/gif/gif" + i + "_" + sdf.format(new Date()) + ".gif";
			}
		}

		if (mMaskElement != null)
		{
			DEmotionMaskElement.DEmotionMaskData data = (DEmotionMaskElement.DEmotionMaskData)mMaskElement.getData();
			mPureMaskUrl = data.maskUrl;
			// The points are stored in this order: eye x, eye y, mouth-center x, mouth-center y.
			mPoints = new float[4];
			mPoints[0] = data.pointEye.x;
			mPoints[1] = data.pointEye.y;
			mPoints[2] = data.pointMouthCenter.x;
			mPoints[3] = data.pointMouthCenter.y;
		}
	}

	public String[][] getUrlA() {
		return urlA;
	}

	public String[][] getUrlC() {
		return urlC;
	}

	public String[] getConfigs() {
		return configB;
	}

	public String[] getOutputList() {
		return mFiles;
	}
	public float[] getPoints() {
		return mPoints;
	}

	public int getElementNum() {
		return mSize;
	}

	public String getPureMaskUrl()
	{
		return mPureMaskUrl;
	}

	public Element getElement(int index) {
		if (index >= 0 && index < elementList.size()) {
			return elementList.get(index);
		}
		return null;
	}

	private String[] getFileData(String[] urllist) {
		String[] fileName = new String[urllist.length];
		for (int i = 0; i < urllist.length; i++) {
			if (DEmoticonElement.BLANK_FRAME.equals(urllist[i]) || "".equals(urllist[i])) {
				fileName[i] = "";
				continue;
			}

			HashCacheStorage storage = new HashCacheStorage(urllist[i]);

			// Resolution order: the cached file first, then a bundled asset copied into the cache
			// path, otherwise an empty string with the resource marked as not downloaded.
			if (storage.getFile().exists()) {
				fileName[i] = storage.getFile().getAbsolutePath();
			} else if (URLAssetsMapper.exists(urllist[i])) {
				File path = storage.getFile();
				if (!path.getParentFile().exists()) {
					path.getParentFile().mkdirs();
				}
				InputStream inputStream = null;
				FileOutputStream fos = null;
				try {
					inputStream = URLAssetsMapper.open(urllist[i]);
					fos = new FileOutputStream(storage.getFile().getAbsolutePath());
					byte[] buf = new byte[1024];
					int len;
					while ((len = inputStream.read(buf)) > 0) {
						fos.write(buf, 0, len);
					}
					inputStream.close();
					fos.close();
					fileName[i] = storage.getFile().getAbsolutePath();
				} catch (Exception e) {
					fileName[i] = "";
					closeQuietly(inputStream);
					closeQuietly(fos);
					path.delete();
				}
			} else {
				fileName[i] = "";
				if (fileName[i] == null || "".equals(fileName[i])) {
					ResourceHelpManager.getInstance().setSDCardResourceDownloaded(urllist[i], false);
					TSLog.v("draw url is null or recycled:" + urllist[i]);
				}
			}
		}
		TSLog.d("fileName:" + fileName);
		return fileName;
	}

	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}

	public void cleanTempFile() {
		cleanGifTempFile(destDir);
	}

	private void cleanGifTempFile(File file) {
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

	/**
	 * Returns itemId only when it names an existing dynamic-emoticon item, and -1 otherwise.
	 */
	public int checkItem(int itemId) {
		if (itemId == -1) {
			return -1;
		} else {
			Item mItem = ItemManager.getInstance().getItem(itemId);
			if (mItem != null && mItem.category == ItemManager.CATEGORY_DEMOTICON) {
				return itemId;
			} else {
				return -1;
			}
		}
	}

	public static class DynamicNativeCallback {
		public static void call(int argv) {
		}
	}

}
