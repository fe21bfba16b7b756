/*
 * Describes one package of decorations ("套餐") that is stored in a database table and read from
 * JSON, and draws its frame and items into one 600x800 bitmap. After the JSON or database fields
 * are filled, parse() must run: it turns the style and items JSON text into mStyles and itemList,
 * which every item method reads. Item positions are stored centred in a frame running from
 * (-300,-400) to (300,400). mapItemRect shifts them into bitmap pixels, and both drawing and the
 * hit tests use those pixels.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.valtetor.filter.BaseFilterTool;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.model.element.CloudTextElement;
import com.tencent.qqpicshow.model.element.Element;
import com.tencent.qqpicshow.util.BitmapUtil;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 套餐
 */
@Table(name="Package")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class Pack extends ResourceModel {

	public @Column(name = "sid")
	@SerializedName("id")
	int id;
	public @Column(name = "name")
	@SerializedName("name")
	String name;
	public @Column(name = "thumb")
	@SerializedName("thumb")
	String thumb;
	public @Column(name = "category")
	@SerializedName("category")
	int category;
	public @Column(name = "subcategory")
	@SerializedName("subcategory")
	String subcategory;
	public @Column(name = "label")
	@SerializedName("label")
	String label;
	public @Column(name = "type")
	@SerializedName("type")
	int type;
	public @Column(name = "style")
	@SerializedName("style")
	String style;
	public @Column(name = "frame")
	@SerializedName("frame")
	int frame;
	public @Column(name = "filter")
	@SerializedName("filter")
	int filter;
	public @Column(name = "items")
	@SerializedName("items")
	String items;
	/**
	 * Holds the "mt" value; PackManager sorts packs in a style group by it, newest first.
	 */
	public @Column(name = "mt")
	@SerializedName("mt")
	int modifytime;

	/**
	 * Stays null until parse() finds non-null items text, so every loop below checks for null
	 * first.
	 */
	private List<ItemInPkg> itemList;

	/**
	 * Values for the type field; CHARM and FLAG, like SMILEFACE through hasSmileItem, make
	 * hasFaceDectionItems true.
	 */
	public static final int TYPE_PACK_NORMAL = 0;
	public static final int TYPE_PACK_SMILEFACE = 1;
	public static final int TYPE_PACK_CHARM = 2;
	public static final int TYPE_PACK_FLAG = 3;
	public static final int TYPE_PACK_DYNAMIC = 4;
	public static final int TYPE_PACK_JIGSAW = 5;

	public static final String COLUMN_ID = "sid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SUBCATEGORY = "subcategory";
	public static final String COLUMN_TIME = "mt";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_ITEMS = "items";
	public static final String COLUMN_STYLE = "style";
	public static final String COLUMN_FRAME = "frame";
	public static final String COLUMN_FILTER = "filter";
	public static final String COLUMN_LABEL = "label";

	public List<ItemInPkg> getAllItem() {
		return itemList;
	}

	public Bitmap getIcon(float screenRatio) {
		return BitmapUtil.getBitmapFromLocalWithUrl(this.thumb, screenRatio, true);

	}

	/**
	 * Returns false when parse() has not run yet, or when the style JSON was missing, was not an
	 * array or was empty.
	 */
	public boolean isStyle(int styleId) {
		if (null != mStyles) {
			if(mStyles.size() > 0){

				for (int i = 0; i < mStyles.size(); ++i) {
					if (mStyles.get(i) == styleId) {
						return true;
					}
				}
				return false;
			}
			else{
				return false;
			}
		} else {
			return false;
		}
	}



	public Frame getFrame(){
		return FrameManager.getInstance().getFrame(frame);
	}

	public BaseFilterTool getFilter(){
		return FilterManager.getInstance().getFilter(filter);
	}

	/**
	 * Created once and then shared; callers get this same instance back, so it must not be
	 * changed.
	 */
	private RectF rectFrame;
	public RectF getSuiteFrame() {
		if(rectFrame == null){
			// Centred on the origin, so the frame is 600 wide and 800 high; item coordinates are
			// relative to its centre.
			rectFrame = new RectF(-300,-400,300,400);
		}
		return rectFrame;
	}

	private boolean bmpFixedFailed;

	public boolean isFixedBmpFailed(){
		return bmpFixedFailed;
	}

	/**
	 * Draws the frame, then each item, into a new 600x800 bitmap. On failure it returns null and
	 * sets bmpFixedFailed, which nothing here clears again. alpha (0-255) is given to actionable
	 * items only.
	 */
	public Bitmap drawFixedBmp(int propType, int alpha, float zoom){
		RectF rect = getSuiteFrame();
		Bitmap bmp;
		// The bitmap size comes from the frame rectangle, so an empty rectangle leaves nothing to
		// draw into.
		if(rect.isEmpty()){
			bmpFixedFailed = true;
			return null;
		}

		bmp  = BitmapUtil.createBitmap((int)rect.width(), (int)rect.height(), Bitmap.Config.ARGB_8888);
		if (bmp == null) {
			bmpFixedFailed = true;
			return null;
		}
		Canvas canvas = new Canvas(bmp);
		Paint paint = new Paint();
		paint.setFilterBitmap(true);

		// With no frame, the items are drawn onto a transparent bitmap; a frame that exists but
		// gives no bitmap makes the whole draw fail.
		Frame f = getFrame();
		if(f != null){
			Bitmap bBmp = f.getBitmapForDisplay(propType);
			if(bBmp == null){
				bmp.recycle();
				bmpFixedFailed = true;
				TSLog.e("draw frame failed, frame id:" + f.getSId());
				return null;
			} else{
				RectF rf = new RectF(0, 0, rect.width(),rect.height());
				canvas.drawBitmap(bBmp, null, rf, paint);
			}
		}

		/**
		 * 画每个元素
		 */
		if(itemList != null){
			// Items are drawn in list order, so later items sit on top; the hit tests below search
			// in reverse to match this.
			for(int i=0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				Bitmap itemBmp = item.getBitmap(propType,zoom);
				RectF rf = mapItemRect(itemInPkg, propType);
				if(itemBmp != null){


					// The Paint is reused for every item, so the alpha has to be set back to 255
					// for non-actionable items.
					if (item.isActionable(propType)) {
						paint.setAlpha(alpha);
					} else {
						paint.setAlpha(255);
					}

					canvas.drawBitmap(itemBmp, null, rf, paint);

					// The item bitmap is recycled straight after drawing, so this method owns it
					// once getBitmap returns.
					if (!itemBmp.isRecycled()) {
						itemBmp.recycle();
					}
				}
				else{
					TSLog.e("draw item failed, item id:" + item.getSId());
				}
			}
		}

		return bmp;
	}

	/**
	 * Builds the item's rectangle centred on its stored position. Example: w=100, h=60 at (0,0)
	 * gives (-50,-30,50,30). Integer halving means w=101 still shifts by 50. The item is looked up
	 * afresh in ItemManager by itemId.
	 */
	private RectF getItemRect(ItemInPkg item, int propType) {
		if (null != item) {
			Item targtItem = ItemManager.getInstance().getItem(item.itemId);
			if (targtItem == null) {
				TSLog.e("err: item is null.");
				return null;
			}
			int w = targtItem.getWidth(propType);
			int h = targtItem.getHeight(propType);
			RectF rt = new RectF(0, 0, w, h);
			rt.offset(item.getX(propType) - w/2, item.getY(propType) - h/2);
			return rt;
		}
		return null;
	}

	public RectF mapItemRect(ItemInPkg item, int propType) {
		RectF rf = getItemRect(item, propType);

		if(rf == null){
			return null;
		}

		RectF rect = getSuiteFrame();
		// Shifts from centre-origin to bitmap pixels; with the fixed frame this adds (300,400), so
		// (-50,-30,50,30) becomes (250,370,350,430).
		rf.offset(-rect.left, -rect.top);

		return rf;
	}

	public boolean checkItemHotArea(int x, int y, int propType, Item.HotItem hotItem){
		if(itemList != null){
			// Searches from last to first, so the item drawn on top wins when items overlap.
			for(int i=itemList.size()-1; i>=0; i--){
				ItemInPkg itemInPkg = itemList.get(i);

				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				RectF rectItem = mapItemRect(itemInPkg, propType);
				if(rectItem == null){
					continue;
				}

				if(rectItem.contains(x, y) == false){
					continue;
				}

				// Converts the touch point to item-local pixels. For example, (300,400) in the
				// rectangle from the previous example gives (50,30).
				int _x = (int) (x-rectItem.left);
				int _y = (int) (y-rectItem.top);

				boolean result = item.checkItemHotArea(_x, _y, propType,hotItem);
				if(result == true){
					// On a hit, hotItem gets the item's centre in package coordinates, not the
					// touch point.
					hotItem.x = itemInPkg.getX(propType);
					hotItem.y = itemInPkg.getY(propType);

					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Same reverse-order search as checkItemHotArea, but it asks the item about its cloud area.
	 */
	public boolean checkCloudItemArea(int x, int y, int propType, Item.HotItem hotItem){
		if(itemList == null || itemList.size()==0)
			return false;

		for(int i=itemList.size()-1; i>=0; i--){
			ItemInPkg itemInPkg = itemList.get(i);

			Item item = itemInPkg.getItem();
			if(item == null){
				continue;
			}

			RectF rectItem = mapItemRect(itemInPkg, propType);
			if(rectItem == null){
				continue;
			}

			if(rectItem.contains(x, y) == false){
				continue;
			}

			int _x = (int) (x-rectItem.left);
			int _y = (int) (y-rectItem.top);

			boolean result = item.checkCloudItemArea(_x, _y, propType,hotItem);
			if(result == true){
				hotItem.x = itemInPkg.getX(propType);
				hotItem.y = itemInPkg.getY(propType);

				return true;
			}
		}
		return false;
	}
	public boolean hasActionableItems(int propType){
		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				if(itemInPkg == null){
					continue;
				}
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				if(item.isActionable(propType)){
					return true;
				}
			}
		}

		return false;
	}
	public boolean hasCloudItems(int propType){
		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				if(itemInPkg == null){
					continue;
				}
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				if(item.isCloud(propType)){
					return true;
				}
			}
		}

		return false;
	}
	/**
	 * Returns null, not an empty list, when no item is a cloud item for this propType.
	 */
	public List<Item> getCloudItems(int propType) {
		List<Item> elements = new ArrayList<Item>();
		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				if(itemInPkg == null){
					continue;
				}
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				if(item.isCloud(propType)){
					elements.add(item);
				}
			}
		}
		if(elements.size()==0)
			elements = null;
		return elements;
	}
	/**
	 * Gives every cloud element of every cloud item the same pattern and content, then the same
	 * bitmap, as two separate setData calls.
	 */
	public void setCloudItem(int propType, Bitmap bmp, String pattern, String content) {
		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				if(itemInPkg == null){
					continue;
				}
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}

				if(item.isCloud(propType)){
					final List<Element> result = item.getCloudElement(propType);
					for (int j = 0; j < result.size(); j++) {
						CloudTextElement.CloudData cloudData = new CloudTextElement.CloudData();
						cloudData.pattern = pattern;
						cloudData.content = content;
						result.get(j).setData(cloudData, false);
						result.get(j).setData(bmp, false);
					}
				}
			}
		}
	}


	/**
	 * -1 means not yet computed. The first call caches 0 or 1 and never recomputes it, even if
	 * type or itemList changes later.
	 */
	private int faceDectionItems = -1;
	private int getFaceDectionItems(int propType) {
		if(faceDectionItems < 0){
			faceDectionItems = 0;
			if (type == Pack.TYPE_PACK_CHARM
					|| type == Pack.TYPE_PACK_FLAG
					|| hasSmileItem()) {
				faceDectionItems++;
			}
		}
		return faceDectionItems;
	}
	public boolean hasFaceDectionItems(int propType){
		return getFaceDectionItems(propType) > 0;
	}
	public void setSmile(int propType, int data){
		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg it = itemList.get(i);
				Item item = it.getItem();
				if(item == null){
					continue;
				}
				if(item.isSmileItem(propType)){
					item.setSmileData(propType, data);
				}
			}
		}
	}
	/**
	 * A SMILEFACE pack counts as having a smile item even if none of its items is one.
	 */
	public boolean hasSmileItem(){
		if(type == TYPE_PACK_SMILEFACE){
			return true;
		}

		if(itemList != null){
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg it = itemList.get(i);
				Item item = it.getItem();
				if(item == null){
					continue;
				}
				if(item.isSmileItem(1)){
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * Only items whose id matches and whose category is CATEGORY_DEMOTICON get the mask; every
	 * other item has it turned off.
	 */
	public void setDEmotionMask(int itemid) {

		if (null != itemList) {
			for(int i = 0; i<itemList.size(); i++){
				ItemInPkg it = itemList.get(i);
				Item item = it.getItem();
				if(item == null){
					continue;
				}

				if (item.id == itemid
						&& item.category == ItemManager.CATEGORY_DEMOTICON) {
					item.setDEmotionMask(true);
				} else {
					item.setDEmotionMask(false);
				}
			}
		}
	}

	/**
	 * Holds one entry per actionable item, in list order; an entry is null when mapItemRect could
	 * not find the item.
	 */
	public List<RectF> getActionableItemsRect(int propType){
		ArrayList<RectF> list = new ArrayList<RectF>();
		if(itemList != null){
			for(int i=0; i<itemList.size(); i++){
				ItemInPkg itemInPkg = itemList.get(i);
				if(itemInPkg == null){
					continue;
				}
				Item item = itemInPkg.getItem();
				if(item == null){
					continue;
				}
				if(item.isActionable(propType)){
					list.add(mapItemRect(itemInPkg, propType));
				}
			}
		}
		return list;
	}

	@Override
	public void parse() {
	    parseStyle();
		parseItem();
	}

	/**
	 * Each array entry must be an object with "pos", "item" and "fixed". Each pos entry gives x,y
	 * and a "match" array of propTypes, and the same x,y is stored for every propType listed. A
	 * missing key makes get return null, and the next call then throws.
	 */
	private void parseItem(){
		if(items != null){
			itemList = new ArrayList<ItemInPkg>();
			JsonParser parser = new JsonParser();
			JsonElement dataElemet = parser.parse(items);

			if (dataElemet.isJsonArray()) {
				JsonArray jA = dataElemet.getAsJsonArray();
				for (int i = 0; i < jA.size(); i++) {
					ItemInPkg item = new ItemInPkg();

					JsonElement t = jA.get(i);
					JsonObject itemObject = t.getAsJsonObject();

					TSLog.v("pack:itemObject:"+t.toString());

					JsonArray posArray = itemObject.get("pos").getAsJsonArray();
					for (int j = 0; j < posArray.size(); j++) {
						JsonObject posObj = posArray.get(j).getAsJsonObject();
						int x = posObj.get("x").getAsInt();
						int y = posObj.get("y").getAsInt();

						JsonObject posObj2 = posArray.get(j).getAsJsonObject();
						JsonArray matchArray = posObj2.get("match")
								.getAsJsonArray();
						for (int k = 0; k < matchArray.size(); k++) {
							int propType = matchArray.get(k).getAsInt();
							item.setCoord(propType, x, y);
						}
					}

					int itemid = itemObject.get("item").getAsInt();
					item.itemId = itemid;
					TSLog.d("itemId:"+itemid);
					int fixed = itemObject.get("fixed").getAsInt();
					// Only the value 1 counts as fixed; any other integer is false.
					item.fixed = fixed == 1;

					itemList.add(item);
				}
			}
		}
	}

	private List<Integer> mStyles;
	private void parseStyle() {
		// Reset first, so mStyles is an empty list rather than null after any parse, even when
		// style is null.
		mStyles = new ArrayList<Integer>();
		if (style == null) {
			return;
		}
		JsonParser parser = new JsonParser();
		JsonElement dataElemet = parser.parse(style);
        TSLog.v("style:"+style);
		if (!dataElemet.isJsonArray()) {
			TSLog.w("not array");
		} else {
			JsonArray jA = dataElemet.getAsJsonArray();
			for (int i = 0; i < jA.size(); ++i) {
					mStyles.add(jA.get(i).getAsInt());
			}
		}
	}

	@Override
	public int getSId() {
		return id;
	}

	@Override
	public List<String> getDownloadRsc() {
		List<String> urls = new LinkedList<String>();

		Frame f = FrameManager.getInstance().getFrame(frame);
		if(f != null){
			List<String> l = f.getDownloadRsc();
			if(l != null){
				urls.addAll(l);
			}
		}

		if(itemList != null){
			for(int i=0; i<itemList.size(); i++){
				ItemInPkg it = itemList.get(i);
				Item item = it.getItem();
				if(item == null){
					continue;
				}

				if(item.category == ItemManager.CATEGORY_DEMOTICON){
					continue;
				}

				List<String> l2 = item.getDownloadRsc();
				if(l2 != null){
					urls.addAll(l2);
				}
			}
		}


		// Goes through a HashSet to drop duplicate URLs, so the order of the returned list is not
		// kept.
		Set<String> set = new HashSet<String>();
		set.addAll(urls);
		return new LinkedList<String>(set);
	}

}
