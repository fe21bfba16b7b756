/*
 * Holds one sticker item as a database row and JSON record, and turns its two JSON text columns
 * into runtime structures. parse() fills mStyles from style and mElements from data. Every query,
 * drawing and hit-test method reads mElements, so parse() must run before them. mElements maps
 * each match id to a group that holds a canvas size and elements keyed by their index, and several
 * match ids can point at the same group. Elements with a related index get a listener on the
 * related element so its actions are forwarded, clone() rebuilds the groups and that wiring for
 * the copy, and the download methods gather every element's resource URLs.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.SparseArray;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.model.downloadable.ResourceDownloadable;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 闪卡数据结构
 */
@DatabaseMetaData(metadataClass = CommonDb.class)
@Table(name = "Item")
public class Item extends ResourceModel implements Cloneable {
	/**
	 * Table column names. Each matches its field's JSON key except COLUMN_ID, which is stored as
	 * sid while the JSON key is id.
	 */
	public static final String COLUMN_ID = "sid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SUBCATEGORY = "subcategory";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_THEME = "theme";
	public static final String COLUMN_STYLE = "style";
	public static final String COLUMN_TIME = "mt";
	public static final String COLUMN_DATA = "data";
	
	@SerializedName("id")
	@Column(name = COLUMN_ID)
	public int id;
	
	@SerializedName("name")
	@Column(name = COLUMN_NAME)
	public String name;
	
	@SerializedName("thumb")
	@Column(name = COLUMN_THUMB)
	public String thumb;
	
	@SerializedName("category")
	@Column(name = COLUMN_CATEGORY)
	public int category;
	
	@SerializedName("subcategory")
	@Column(name = COLUMN_SUBCATEGORY)
	public int subcategory;
	
	@SerializedName("label")
	@Column(name = COLUMN_LABEL)
	public String label;
	
	@SerializedName("theme")
	@Column(name = COLUMN_THEME)
	public int theme;
	
	@SerializedName("style")
	@Column(name = COLUMN_STYLE)
	public String style;
	
	/**
	 * 最近更新时间
	 */
	@SerializedName("mt")
	@Column(name = COLUMN_TIME)
	public int modifytime;
	
	/**
	 * 数据包，包括元素的初始位置，缩放大小等
	 */
	@SerializedName("data")
	@Column(name = COLUMN_DATA)
	public String data;
	
	/**
	 * Style ids read by parseStyle(). The list is empty when style is not a JSON array.
	 */
	private List<Integer> mStyles;
	
	/**
	 * The key is a match id from a data entry's match array, and the value is that entry's group.
	 * An entry that lists several match ids stores one shared group object, so a change to an
	 * element made through one match id is seen through the others.
	 */
	private SparseArray<ItemMatchElement> mElements;
	
	@Override
	public int getSId() {
		return id;
	}
	
	/**
	 * 检测是不是某一类
	 * 
	 * @param style:
	 *
	 * @return
	 */
	public boolean isStyle(int style) {
		if (mStyles != null && mStyles.size() > 0) {
			for (int i = 0; i < mStyles.size(); i++) {
				// The stored Integer is unboxed against the int argument, so values are compared
				// rather than references.
				if (mStyles.get(i) == style) {
					return true;
				}
			}
		}
		
		// Also false before parse() has filled mStyles.
		return false;
	}
	
	/**
	 * 根据matchId和缩放比例取得相应的Bitmap
	 * 
	 * @param matchId:
	 * @param zoom: 缩放比例
	 *
	 * @return
	 */
	public Bitmap getBitmap(int matchId, float zoom) {
		// Returns null for an unknown match id or for a non-positive stored size, so callers must
		// handle a missing bitmap.
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			return null;
		}
		
		int width = matchElement.w;
		int height = matchElement.h;
		if (width <= 0 || height <= 0) {
			return null;
		}
		
		// The canvas is scaled only for a positive zoom other than 1. For example, a 100x60 group
		// at zoom 0.5 gives a 50x30 bitmap, and a side that rounds to 0 is clamped to 1 so the
		// bitmap can still be created. A zero or negative zoom keeps the stored size but is still
		// passed to each element's draw.
		if (!Util.isFloatEqual(zoom, 1.0f) && zoom > 0) {
			width = Math.round(width * zoom);
			height = Math.round(height * zoom);
			width = width <= 0 ? 1 : width;
			height = height <= 0 ? 1 : height;
		}
		
		Bitmap tmp = BitmapUtil.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The helper's result may be null or recycled, and both cases fall through to return null.
		if (tmp != null && !tmp.isRecycled()) {
			Canvas cv = new Canvas();
			cv.setBitmap(tmp);
			SparseArray<Element> elements = matchElement.elements;
			// The SparseArray iterates in ascending index order, so higher indexes paint over
			// lower ones.
			for (int i = 0; i < elements.size(); i++) {
				Element element = elements.valueAt(i);
				if (element.subtype == Element.ELEMENT_SUBTYPE_DEMOTICON) {
					// de专用元素不画
					continue;
				}
				
				// adjust() runs before every draw. A failed draw is only logged, and the remaining
				// elements are still drawn.
				element.adjust();
				if (!element.draw(cv, zoom)) {
					TSLog.e("draw element failed, element index:" + element.index);
				}
			}
			Paint drawPaint = new Paint();
			drawPaint.setColor(Color.RED);
			drawPaint.setStyle(Paint.Style.STROKE);
			drawPaint.setStrokeWidth(2F);
			
			return tmp;
		}
		
		return null;
	}
	
	/**
	 * Returns only the group's elements that report an action, or null for an unknown match id.
	 */
	public List<Element> getActionElement(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			TSLog.e("matchElement is null");
			return null;
		}
		
		List<Element> result = new ArrayList<Element>();
		SparseArray<Element> elements = matchElement.elements;
		for (int i = 0; i < elements.size(); i++) {
			if (elements.valueAt(i).hasAction()) {
				result.add(elements.valueAt(i));
			}
		}
		
		Collections.sort(result, new Comparator<Element>() {
			@Override
			public int compare(Element lhs, Element rhs) {
				// The result is the weight difference plus the index difference, where weight is
				// SubtypeWeight of the subtype times type + 1. For example, lhs with weight 2 and
				// index 3 against rhs with weight 4 and index 1 gives (4-2)+(3-1)=4, so rhs sorts
				// first.
				return (Element.SubtypeWeight[rhs.subtype] * (rhs.type + 1)
						- Element.SubtypeWeight[lhs.subtype] * (lhs.type + 1))
						+ lhs.index - rhs.index;
			}
		});
		
		return result;
	}
	
	/**
	 * Returns every element of the group in ascending index order, or null for an unknown match
	 * id.
	 */
	public List<Element> getAllElement(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			TSLog.e("matchElement is null");
			return null;
		}
		
		List<Element> result = new ArrayList<Element>();
		SparseArray<Element> elements = matchElement.elements;
		for (int i = 0; i < elements.size(); i++) {
			result.add(elements.valueAt(i));
		}
		
		return result;
	}
	
	/**
	 * Keeps only cloud-subtype elements and returns them by ascending index. Returns null for an
	 * unknown match id.
	 */
	public List<Element> getCloudElement(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			TSLog.e("matchElement is null");
			return null;
		}
		
		List<Element> result = new ArrayList<Element>();
		SparseArray<Element> elements = matchElement.elements;
		for (int i = 0; i < elements.size(); i++) {
			if (elements.valueAt(i).subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
				result.add(elements.valueAt(i));
			}
		}
		
		Collections.sort(result, new Comparator<Element>() {
			@Override
			public int compare(Element lhs, Element rhs) {
				return lhs.index - rhs.index;
			}
		});
		
		return result;
	}
	
	/**
	 * 获取De元素，subtype 19
	 * 
	 * @return
	 */
	public List<Element> getDEmotionElement() {
		// Always reads match id 1, whichever match is on screen.
		ItemMatchElement matchElement = mElements.get(1);
		if (matchElement == null) {
			TSLog.e("matchElement is null");
			return null;
		}
		
		List<Element> result = new ArrayList<Element>();
		SparseArray<Element> elements = matchElement.elements;
		for (int i = 0; i < elements.size(); i++) {
			if (elements.valueAt(i).subtype == Element.ELEMENT_SUBTYPE_DEMOTICON) {
				result.add(elements.valueAt(i));
			}
		}
		
		Collections.sort(result, new Comparator<Element>() {
			@Override
			public int compare(Element lhs, Element rhs) {
				return lhs.index - rhs.index;
			}
		});
		
		return result;
	}
	
	/**
	 * 设置遮罩闪卡中的遮罩控制
	 * 
	 * @param data
	 */
	public void setDEmotionMask(boolean data) {
		// Does nothing when match id 1 has no mask element.
		Element e = getDEmotionMaskElement();
		if (e != null) {
			e.setData(data, true);
		}
	}
	
	/**
	 * 获取DE闪卡中遮罩控制元素，subtype 20
	 * 
	 * @return
	 */
	public Element getDEmotionMaskElement() {
		ItemMatchElement matchElement = mElements.get(1);
		if (matchElement == null) {
			TSLog.e("matchElement is null");
			return null;
		}
		
		SparseArray<Element> elements = matchElement.elements;
		for (int i = 0; i < elements.size(); i++) {
			// Returns the first mask element in index order, and any later one is ignored.
			if (elements.valueAt(i).subtype == Element.ELEMENT_SUBTYPE_DEMOTIONMASK) {
				return elements.valueAt(i);
			}
		}
		
		return null;
	}
	
	/**
	 * Uses the same filter as getActionElement but stops at the first hit, and returns false
	 * rather than null for an unknown match id.
	 */
	public boolean isActionable(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		
		if (matchElement != null) {
			SparseArray<Element> elements = matchElement.elements;
			for (int i = 0; i < elements.size(); i++) {
				if (elements.valueAt(i).hasAction()) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 判断该matchId下是否包含云端元素，subtype 14
	 * 
	 * @param matchId
	 * @return
	 */
	public boolean isCloud(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement != null) {
			SparseArray<Element> elements = matchElement.elements;
			for (int i = 0; i < elements.size(); i++) {
				if (elements.valueAt(i).subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 判断得分元素是否在matchId中存在 Smile元素，subtype 17
	 * 
	 * @param matchId
	 * @return
	 */
	public boolean isSmileItem(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement != null) {
			SparseArray<Element> elements = matchElement.elements;
			for (int i = 0; i < elements.size(); i++) {
				if (elements.valueAt(i).subtype == Element.ELEMENT_SUBTYPE_SMILE) {
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * 设置得分元素参数score, 顺带修改边框和叉记
	 * 
	 * @param matchId
	 * @param score
	 */
	public void setSmileData(int matchId, int score) {
		
		// The same score is passed to smile, pointer and tips elements alike. Unknown match ids
		// are ignored.
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement != null) {
			SparseArray<Element> elements = matchElement.elements;
			for (int i = 0; i < elements.size(); i++) {
				Element e = elements.valueAt(i);
				if (e.subtype == Element.ELEMENT_SUBTYPE_SMILE || e.subtype == Element.ELEMENT_SUBTYPE_POINTER || e.subtype == Element.ELEMENT_SUBTYPE_TIPS) {
					e.setData(score, false);
				}
			}
		}
	}
	
	public int getWidth(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		// Both size getters return the unscaled stored size, or 0 for an unknown match id.
		return matchElement == null ? 0 : matchElement.w;
	}
	
	public int getHeight(int matchId) {
		ItemMatchElement matchElement = mElements.get(matchId);
		return matchElement == null ? 0 : matchElement.h;
	}
	
	@Override
	public void parse() {
		// Each parse step builds a new collection, so calling parse() again discards earlier
		// elements along with the listeners wired onto them.
		parseStyle();
		parseData();
	}
	
	private void parseData() {
		mElements = new SparseArray<ItemMatchElement>();
		
		JsonParser parser = new JsonParser();
		// data must be valid JSON, because Gson's parser throws on malformed text. Anything other
		// than a top-level array leaves mElements empty.
		JsonElement ele = parser.parse(data);
		
		if (ele.isJsonArray()) {
			// 解析anim，对于每一个索引，其可能是一个Item下一个Index对应多个match
			JsonArray anim = ele.getAsJsonArray();
			for (int i = 0; i < anim.size(); i++) {
				ItemMatchElement matchElement = new ItemMatchElement();
				SparseArray<Element> elements = new SparseArray<Element>();
				JsonObject mode = anim.get(i).getAsJsonObject();
				// Each entry needs elements, w, h and match keys. For a missing key JsonObject.get
				// returns null and the chained call throws.
				JsonArray eles = mode.get("elements").getAsJsonArray();
				for (int j = 0; j < eles.size(); j++) {
					// Elements the factory cannot build are skipped. Two elements with the same
					// index keep only the later one.
					Element element = ElementFactory.createElement(eles.get(j));
					if (element != null) {
						elements.put(element.index, element);
					}
				}
				matchElement.elements = elements;
				matchElement.w = mode.get("w").getAsInt();
				matchElement.h = mode.get("h").getAsInt();
				
				// Wiring runs only after all of the entry's elements are stored, so related can
				// point forward as well as back. For example, se at index 2 with related 5 makes
				// an action on element 5 call se.doAction with the same data.
				for (int j = 0; j < matchElement.elements.size(); j++) {
					final Element se = matchElement.elements.valueAt(j);
					if (se.related >= 0) {
						Element de = matchElement.elements.get(se.related);
						if (de != null) {
							de.addActionListener(new Action() {
								public void doAction(int data) {
									se.doAction(data);
								}
							});
						}
					}
				}
				
				// A match id that also appears in an earlier entry is overwritten by this later
				// entry's group.
				JsonArray matches = mode.get("match").getAsJsonArray();
				for (int k = 0; k < matches.size(); k++) {
					mElements.put(matches.get(k).getAsInt(), matchElement);
				}
			}
			
			TSLog.v("elem is parsed.");
		}
	}
	
	/**
	 * Output holder filled by the hit-test methods. Once the match id is found, itemId is set to
	 * this item's id and elementIndex stays -1 unless a hot area is hit.
	 */
	public static final class HotItem {
		public int itemId;
		
		public int x;
		
		public int y;
		
		public int elementIndex;
	}
	
	/**
	 * 判断某个点(x,y)是否已经命中Item的热点区域(可操作元素)
	 * 
	 * @param x
	 *            X轴坐标(相对于贴纸view左上角的坐标)
	 * @param y
	 *            Y轴坐标(相对于贴纸view左上角的坐标)
	 * @param matchId
	 *            当前的flip值
	 * @return
	 */
	public boolean checkItemHotArea(int x, int y, int matchId, HotItem output) {
		// The return value says whether the group has any action element, not whether one was hit,
		// so callers read output.elementIndex for the hit. output is left untouched when the match
		// id is unknown.
		boolean hasAction = false;
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			return hasAction;
		}
		
		SparseArray<Element> elements = matchElement.elements;
		output.itemId = id;
		output.elementIndex = -1;
		// Scans from the highest index down, so the element drawn last, on top, wins where hot
		// areas overlap.
		for (int i = elements.size() - 1; i >= 0; i--) {
			Element e = elements.valueAt(i);
			if (e.hasAction()) {
				// 热点区域判断需要从(元素结束-->元素开始)
				hasAction = true;
				if (e.checkHotArea(x, y)) {
					output.elementIndex = e.index;
					return hasAction;
				}
			}
		}
		
		return hasAction;
	}
	
	/**
	 * 检测Item上是否有云端元素被点击
	 * 
	 * @param x
	 * @param y
	 * @param matchId
	 * @param output
	 * @return
	 */
	public boolean checkCloudItemArea(int x, int y, int matchId, HotItem output) {
		// Same scan as checkItemHotArea, limited to cloud elements that have an action.
		boolean hasAction = false;
		ItemMatchElement matchElement = mElements.get(matchId);
		if (matchElement == null) {
			return hasAction;
		}
		
		SparseArray<Element> elements = matchElement.elements;
		output.itemId = id;
		output.elementIndex = -1;
		for (int i = elements.size() - 1; i >= 0; i--) {
			Element e = elements.valueAt(i);
			if (e.hasAction() && e.subtype == Element.ELEMENT_SUBTYPE_CLOUD) {
				// 热点区域判断需要从(元素结束-->元素开始)
				hasAction = true;
				if (e.checkHotArea(x, y)) {
					output.elementIndex = e.index;
					return hasAction;
				}
			}
		}
		
		return hasAction;
	}
	
	private void parseStyle() {
		// A style that is not a JSON array leaves mStyles empty. Each array entry must be numeric
		// for getAsInt.
		mStyles = new ArrayList<Integer>();
		JsonParser parser = new JsonParser();
		JsonElement ele = parser.parse(style);
		if (ele.isJsonArray()) {
			JsonArray styles = ele.getAsJsonArray();
			for (int i = 0; i < styles.size(); i++) {
				mStyles.add(styles.get(i).getAsInt());
			}
		}
	}
	
	@Override
	public Item clone() {
		Item clone = null;
		
		try {
			// The shallow copy from super.clone() still points at this item's mElements and
			// mStyles. mElements is replaced below, while mStyles stays shared with this item.
			clone = (Item) super.clone();
			clone.id = this.id;
			clone.name = this.name;
			clone.thumb = this.thumb;
			clone.category = this.category;
			clone.subcategory = this.subcategory;
			clone.label = this.label;
			clone.style = this.style;
			clone.modifytime = this.modifytime;
			clone.data = this.data;
			
			// Each key's group is cloned on its own, so match ids that share one group in this
			// item get separate groups in the copy.
			clone.mElements = new SparseArray<Item.ItemMatchElement>();
			for (int i = 0; i < this.mElements.size(); i++) {
				ItemMatchElement copy = this.mElements.valueAt(i).clone();
				clone.mElements.put(this.mElements.keyAt(i), copy);
				
				// Clears the copied elements' action listeners and then rewires them among the
				// copies the same way parseData does, so forwarded actions reach the copied
				// elements.
				for (int j = 0; j < copy.elements.size(); j++) {
					copy.elements.valueAt(j).removeAllAction();
				}
				
				for (int j = 0; j < copy.elements.size(); j++) {
					final Element se = copy.elements.valueAt(j);
					if (se.related >= 0) {
						Element de = copy.elements.get(se.related);
						if (de != null) {
							de.addActionListener(new Action() {
								public void doAction(int data) {
									se.doAction(data);
								}
							});
						}
					}
				}
			}
		} catch (CloneNotSupportedException e) {
			
		}
		
		// Null if super.clone() throws.
		return clone;
	}
	
	/**
	 * A layout used by one or more match ids: canvas width w, height h, and elements keyed by
	 * their index.
	 */
	private static final class ItemMatchElement implements Cloneable {
		int w;
		
		int h;
		
		SparseArray<Element> elements;
		
		@Override
		public ItemMatchElement clone() {
			TSLog.e("itemMatchELement clone");
			ItemMatchElement clone = null;
			try {
				clone = (ItemMatchElement) super.clone();
				clone.w = this.w;
				clone.h = this.h;
				
				clone.elements = new SparseArray<Element>();
				for (int i = 0; i < this.elements.size(); i++) {
					// Elements are cloned one by one and keep their index keys.
					clone.elements.put(this.elements.keyAt(i), this.elements.valueAt(i).clone());
				}
			} catch (CloneNotSupportedException e) {
				
			}
			return clone;
		}
	}
	
	@Override
	public List<String> getDownloadRsc(){
		List<String> urls = new LinkedList<String>();
		// Visits every map entry, so a group shared by several match ids adds its URLs once per
		// id, and the list can hold duplicates.
		for(int i=0;i<mElements.size();++i){
			ItemMatchElement itemMatchElement = mElements.valueAt(i);
			if (itemMatchElement != null){
				if (itemMatchElement.elements != null){
					for(int j=0;j<itemMatchElement.elements.size();++j){
						Element curElem = itemMatchElement.elements.valueAt(j);
						if (curElem != null){
							List<String> l = curElem.getUrlList();
							if (l != null){
								urls.addAll(l);
							}
						}
					}
				}
			}
		}
		TSLog.v("mElements.size:"+mElements.size() + ",id:"+this.id);
		return urls;
	}

	@Override
	public boolean isDownloaded() {
		// True when no URL needs downloading, including when the item has no resources at all. The
		// loop stops at the first URL that does need downloading.
		boolean downloaded = true;
		List<String> downloadUrlList = getDownloadRsc();
		if (downloadUrlList != null){
			for (String downloadUrl : downloadUrlList){
				ResourceDownloadable download = new ResourceDownloadable(downloadUrl);
				if (download.needDownload()){
					downloaded = false;
					break;
				}
			}
		}
		return downloaded;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("id:" + String.valueOf(id));
		sb.append(",");
		sb.append("name:" + "\"" + name + "\"");
		sb.append(",");
		sb.append("thumb:" + "\"" + thumb + "\"");
		sb.append(",");
		sb.append(" category:" + category);
		sb.append(",");
		sb.append(" subcategory:" + subcategory);
		sb.append(",");
		sb.append("stype:" + style);
		sb.append(",");
		sb.append("mt:" + modifytime);
		sb.append(",");
		sb.append("data:" + data);
		sb.append("}");
		sb.append(";");
		
		return sb.toString();
	}
}
