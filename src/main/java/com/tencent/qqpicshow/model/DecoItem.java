/*
 * Represents one decoration piece as both an ActiveAndroid row and a Gson-mapped server record,
 * with URLs for up to three large images and an icon. Bitmaps are loaded from local storage
 * through a shared LRU cache keyed by path and size, and a failed load marks the path as not
 * downloaded in ResourceHelpManager. Placement comes from positionString, which
 * parseItemPositionInfo parses into center, size and rotation. The subtype picks both a fixed
 * offset for design coordinates and a keypoint on a detected face. Availability checks look in the
 * bundled assets first, then in the hash cache directory.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.facedetector.Face;
import com.tencent.qqpicshow.mgr.ResourceHelpManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

@Table(name = "DecoItem")
@DatabaseMetaData(metadataClass = CommonDb.class)
@SuppressWarnings("serial")
public class DecoItem extends Model {
	/**
	 * Server id; equals compares only this field.
	 */
	@Column(name = COLUMN_SERVER_ID)
	@SerializedName("id")
	public int id;

	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;

	@Column(name = COLUMN_TYPE)
	@SerializedName("type")
	public int type;
	
	public boolean DELETE_FRAME = false;
	/**
	 * 用于记录DecoItem是否属于套装
	 */
	public boolean inSuite = false;

	@Column(name = COLUMN_URL)
	@SerializedName ("asset_url_big1")
	public String url;
	
	@Column(name = COLUMN_URL_B)
	@SerializedName ("asset_url_big2")
	public String url2;
	
	@Column(name = COLUMN_URL_C)
	@SerializedName ("asset_url_big3")
	public String url3;
	
	
	@Column(name = COLUMN_STATUS)
	@SerializedName("status")
	public int status;
	
	@Column(name = COLUMN_STYLE)
	@SerializedName("style")
	public String style;
	
	@Column(name = COLUMN_ICON_URL)
	@SerializedName("asset_url_small")
	public String iconUrl;
	
	@Column(name = COLUMN_ICON_LABEL)
	@SerializedName("label")
	public String iconLabel;
	
	@Column(name = COLUMN_ROTATE)
	@SerializedName("rotate")
	public int rotate;

	@Column(name = COLUMN_ICON_SHOW_IN_FRONT)
	@SerializedName("front")
	public int front;
	
	@Column(name = COLUMN_UPDATE_TIME)
	@SerializedName("mt")
	public long updateTime;

	@Column(name = COLUMN_SUBTYPE)
	@SerializedName("subtype")
	public int subType;
	
	/**
	 * x, y, width and height are set only by parseItemPositionInfo and stay 0 until it runs;
	 * translateItemOnDesign reads x and y as the center.
	 */
	private float x;
	
	private float y;
	
	private float width;
	
	private float height;

	private float rotation;
	
	/**
	 * Underscore-separated text: the first field is skipped, and the next five are x, y, width,
	 * height and rotation.
	 */
	@Column(name = POSITION_STRING)
	@SerializedName("zuobiao")
	private String positionString;

	public Matrix matrix;
	
	/**
	 * Only the value 1 returns true; 0 or any other value returns false.
	 */
	public boolean showInFront(){
		return (front == 1);
	}
	
	public float getX(){
		return x;
	}
	
	public float getY(){
		return y;
	}
	
	public float getWidth(){
		return width;
	}
	
	public float getHeight(){
		return height;
	}
	
	public void parseItemPositionInfo(){
		if(positionString != null) {
			// Example: "p_10_20_30_40_15" gives x=10, y=20, width=30, height=40 and rotation=15.
			// With fewer fields, the missing values keep what they held before, and a non-numeric
			// field throws NumberFormatException.
			String[] fields = TextUtils.split(positionString, "_");
			if(fields.length > 1){
				x = Float.parseFloat(fields[1]);
			}
			if(fields.length > 2){
				y = Float.parseFloat(fields[2]);
			}
			if(fields.length > 3){
				width = Float.parseFloat(fields[3]);
			}
			if(fields.length > 4){
				height = Float.parseFloat(fields[4]);
			}
			if(fields.length > 5){
				rotation = Float.parseFloat(fields[5]);
			}
		}
	}

	public static final String COLUMN_SERVER_ID = "sid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_SUBTYPE = "subtype";
	public static final String COLUMN_URL = "url_1";
	public static final String COLUMN_URL_B = "url_2";
	public static final String COLUMN_URL_C = "url_3";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_ROTATE = "rotate";
	public static final String COLUMN_ICON_SHOW_IN_FRONT = "show_in_front";
	public static final String COLUMN_ICON_URL = "icon_url";
	public static final String COLUMN_ICON_LABEL = "icon_label";
	public static final String COLUMN_UPDATE_TIME = "update_time";
	public static final String COLUMN_ZOOM = "zoom";
	public static final String COLUMN_STYLE = "style";
	public static final String POSITION_STRING = "position_string";

	public static final int TYPE_FRAME = 1;
	public static final int TYPE_CHARACTOR = 2;
	public static final int TYPE_OTHERS = 3;
	public static final int TYPE_FACE = 4;
	public static final int TYPE_LBS = 5;
	

	/**
	 * Values of subType: they select the offset in translateItemOnDesign and the face point in
	 * translateItemToKeypoint, and any other value falls into the others case in both.
	 */
	public static final int SUBTYPE_OTHERS = 1;
	public static final int SUBTYPE_BROW = 2;
	public static final int SUBTYPE_EYE = 3;
	public static final int SUBTYPE_NOSE = 4;
	public static final int SUBTYPE_MOUTH = 5;
	public static final int SUBTYPE_HAT = 6;
	public static final int SUBTYPE_MAX = 6;

	/**
	 * Keypoint offsets in design coordinates; left and right pairs mirror each other about x=0, so
	 * their midpoints have x 0.
	 */
	public static final Point POINT_FOREHAED = new Point(0,-80);
	public static final Point POINT_LEFTEYE = new Point(-51,0);
	public static final Point POINT_RIGHTEYE = new Point(51,0);
	public static final Point POINT_LEFTBROW = new Point(-51,-25);
	public static final Point POINT_RIGHTBROW = new Point(51,-25);
	public static final Point POINT_NOSE = new Point(0,35);
	public static final Point POINT_MOUTH = new Point(0,108);

	private StyleProcessor mStyleProcessor;

	@Override
	public boolean equals(Object other) {
		// Equality uses only the server id, so two separately loaded items with the same id are
		// equal.
		return other == this
				|| (other instanceof DecoItem && ((DecoItem) other).id == this.id);
	}
	
	/**
	 * Logs and returns null when clone throws, so callers must check the result.
	 */
	public DecoItem getCopy(){
		try {
			return (DecoItem)clone();
		} catch (Exception e) {
			TSLog.e("copy deco item error:");
			e.printStackTrace();
			return null;
		}
	}

	public boolean isStyle(int decoId) {
		// The processor is built from style on the first call only, and later changes to style are
		// not seen.
		if(mStyleProcessor== null){
			mStyleProcessor = new StyleProcessor(style);
		}
		return mStyleProcessor.isStyle(decoId);
	}
	
	public Bitmap getBitmap() {
		// 800 by 800 is the default bound; the same url loaded with other bounds is cached under a
		// separate key.
		return getBitmapWithCache(url, 800, 800);
	}
	
	public Bitmap getBitmap(int maxWidth,int maxHeight) {
		return getBitmapWithCache(url, maxWidth, maxHeight);
	}
	
	public Bitmap getBitmap2() {
		return getBitmapWithCache(url2, 800, 800);
	}
	
	public Bitmap getBitmap3() {
		return getBitmapWithCache(url3, 800, 800);
	}

	public Bitmap getIcon(float density) {
		return getIconWithCache(iconUrl, density);
	}
	
	private String getKey(String resPath, int maxWidth, int maxHeight) {
		// Example: "a.png" with 800 by 800 gives "a.png,w800,h800".
		return resPath + ",w" + maxWidth + ",h" + maxHeight;
	}
	
	private String getKey(String resPath, float density) {
		// Uses the iconUrl field; getIcon passes iconUrl as resPath, so the key matches the loaded
		// path, for example "i.png,dp2.0".
		return iconUrl + ",dp" + density;
	}
	
	private Bitmap getBitmapWithCache(String resPath, int maxWidth, int maxHeight) {
		Bitmap bitmap = null;
		// A null or empty path returns null without touching the cache.
		if(resPath != null && !resPath.isEmpty()) {
			String key = getKey(resPath, maxWidth, maxHeight);
			bitmap = BitmapLruCache.getInstance().get(key);
			// A recycled cached bitmap counts as a miss and is reloaded.
			if(bitmap == null || bitmap.isRecycled()) {
				bitmap = BitmapUtil.getBitmapFromLocalWithUrl(resPath, maxWidth, maxHeight);
				// A failed load caches nothing, so the next call tries the local load again.
				if(bitmap == null){
					ResourceHelpManager.getInstance().setSDCardResourceDownloaded(resPath, false);
				} else {
					BitmapLruCache.getInstance().put(key, bitmap);
				}
			}
		}
		return bitmap;
	}
	
	private Bitmap getIconWithCache(String resPath, float density) {
		Bitmap bitmap = null;
		if(resPath != null && !resPath.isEmpty()) {
			String key = getKey(resPath, density);
			bitmap = BitmapLruCache.getInstance().get(key);
			if(bitmap == null || bitmap.isRecycled()) {
				// Icons are loaded by display density rather than a size bound; failures and
				// caching follow the same rules as getBitmapWithCache.
				bitmap = BitmapUtil.getBitmapFromLocalFile(resPath, density);
				if(bitmap == null){
					ResourceHelpManager.getInstance().setSDCardResourceDownloaded(resPath, false);
				} else {
					BitmapLruCache.getInstance().put(key, bitmap);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Starts from the top-left corner (center minus half the size) and subtracts the subtype's
	 * keypoint offset. For brows the midpoint is (0,-25), so the result is (x, y+25), taken
	 * from the top-left y. Eyes and others get no offset.
	 */
	public PointF translateItemOnDesign(){
		// Example: center (100,200) and size 40 by 20 give the top-left (80,190), and a nose item
		// then moves to (80,155).
		float x = getX() - getWidth()/2;
		float y = getY() - getHeight()/2;
		PointF p = null;
		switch(subType){
		case SUBTYPE_BROW:
			float bx = (POINT_LEFTBROW.x + POINT_RIGHTBROW.x)/2.0f;
			float by = (POINT_LEFTBROW.y + POINT_RIGHTBROW.y)/2.0f;
			p = new PointF(x - bx,y - by);
			break;
		case SUBTYPE_EYE:
			p = new PointF(x ,y);
			break;
		case SUBTYPE_NOSE:
			p = new PointF(x - POINT_NOSE.x,y - POINT_NOSE.y);
			break;
		case SUBTYPE_MOUTH:
			p = new PointF(x - POINT_MOUTH.x,y-POINT_MOUTH.y);
			break;
		case SUBTYPE_HAT:
			p = new PointF(x - POINT_FOREHAED.x,y - POINT_FOREHAED.y);
			break;
		case SUBTYPE_OTHERS:
		default:
			p = new PointF(x,y);
			break;
		}
		return p;
		
	}
	
	/**
	 * Returns the matching PointF from face.points itself, not a copy, so changing the result
	 * changes the face. Brows are the exception: they get a new midpoint of points 1 and 2. Eyes
	 * and unknown subtypes share points[8].
	 */
	public PointF translateItemToKeypoint(Face face){
		PointF p = new PointF();
		switch(subType){
		case SUBTYPE_BROW:
			float x = (face.points[2].x + face.points[1].x)/2.0f;
			float y = (face.points[2].y + face.points[1].y)/2.0f;
			p = new PointF(x,y);
			break;
		case SUBTYPE_EYE:
			p = face.points[8];
			break;
		case SUBTYPE_NOSE:
			p = face.points[5];
			break;
		case SUBTYPE_MOUTH:
			p = face.points[6];
			break;
		case SUBTYPE_HAT:
			p = face.points[7];
			break;
		case SUBTYPE_OTHERS:
		default:
			p = face.points[8];
			break;
			
		}
		return p;
	}
	
	public String toString(){
		return "DecoItem{" +
		        "id=" + id +
		                ", name='" + name + '\'' +
		                ", type=" + type +
		                ", inSuite=" + inSuite +
		                ", url='" + url + '\'' +
		                ", urlB='" + url2 + '\'' +
		                ", urlC='" + url3 + '\'' +
		                ", status=" + status +
		                ", style=" + style +
		                ", iconUrl='" + iconUrl + '\'' +
		                ", rotate=" + rotate +
		                ", x=" + x +
		                ", y=" + y +
		                ", width=" + width +
		                ", height=" + height +
		                ", rotation=" + rotation +
		                ", positionString='" + positionString + '\'' +
		                ", updateTime=" + updateTime +
		                '}';
	}
	//获取需要下载的资源列表,即道具的各种url_x中本地还没有的
	public List<String> getResourceNeedDownload(){
		// A url is kept only when it is missing from both the bundled assets and the hash cache
		// directory; the order follows getDownloadRsc.
		List<String> list = getDownloadRsc();
		List<String> needDownload = new LinkedList<String>();
		for(String url : list){
        	if(!TextUtils.isEmpty(url)  //url为空的不处理
        			&& !URLAssetsMapper.exists(url) //assets目录没有
        			&& !new HashCacheStorage(url).getFile().exists()){ //cache目录没有
        		needDownload.add(url);
        	}
        }
		return needDownload;
	}
	
	//是否有对应的缩略图资源
	public boolean existIconImg(){
		return existUrlImg(iconUrl);
	}
	
	//指定的资源在装机包或者cache里面有存在
	public static boolean existUrlImg(String url){
		// Checks the bundled assets first and looks for the cache file only when the asset is
		// absent; a null or empty url gives false.
		boolean result =false;
		if(TextUtils.isEmpty(url)){
			return result;
		}
		if(URLAssetsMapper.exists(url)){
			result = true;
		}else{
			//检查cache目录
			HashCacheStorage storage = new HashCacheStorage(url);
			File f = storage.getFile();
			if(f.exists()){ 
				result = true;
			}
		}
		return result;
	}
	
	public List<String> getDownloadRsc(){
		// Collects url, url2 and url3 in that order, skipping null or empty ones, so the list
		// holds zero to three entries.
		List<String> list = new LinkedList<String>();
		if(!TextUtils.isEmpty(url)){
			list.add(url);
		}
		if(!TextUtils.isEmpty(url2)){
			list.add(url2);
		}
		if(!TextUtils.isEmpty(url3)){
			list.add(url3);
		}
		return list;
	}
}
