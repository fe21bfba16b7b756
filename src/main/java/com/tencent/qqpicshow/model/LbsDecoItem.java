/*
 * A location-based decoration part whose look comes from three JSON strings stored in item1, item2
 * and item3. adjustFromData must run after loading: it copies thumb and sid into the inherited
 * icon URL and id, and it parses each string into a list of drawable LbsItems. Each getBitmap
 * variant draws one list onto a new bitmap. As a side effect it sets the position and size that
 * getX, getY, getWidth and getHeight report, so those read 0 until a bitmap has been requested.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.BaseApp;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.mgr.LbsWeatherManager;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.JsonUtil;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@Table(name = "LbsDecoItem")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class LbsDecoItem extends DecoItem {
	public static final String COLUMN_SERVER_ID="sid";
	public static final String COLUMN_NAME="name";
	public static final String COLUMN_ICON_URL="icon_url";
	public static final String COLUMN_ITME1="item1";
	public static final String COLUMN_ITME2="item2";
	public static final String COLUMN_ITME3="item3";
	
	@Column(name = COLUMN_SERVER_ID)
	@SerializedName("id")
	public int _sid;
	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String _name;
	@Column(name = COLUMN_ICON_URL)
	@SerializedName("thumb")
	public String _thumb;
	@Column(name = COLUMN_ITME1)
	@SerializedName("item1")
	public String _item1;
	@Column(name = COLUMN_ITME2)
	@SerializedName("item2")
	public String _item2;
	@Column(name = COLUMN_ITME3)
	@SerializedName("item3")
	public String _item3;

	/**
	 * Drawing area inside an 800x800 space; it defaults to the whole space and is replaced by a
	 * valid coord array.
	 */
	private int coord_lx; // 坐标范围
	private int coord_ly;
	private int coord_rx;
	private int coord_ry;
	private float mScale = 1.0f;

	private static final int WIDTH = 800;
	private static final int HEIGHT = 800;

	private List<LbsItem> lbsItemList1;
	private List<LbsItem> lbsItemList2;
	private List<LbsItem> lbsItemList3;

	private Bitmap mBitmap = null;
	private LbsWeatherManager lbsWeatherManager;

	public LbsDecoItem() {
		type = TYPE_LBS;
		lbsWeatherManager = ((BaseApp) Configuration.getApplication())
				.getLbsWeatherManager();
		coord_lx = 0;
		coord_ly = 0;
		coord_rx = WIDTH;
		coord_ry = HEIGHT;
	}

	private float _x;
	private float _y;
	private float _w;
	private float _h;

	private String getLruKey() {
		return "LbsDecoItemKey_" + _sid;
	}

	/**
	 * Returns null for a null list or when any LbsItem fails to draw, recycling the partial
	 * bitmap. Integer division gives the offset of the area center from the space center: coord
	 * [100, 200, 500, 600] gives x -100, y 0, and width and height 400 at scale 1.
	 */
	private Bitmap _getBitmap(List<LbsItem> list) {
		// Fetched again here in case the constructor got null.
		if (lbsWeatherManager == null) {
			lbsWeatherManager = ((BaseApp) Configuration.getApplication())
					.getLbsWeatherManager();
		}
		if (list != null) {
			_x = ((coord_rx + coord_lx) / 2 - WIDTH / 2);
			_y = ((coord_ry + coord_ly) / 2 - HEIGHT / 2);
			_w = ((coord_rx - coord_lx) * mScale);
			_h = ((coord_ry - coord_ly) * mScale);
			Bitmap bitmap;
			bitmap = BitmapUtil.createBitmap((int) _w, (int) _h,
					Bitmap.Config.ARGB_8888);

			Canvas c = new Canvas();
			c.setBitmap(bitmap);
			for (int i = 0; i < list.size(); i++) {
				if (!list.get(i).draw(c)) {
					bitmap.recycle();
					return null;
				}
			}
			return bitmap;
		}
		return null;
	}

	@Override
	public Bitmap getBitmap() {
		return _getBitmap(lbsItemList1);
	}

	@Override
	public Bitmap getBitmap2() {
		return _getBitmap(lbsItemList2);
	}

	@Override
	public Bitmap getBitmap3() {
		return _getBitmap(lbsItemList3);
	}

	@Override
	public float getWidth() {
		return _w;
	}

	@Override
	public float getHeight() {
		return _h;
	}

	@Override
	public float getX() {
		return _x;
	}

	@Override
	public float getY() {
		return _y;
	}

	/**
	 * Concatenates the resource URLs of all three lists, skipping lists that did not parse.
	 */
	@Override
	public List<String> getDownloadRsc() {
		List<String> urls = new LinkedList<String>();
		List<String> ls;
		ls = _getDownloadResc(lbsItemList1);
		if (ls != null)
			urls.addAll(ls);
		ls = _getDownloadResc(lbsItemList2);
		if (ls != null)
			urls.addAll(ls);
		ls = _getDownloadResc(lbsItemList3);
		if (ls != null)
			urls.addAll(ls);
		return urls;
	}

	private List<String> _getDownloadResc(List<LbsItem> list) {
		if (list == null) {
			return null;
		} else {
			List<String> urls = new LinkedList<String>();
			for (int i = 0; i < list.size(); i++) {
				List<String> ls = list.get(i).getUrlList();
				if (ls != null)
					urls.addAll(ls);
			}
			return urls;
		}
	}

	public void adjustFromData() {
		iconUrl = _thumb;
		id = _sid;
		// The coord fields are shared, and item1 is parsed last, so a valid coord in item1 decides
		// the area used by all three bitmaps.
		lbsItemList3 = __adjustFromData(_item3);
		lbsItemList2 = __adjustFromData(_item2);
		lbsItemList1 = __adjustFromData(_item1);
	}

	/**
	 * Returns null when the JSON has no coord key or its suit is not an array; suit is only read
	 * when coord is present. Coordinates change only for an array of exactly four entries. A bad
	 * entry is printed, and values read before it stay set. Arrays.asList yields a fixed-size
	 * list.
	 */
	public List<LbsItem> __adjustFromData(String alItemStr) {
		List<LbsItem> lbsItemList = null;
		JsonElement mjson = new JsonParser().parse(alItemStr);
		JsonObject jobject = mjson.getAsJsonObject();
		JsonElement coord = jobject.get("coord");
		JsonElement suit;
		if (coord != null) {
			if (coord.isJsonArray()) {
				JsonArray coordArray = coord.getAsJsonArray();
				try {
					if (coordArray.size() == 4) {
						coord_lx = Integer.valueOf(coordArray.get(0)
								.getAsInt());
						coord_ly = Integer.valueOf(coordArray.get(1)
								.getAsInt());
						coord_rx = Integer.valueOf(coordArray.get(2)
								.getAsInt());
						coord_ry = Integer.valueOf(coordArray.get(3)
								.getAsInt());
						TSLog.v("coord:" + coord_lx + "," + coord_ly + ",");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			suit = jobject.get("suit");
			if (suit.isJsonArray()) {
				JsonArray lbsArray = suit.getAsJsonArray();
				LbsItem[] mLbsItems = JsonUtil.fromJson(lbsArray,
						LbsItem[].class);

				lbsItemList = Arrays.asList(mLbsItems);
			}

		}
		return lbsItemList;
	}

	@Override
	public String toString() {
		return "LbsDecoItem{" + "id=" + _sid + ", name='" + name + '\''
				+ ", type=" + type + ", inSuite=" + inSuite + ", url='" + url
				+ '\'' + ", urlB='" + url2 + '\'' + ", urlC='" + url3 + '\''
				+ ", status=" + status + ", style=" + style + ", iconUrl='"
				+ iconUrl + '\'' + ", rotate=" + rotate + ", x=" + getX()
				+ ", y=" + getY() + ", width=" + getWidth() + ", height="
				+ getHeight();
	}
}
