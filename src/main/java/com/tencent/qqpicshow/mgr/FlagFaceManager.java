/*
 * Keeps the flag-face styles and items in the local database and in memory, and merges server
 * updates into both. getInstance builds the single instance and fills the cache through
 * readResourceFromDbToCache before publishing it. processUpdateData parses a server reply and,
 * when it carries any of "delete", "style" or "item", hands it to a background thread. There
 * saveServerData writes the reply to a temporary file, renames it to the index file, then reads it
 * back through updateDataFromStream into updateDataToDb, which upserts items, then styles, then
 * applies deletions. After a successful save the server's version number is stored.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;
import android.util.Pair;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.model.FlagFaceItem;
import com.tencent.qqpicshow.model.FlagFaceStyle;
import com.tencent.qqpicshow.model.ResourceList;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 国旗脸资源管理类
 */
public class FlagFaceManager extends BaseResourceManager {

	/**
	 * Volatile so the double-checked lock in getInstance publishes a fully initialised instance to
	 * other threads.
	 */
	private static volatile FlagFaceManager _instance = null;

	/**
	 * Replaced as a whole by readResourceFromDbToCache and null until the cache is first read,
	 * which is why every item getter checks for null.
	 */
	protected ResourceList<FlagFaceItem> mItems;

	/**
	 * getStyles hands out this list itself, not a copy, so callers see the same list the cache
	 * holds.
	 */
	protected List<FlagFaceStyle> mStyles;
	
	public static FlagFaceManager getInstance(){
		if(_instance == null){
			synchronized (FlagFaceManager.class) {
				if(_instance == null){
					FlagFaceManager mgr = new FlagFaceManager();
					mgr.initDataToCache();
					// The cache is filled before the instance is published, so any caller that
					// gets a non-null instance also sees loaded data.
					isInitDataDone = true;
					_instance = mgr;
				}
			}
		}		
		return _instance;
	}
	
	protected FlagFaceManager(){
		
	}
	
	public List<FlagFaceItem> getItems(){
		return mItems == null ? null : mItems.getList();
	}
	
	public List<FlagFaceStyle> getStyles(){
		return mStyles;
	}
	
	public FlagFaceItem getItemById(int id){
		return mItems == null ? null : mItems.get(id);
	}

	/**
	 * Filters the cached items by style with a linear scan, keeping the cache's order. Returns
	 * null only when the cache was never loaded; a style with no items gives an empty list.
	 */
	public List<FlagFaceItem> getItemsByStyle(int styleId){
		
		List<FlagFaceItem> list;
		
		if(this.mItems == null){
			list = null;
		}
		else{
			list = new LinkedList<FlagFaceItem>();
			
			List<FlagFaceItem> allItems = this.mItems.getList();
			final int count = allItems == null ? 0 : allItems.size();
			
			for(int j = 0; j < count; j++){
				if(allItems.get(j).style == styleId){
					list.add(allItems.get(j));			
				}
			}
		}		
		return list;
	}
	
	@Override
	protected void readResourceFromDbToCache() {

		// Styles are read first; getItemsListByStyle later groups items in this list's order.
		mStyles = new Select()
				.from(FlagFaceStyle.class)
				.orderBy("seq", false)
				.execute();

		// Items come back newest modification time first, ties broken by the higher sid, and are
		// wrapped so getItemById can look them up by id.
		List<FlagFaceItem> allItems = new Select().from(FlagFaceItem.class)
				.orderBy("mt desc, sid desc")
				.execute();
		this.mItems = new ResourceList<FlagFaceItem>(allItems);
	}

	@Override
	protected String getResourceFile() {
		
		return "flagface.js";
	}

	@Override
	protected String getIdentity() {
		
		return "flagface";
	}

	@Override
	protected int getDefaultLocalVersion() {
		
		return FLAGFACE_VERSION_CODE_DEFAULT;
	}

	@Override
	protected boolean updateDataFromStream(InputStream is) {
		// Returns true only when the stream holds JSON that parsed and updateDataToDb stored
		// without throwing. An empty stream is logged and gives false.
		boolean result = false;
		if(is != null){
			String json = StringUtil.getFromStream(is);
			if(TextUtils.isEmpty(json)){
				TSLog.e(getIdentity() + " : func updateDataFromStream, json is null");
			}
			else{
				try {
					JsonParser parser = new JsonParser();
					JsonElement element = parser.parse(json);
					JsonObject obj = element.getAsJsonObject();
					JSONAccessor jac = new JSONAccessor(obj);
					TempData tm = new TempData();
					tm.deletes = jac.optJSONObject("delete");
					tm.styles = jac.optJSONArray("style");
					tm.items = jac.optJSONArray("item");
					result = updateDataToDb(tm);
				} catch (Exception e) {
					e.printStackTrace();
					TSLog.d(getIdentity() + " : parse json error");
				}
			}
		}
		return result;
	}

	/**
	 * Returns false in every path; the actual save runs on a new thread so the caller does not
	 * wait on file and database work. A null or empty string does nothing, while text that is not
	 * a JSON object makes the Gson parse or getAsJsonObject call throw out of this method.
	 */
	@Override
	protected boolean processUpdateData(final String jsonString) {
		
		if(jsonString == null || jsonString.length() <= 0){				
		}
		else{
			JsonParser parser = new JsonParser();
			JsonElement element = parser.parse(jsonString);
			JsonObject obj = element.getAsJsonObject();
			JSONAccessor jac = new JSONAccessor(obj);
			final TempData mTempData = new TempData();
			mTempData.deletes = jac.optJSONObject("delete");
			mTempData.styles = jac.optJSONArray("style");
			mTempData.items = jac.optJSONArray("item");
			// A reply with none of the three sections means the local data is already current, so
			// nothing is written and the stored version is left alone.
			if(mTempData.deletes == null && mTempData.styles == null
					&& mTempData.items == null){
				TSLog.d("It is the latest data.");
			} else {
				Thread mThread = new Thread(new Runnable() {
					
					@Override
					public void run() {
						boolean success = saveServerData(mTempData);
						if(!success){
							reportEventGetRscIndexSaveFailed();
						}
						try {
							// The version is saved only after a successful save. A missing
							// "version" key throws and a negative value is skipped, so the local
							// version stays as it was.
							int ver = new JSONObject(jsonString).getInt("version");
							TSLog.d("ver:" + ver);
							if(success && ver >= 0){
								saveLocalVersion(ver);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				mThread.start();

			}
		}
		return false;
	}

	@Override
	protected String getResUpdateBroadCastName() {
		
		return "intent_flagface_res_update";
	}

	@Override
	protected void expireDownloadables() {

		ResourceDownloader.getInstance().expireAllDEmojiDownloadAbles();
	}

	/**
	 * Each server entry needs an "id"; every other key is copied only when present, so absent
	 * fields keep FlagFaceItem's defaults. An entry matches a stored row only when both id and
	 * style agree, and a match is rewritten only when its mt is newer: stored mt 90 with incoming
	 * 100 is saved, incoming 90 is skipped. Unmatched entries are inserted.
	 */
	private void updateItemsToDb(TempData data) throws Exception {

		if (data != null && data.items != null) {

			List<FlagFaceItem> dbItems = new Select().from(
					FlagFaceItem.class).execute();

			final FlagFaceItem[] items = new FlagFaceItem[data.items.size()];
			for (int i = 0; i < items.length; i++) {
				JsonObject json = data.items.get(i).getAsJsonObject();
				FlagFaceItem item = new FlagFaceItem();
				item.id = json.get("id").getAsInt();
				
				if(json.has("name"))
					item.name = json.get("name").getAsString();
				
				if(json.has("style"))
					item.style = json.get("style").getAsInt();
				
				if(json.has("label"))
					item.label = json.get("label").getAsString();
				
				if(json.has("thumb"))
					item.thumb = json.get("thumb").getAsString();
				
				if(json.has("mt"))
					item.modifytime = json.get("mt").getAsInt();
			
				if(json.has("url"))
					item.url = json.get("url").getAsString();
			
				if(json.has("effect"))
					item.effect = json.get("effect").getAsInt();
			
				if(json.has("arcX"))
					item.arcX = json.get("arcX").getAsInt();
			
				if(json.has("arcY"))
					item.arcY = json.get("arcY").getAsInt();				
				
				if(json.has("locType"))
					item.locType = json.get("locType").getAsInt();				
			
				if(json.has("leftEyeX"))
					item.leftEyeX = json.get("leftEyeX").getAsInt();				
			
				if(json.has("leftEyeY"))
					item.leftEyeY = json.get("leftEyeY").getAsInt();				
			
				if(json.has("rightEyeX"))
					item.rightEyeX = json.get("rightEyeX").getAsInt();				
			
				if(json.has("rightEyeY"))
					item.rightEyeY = json.get("rightEyeY").getAsInt();				
				items[i] = item;
			}

			if (!Checker.isEmpty(items)) {

				for (int i = 0; i < items.length; i++) {

					final int idx = i;
					FlagFaceItem dbItem = ArrayUtil.findFirst(dbItems,
							new ArrayUtil.EqualeOP<FlagFaceItem>() {

								@Override
								public boolean test(FlagFaceItem src, int index) {

									return (src.id == items[idx].id && src.style == items[idx].style);
								}
							});

					if (dbItem != null) {
						if(items[idx].modifytime > dbItem.modifytime){
							TSLog.v(getIdentity() + " : yeah, it's a new item data!" + items[idx].name);
							// Reusing the stored row's database id makes save overwrite that row
							// instead of inserting a second one.
							items[idx].setId(dbItem.getId());
							items[idx].save();
						}
					}
					else {
						items[idx].save();
						// Adding the new row to the lookup list means a repeat of the same id and
						// style later in the same array is treated as an update and saved only if
						// its mt is higher.
						dbItems.add(items[idx]);
						TSLog.v(getIdentity() + " : there is no such item in db." + items[idx].name);
					}
				}
			}
		}
	}
	
	/**
	 * Styles are matched by id alone. A stored style is rewritten when seq, name, label or icon
	 * differs; TextUtils.equals treats two nulls as equal, so a field missing on both sides causes
	 * no write.
	 */
	private void updateStylesToDb(TempData data) throws Exception {

		if (data != null && data.styles != null) {

			List<FlagFaceStyle> dbStyles = new Select().from(
					FlagFaceStyle.class).execute();

			final FlagFaceStyle[] styles = new FlagFaceStyle[data.styles.size()];
			for (int i = 0; i < styles.length; i++) {
				JsonObject json = data.styles.get(i).getAsJsonObject();
				FlagFaceStyle style = new FlagFaceStyle();
				style.id = json.get("id").getAsInt();
				
				if(json.has("name"))
					style.name = json.get("name").getAsString();
				
				if(json.has("label"))
					style.label = json.get("label").getAsString();
				
				if(json.has("icon"))
					style.icon = json.get("icon").getAsString();
				
				if(json.has("seq"))
					style.seq = json.get("seq").getAsInt();				
				
				styles[i] = style;
			}

			if (!Checker.isEmpty(styles)) {

				for (int i = 0; i < styles.length; i++) {

					final int idx = i;
					FlagFaceStyle dbStyle = ArrayUtil.findFirst(dbStyles,
							new ArrayUtil.EqualeOP<FlagFaceStyle>() {

								@Override
								public boolean test(FlagFaceStyle src, int index) {

									return (src.id == styles[idx].id);
								}
							});

					if (dbStyle != null) {
						if (styles[idx].seq != dbStyle.seq || !TextUtils.equals(styles[idx].name, dbStyle.name) || !TextUtils.equals(styles[idx].label, dbStyle.label) || !TextUtils.equals(styles[idx].icon, dbStyle.icon)) {
							styles[idx].setId(dbStyle.getId());
							styles[idx].save();
						}
					}
					else {
						styles[idx].save();
						dbStyles.add(styles[idx]);
					}
				}
			}
		}
	}
	
	@Override
	protected void getUpdateImpl(){
		int version = getLocalVersion();
		TSLog.d("flagface local version:" + version);
		// Asks the server for changes relative to the stored version; with local version 3 the
		// parameter is "type=14&version=3".
		final String param = "type=14&version=" + version;
		getUpdateImpl("picshow.getface", param);
	}
	
	/**
	 * Synchronized so concurrent saves do not interleave their database writes. Items are upserted
	 * before styles, and the deletion block runs afterwards whether or not the upserts threw.
	 */
	private synchronized boolean updateDataToDb(TempData data) {
		boolean result = false;

		if (data != null) {

			try {
				
				if (data.items != null) {
					updateItemsToDb(data);
				}

				if (data.styles != null) {
					updateStylesToDb(data);
				}				
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
				TSLog.d(getIdentity() + " : update theme db fail:" + e.getMessage());
			}
			
			// delete items and styles.
			if (data.deletes != null) {
				JSONAccessor ja = new JSONAccessor(data.deletes);
				JsonArray itemsDeleted = ja.optJSONArray("item");
				JsonArray stylesDeleted = ja
						.optJSONArray("style");
				TSLog.d(getIdentity() + " : delete suite,item and package");
				if(itemsDeleted != null) {
					deleteItemsFromDb(itemsDeleted);
				}
				if(stylesDeleted != null){
					deleteStylesFromDb(stylesDeleted);
				}
				
				TSLog.d(getIdentity() + " : delete finished.");
			}

			result = true;
		}

		return result;
	}
	
	/**
	 * Reads back the index file that saveServerData just wrote, so the database is loaded from the
	 * same bytes that were persisted; the stream is closed on every path.
	 */
	private boolean updateTempServerIndexDataToDb() {
		boolean result = false;

		File file = getServerUpdateIndexFile();
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			result = updateDataFromStream(is);
		} catch (Exception e) {
			e.printStackTrace();
			TSLog.d("error:" + e.getMessage());
		}
		finally {
			if(is != null){
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true only when the index file was written and then loaded into the database. The
	 * index holds only the three sections, so the "version" key is not in it and is saved
	 * separately by the caller.
	 */
	private boolean saveServerData(final TempData mTempData) {
		boolean bIsUpdate = false;
		if (mTempData != null) {
			TSLog.d("saveServerData, thread id:" + Thread.currentThread().getId());
			final JsonObject index = new JsonObject();
			index.add("item", mTempData.items);
			index.add("style", mTempData.styles);
			
			if(mTempData.deletes != null){
				index.add("delete", mTempData.deletes);
			}
			
			FileOutputStream fout = null;
			bIsUpdate = false;
			
			try {
				File file = getServerUpdateTempFile();
				fout = new FileOutputStream(file);
				byte[] outputByte = index.toString().getBytes(Charset.defaultCharset());
				fout.write(outputByte);
				// Writing to a temporary file and renaming afterwards means a write that throws
				// never reaches the rename, leaving the previous index file in place.
				file.renameTo(getServerUpdateIndexFile());
				bIsUpdate = true;
			} catch (Exception e) {
				e.printStackTrace();
				TSLog.d("write file error:" + e.getMessage());
			} finally {
				if(fout != null){
					try {
						fout.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// The last-update time is recorded whether or not the write succeeded.
			PreferenceUtil.putLong(getIdentity() + "_last_update_time", System.currentTimeMillis());
			
			if(bIsUpdate){
				bIsUpdate = updateTempServerIndexDataToDb();
				// The flag and broadcast are sent once the file is written, even when loading it
				// into the database returned false.
				PreferenceUtil.putBoolean(getIdentity() + "_db_have_update_need2cache", true);
				sendResUpdateBroadCast();
			}
			
		}
		return bIsUpdate;
	}
	
	/**
	 * Deletes every item whose sid is among the listed ids in a single query; for ids 3 and 7 the
	 * clause is "sid in (3,7)". Nothing is deleted when getIdFromJsonArray returns null.
	 */
	private void deleteItemsFromDb(JsonArray itemsDeleted) {
		if (itemsDeleted != null) {
			Integer[] ids =  getIdFromJsonArray(itemsDeleted);
			
			if(ids != null){
				String idString = ArrayUtil.join(ids, ",");
				String whereValue = "sid in ("+idString+")";
				TSLog.d("whereValue:"+whereValue);
				new Delete().from(FlagFaceItem.class).where(whereValue).execute();				
			}
		}
	}
	
	/**
	 * Same single-query deletion as for items, applied to the style table.
	 */
	private void deleteStylesFromDb(JsonArray stylesDeleted) {
		if (stylesDeleted != null) {
			Integer[] ids =  getIdFromJsonArray(stylesDeleted);

			if(ids != null){
				String idString = ArrayUtil.join(ids, ",");
				String whereValue = "sid in ("+idString+")";
				TSLog.d("whereValue:"+whereValue);
				new Delete().from(FlagFaceStyle.class).where(whereValue).execute();				
			}
		}
	}
	
	/**
	 * Builds one pair per style in mStyles order and files each cached item under the first style
	 * whose id equals the item's style. Items whose style is absent are left out, styles without
	 * items keep an empty list, and the result is null when either cache is missing or empty.
	 */
	public List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> getItemsListByStyle(){
		List<Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>> result = null;

		if(mStyles != null && mStyles.size() > 0
				&& mItems != null && mItems.size() > 0){

			List<FlagFaceItem> items = mItems.getList();
			if(items != null){
				result = new ArrayList<Pair<FlagFaceStyle,ArrayList<FlagFaceItem>>>();
				
				for (int i = 0; i < mStyles.size(); i++) {

					Pair<FlagFaceStyle, ArrayList<FlagFaceItem>> pair = new Pair<FlagFaceStyle, ArrayList<FlagFaceItem>>(mStyles.get(i), new ArrayList<FlagFaceItem>());
					result.add(pair);
				}

				Pair<FlagFaceStyle, ArrayList<FlagFaceItem>> pair = null;
				int i, j;
				FlagFaceItem fi;
				for(i = 0; i < items.size(); i++){
					
					fi = items.get(i);
					for(j = 0; j < result.size(); j++){
						pair = result.get(j);
						if(pair.first.id == fi.style){
							break;
						}
					}
					
					// j equals result.size() only when the inner loop found no match; pair then
					// still holds the last style, so this check keeps the item from being filed
					// there.
					if(j < result.size()){
						pair.second.add(fi);
					}
				}
			}
		}

		return result;
	}

	@Override
	protected String getStatSuccessKey() {
		
		return "stat_get_flagface_rscindex_succeed";
	}

	@Override
	protected String getStatGetFailKey() {
		
		return "stat_get_flagface_rscindex_fail";
	}

	@Override
	protected String getStatSaveFailKey() {
		
		return "stat_get_flagface_rscindex_savefail";
	}

	/**
	 * Holds the three sections of one server reply; any of them may be null when the reply leaves
	 * it out.
	 */
	private static class TempData{

		public JsonArray items;
		public JsonArray styles;
		public JsonObject deletes;
	}
}
