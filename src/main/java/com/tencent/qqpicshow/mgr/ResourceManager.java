/*
 * Keeps the app's decoration resources (items, frames, packs, styles, subcategories, themes) in a
 * local database and in memory caches, and merges server index updates into them. A server
 * response goes to processUpdateData, which splits it into sections; on a background thread
 * saveServerData writes them to an index file, and updateTempServerIndexDataToDb reads that file
 * back through updateDataFromStream into updateMetaToDb, which applies deletions and then upserts
 * rows. readResourceFromDbToCache reloads the styles and subcategories held here and hands the
 * other lists to their manager singletons. The small overrides supply names, keys and the version
 * that configure the shared base class flow.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.model.DecoItemTheme;
import com.tencent.qqpicshow.model.DecoPackage;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;
import com.tencent.qqpicshow.model.Item;
import com.tencent.qqpicshow.model.ItemManager;
import com.tencent.qqpicshow.model.ItemStyle;
import com.tencent.qqpicshow.model.Pack;
import com.tencent.qqpicshow.model.PackManager;
import com.tencent.qqpicshow.model.SubCategory;
import com.tencent.qqpicshow.model.SuiteManager;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.JsonUtil;
import com.tencent.snslib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager extends BaseResourceManager {
	/**
	 * Double-checked locking: volatile makes the instance assigned inside the lock visible to
	 * threads that read it without taking the lock.
	 */
	private static volatile ResourceManager _instance = null;

	private ResourceManager() {
	}

	public static ResourceManager getInstance() {
		if (null == _instance) {
			synchronized (ResourceManager.class) {
				if (null == _instance) {
					_instance = new ResourceManager();
					// The cache is loaded once, under the class lock, when the singleton is first
					// created. The instance is published before the load, since the load calls
					// back into getInstance on this thread (ItemManager, DecoItemThemeManager).
					_instance.initDataToCache();
					// Set only after the load returns, so the flag marks a filled cache rather
					// than merely a created instance.
					isInitDataDone = true;
				}
			}
		}
		return _instance;
	}

	/**
	 * Cache of every ItemStyle row, assigned only by readResourceFromDbToCache.
	 */
	private List<ItemStyle> mItemStyles;

	/**
	 * Linear search of the cached styles for the first with this server id; the database is not
	 * queried, so rows saved since the last cache load are not seen.
	 */
	public ItemStyle getItemStyle(final int itemStyleId) {
		return ArrayUtil.findFirst(mItemStyles, new ArrayUtil.EqualeOP<ItemStyle>() {

			@Override
			public boolean test(ItemStyle src, int index) {
				return src.id == itemStyleId;
			}

		});
	}

	/**
	 * Packages of the older suite screens (table DecoPackage) holding at least one suite, by id.
	 */
	public List<DecoPackage> getUnEmptyPackageSortById() {
		// One query loads all packages ordered by server id, then SuiteManager is asked once per
		// package for its suites, and packages with none are dropped.
		List<DecoPackage> packages = new Select().from(DecoPackage.class).orderBy(DecoPackage.COLUMN_S_ID).execute();
		return ArrayUtil.filter(packages, new ArrayUtil.EqualeOP<DecoPackage>() {
			@Override
			public boolean test(DecoPackage src) {
				return !Checker.isEmpty(SuiteManager.getInstance().getDecoSuitesByDecoPackage(src.id));
			}
		});
	}

	/**
	 * Reads the database directly instead of a cache, matching on the server id column.
	 */
	public DecoPackage getDecoPackageById(int id) {
		return new Select().from(DecoPackage.class).where(DecoPackage.COLUMN_S_ID + "=?", id).executeSingle();
	}

	/**
	 * Returns an empty string, never null, when the cache is not loaded or no subcategory has this
	 * id; the first match wins.
	 */
	public String getCategoryById(int id) {
		String name = "";
		if (mSubCategories != null) {
			for (SubCategory category : mSubCategories) {
				if (category.id == id) {
					name = category.name;
					break;
				}
			}
		}
		return name;
	}

	/**
	 * Subcategories in the order readResourceFromDbToCache queries them, assigned only there.
	 */
	private List<SubCategory> mSubCategories;

	/**
	 * Returns the cached list itself, so changes made by a caller show up in the cache.
	 */
	public List<SubCategory> getSubCategories() {
		return mSubCategories;
	}

	/**
	 * Keeps only styles with a positive seq and sorts them by seq descending, for example seqs 1,
	 * 5, 3 give 5, 3, 1; styles with seq 0 or below are hidden. An empty result is returned as
	 * null, not as an empty list.
	 */
	public List<ItemStyle> getSuiteShowStyles() {
		List<ItemStyle> result = ArrayUtil.filter(mItemStyles, new ArrayUtil.EqualeOP<ItemStyle>() {

			@Override
			public boolean test(ItemStyle src, int index) {
				return src.seq > 0;
			}

		});

		if (null == result || 0 == result.size()) {
			result = null;
		} else {
			Collections.sort(result, new Comparator<ItemStyle>() {

				@Override
				public int compare(ItemStyle itemStyle, ItemStyle itemStyle1) {
					return itemStyle1.seq - itemStyle.seq;
				}

			});
		}

		return result;
	}

	@Override
	protected void readResourceFromDbToCache() {
		TSLog.d("try to read resource from db to cache");
		mItemStyles = new Select().from(ItemStyle.class).execute();
		TSLog.v("mItemStyles.size:" + mItemStyles.size());

		this.mSubCategories = new Select().from(SubCategory.class).orderBy("sid", true).execute();

		// Themes are ordered by seq, then modify time, both descending, and refreshTheme receives
		// them in that order.
		List<DecoItemTheme> itemThemes = new Select().from(DecoItemTheme.class).orderBy("seq desc, mt desc").execute();
		DecoItemThemeManager.getInstance().refreshTheme(itemThemes);
		TSLog.v("itemTheme.size:" + itemThemes.size());

		List<Item> allItems = new Select().from(Item.class).orderBy("mt", true).execute();
		ItemManager.getInstance().refreshItems(allItems);
		TSLog.v("allItems.size:" + allItems.size());

		List<Frame> allFrames = new Select().from(Frame.class).execute();
		FrameManager.getInstance().refreshFrames(allFrames);
		TSLog.v("allFrames.size:" + allFrames.size());

		// In SQL, type <> 4 is not true for a null type, so the explicit "type is null" keeps
		// packs without a type; only type 4 packs are left out. Newest modify time comes first,
		// then highest server id.
		List<Pack> allPacks = new Select().from(Pack.class).where("type is null or type <>4").orderBy("mt desc, sid desc").execute();
		PackManager.getInstance().refreshPacks(allPacks);
		TSLog.v("allPacks.size:" + allPacks.size());

	}

	/**
	 * Holds the JSON sections of one index. processUpdateData fills itemType and suitPack, which
	 * saveServerData writes back under the item and package keys; updateDataFromStream reads that
	 * file into items and packages instead, so each pair carries the same section at a different
	 * stage. deleteIndex holds the ids to remove per section.
	 */
	private static class TempData {
		public JsonObject deleteIndex;
		public JsonArray frames;
		public JsonArray itemType;
		public JsonArray suitPack;
		public JsonArray style;
		public JsonArray subCategory;
		public JsonArray items;
		public JsonArray packages;
		public JsonArray theme;
	}

	/**
	 * These overrides give the base class this manager's built-in resource file, identity prefix
	 * (also used for the preference keys in saveServerData), default version and statistics keys.
	 */
	@Override
	protected String getResourceFile() {
		return "buildin_pkg.js";
	}

	@Override
	protected String getIdentity() {
		return "resource";
	}

	@Override
	protected int getDefaultLocalVersion() {
		return RESOURCE_VERSION_CODE_DEFAULT;
	}

	@Override
	protected String getStatSuccessKey() {
		return "stat_get_comm_rscindex_succeed";
	}

	@Override
	protected String getStatGetFailKey() {
		return "stat_get_comm_rscindex_fail";
	}

	@Override
	protected String getStatSaveFailKey() {
		return "stat_get_comm_rscindex_savefail";
	}

	@Override
	protected void expireDownloadables() {
		ResourceDownloader.getInstance().expireAllCommDownloadAbles();
	}

	@Override
	protected boolean updateDataFromStream(InputStream is) {

		boolean result = false;

		String json = StringUtil.getFromStream(is);

		if (TextUtils.isEmpty(json)) {
			TSLog.e("func updateDataFromStream, json is null");
		} else {

			TempData tm = new TempData();

			try {

				JsonElement element = new JsonParser().parse(json);
				JsonObject obj = element.getAsJsonObject();

				JSONAccessor jac = new JSONAccessor(obj);

				tm.deleteIndex = jac.optJSONObject("delete");

				tm.items = jac.optJSONArray("item");
				tm.frames = jac.optJSONArray("frame");
				tm.packages = jac.optJSONArray("package");
				tm.style = jac.optJSONArray("style");

				tm.subCategory = jac.optJSONArray("subcategory");
				tm.theme = jac.optJSONArray("theme");

				result = updateMetaToDb(tm);

			} catch (Exception e) {
				e.printStackTrace();
				TSLog.d("parse json error");
			}
		}

		return result;
	}

	/**
	 * Marks each URL whose hash cache file already exists as downloaded; URLs without a file are
	 * left untouched rather than marked not downloaded, and null or empty URLs are skipped.
	 */
	public void buildDownloadedIndex(List<String> rscUrls) {
		if (rscUrls == null || rscUrls.size() == 0) {
			TSLog.w("don't need to build index.");
			return;
		}

		for (String url : rscUrls) {
			if (TextUtils.isEmpty(url)) {
				continue;
			}
			HashCacheStorage storage = new HashCacheStorage(url);
			if (storage.getFile().exists()) {
				ResourceHelpManager.getInstance().setSDCardResourceDownloaded(url, true);
			}
		}
	}

	/**
	 * Deletions run first and outside the transaction, so they stay applied even if the upserts
	 * below fail. The upserts share one transaction: a missing required field makes json.get
	 * return null and the following getAs call throw, the exception skips
	 * setTransactionSuccessful, and endTransaction then closes the transaction unmarked.
	 */
	private boolean updateMetaToDb(TempData data) {
		TSLog.d("update meta to db");
		if (data.deleteIndex != null) {

			JSONAccessor ja = new JSONAccessor(data.deleteIndex);

			JsonArray deleteItem = ja.optJSONArray("item");
			JsonArray deleteSuit = ja.optJSONArray("package");
			JsonArray deleteFrame = ja.optJSONArray("frame");
			JsonArray deleteStyle = ja.optJSONArray("style");
			JsonArray deleteSubCategory = ja.optJSONArray("subcategory");
			JsonArray deleteItemTheme = ja.optJSONArray("theme");

			TSLog.d("delete suite,item and package");
			deleteItem(deleteItem);
			deleteSuit(deleteSuit);
			deleteFrame(deleteFrame);
			deleteStyle(deleteStyle);
			deleteSubCategory(deleteSubCategory);
			deleteTheme(deleteItemTheme);
			TSLog.d("delete finished.");
		}
		boolean updateSuccess = false;
		ActiveAndroid.beginTransaction(Item.class);
		try {
			List<Item> getItems = new Select().from(Item.class).execute();
			// A missing item section gives a zero-length array, so the item steps do nothing.
			final Item[] items = new Item[data.items == null ? 0 : data.items.size()];
			for (int i = 0; i < items.length; i++) {
				JsonObject json = data.items.get(i).getAsJsonObject();
				Item item = new Item();
				item.id = json.get("id").getAsInt();
				if (json.has("name"))
					item.name = json.get("name").getAsString();
				if (json.has("theme")) {
					item.theme = json.get("theme").getAsInt();
				}
				// thumb, category, subcategory, label, style, mt and data are required; name and
				// theme are optional. style and data are stored as JSON text via toString rather
				// than parsed.
				item.thumb = json.get("thumb").getAsString();
				item.category = json.get("category").getAsInt();
				item.subcategory = json.get("subcategory").getAsInt();
				item.label = json.get("label").getAsString();
				item.style = json.get("style").toString();
				item.modifytime = json.get("mt").getAsInt();

				item.data = json.get("data").toString();
				items[i] = item;
			}

			// Items overwrite any stored row with the same server id whatever its modify time,
			// unlike themes, frames and packs below, which replace a stored row only when the
			// incoming mt is greater.
			if (!Checker.isEmpty(items)) {
				for (int i = 0; i < items.length; i++) {
					final int k = i;
					Item currentItem = ArrayUtil.findFirst(getItems, new ArrayUtil.EqualeOP<Item>() {

						@Override
						public boolean test(Item src, int index) {
							return src.id == items[k].id;
						}

					});
					if (currentItem != null) {
						TSLog.v("yeah, it's a new item data!");
						// Copying the stored row's id makes save write over that row instead of
						// adding a second one with the same server id.
						items[k].setId(currentItem.getId());
						items[k].save();
					} else {
						items[k].save();
						TSLog.v("there is no such item in db.");
					}
				}
			}

			// 更新主题索引
			if (data.theme != null && data.theme.size() > 0) {
				// Themes are only processed when the section has entries; icon is optional, the
				// other fields are required.
				List<DecoItemTheme> getThemes = new Select().from(DecoItemTheme.class).execute();
				final DecoItemTheme[] themes = new DecoItemTheme[data.theme.size()];
				for (int i = 0; i < themes.length; i++) {
					JsonObject json = data.theme.get(i).getAsJsonObject();
					DecoItemTheme theme = new DecoItemTheme();
					theme.id = json.get("id").getAsInt();
					theme.name = json.get("name").getAsString();
					if (json.get("icon") != null) {
						theme.icon = json.get("icon").getAsString();
					} 
					theme.desc = json.get("desc").getAsString();
					theme.seq = json.get("seq").getAsInt();
					theme.modifytime = json.get("mt").getAsInt();
					theme.size = json.get("size").getAsInt();
					themes[i] = theme;
				}
				if (!Checker.isEmpty(themes)) {
					for (int i = 0; i < themes.length; i++) {
						final int k = i;
						DecoItemTheme currentTheme = ArrayUtil.findFirst(getThemes, new ArrayUtil.EqualeOP<DecoItemTheme>() {
							@Override
							public boolean test(DecoItemTheme src, int index) {
								return src.id == themes[k].id;
							}
						});
						if (currentTheme != null) {
							TSLog.v("cur mt:" + themes[k].modifytime + ",db mt:" + currentTheme.modifytime);
							// Equal or older modify times are skipped, for example incoming mt 100
							// against stored mt 100 leaves the row as it is.
							if (themes[k].modifytime > currentTheme.modifytime) {
								TSLog.v("yeah, it's a new frame data!");
								themes[k].setId(currentTheme.getId());
								themes[k].save();
							}
						} else {
							themes[k].save();
						}
					}
				}
			}

			// 静态框底图
			List<Frame> getFrames = new Select().from(Frame.class).execute();
			final Frame[] frames = new Frame[data.frames == null ? 0 : data.frames.size()];
			for (int i = 0; i < frames.length; i++) {
				JsonObject json = data.frames.get(i).getAsJsonObject();
				Frame frame = new Frame();
				frame.id = json.get("id").getAsInt();
				if (json.has("name"))
					frame.name = json.get("name").getAsString();
				frame.thumb = json.get("thumb").getAsString();

				frame.label = json.get("label").getAsString();
				// Frames may omit style, in which case the column is set to null; data is still
				// required.
				JsonElement styleJsonElement = json.get("style");
				if (styleJsonElement != null) {
					frame.style = styleJsonElement.toString();
				} else {
					frame.style = null;
				}

				frame.modifytime = json.get("mt").getAsInt();
				frame.data = json.get("data").toString();
				frames[i] = frame;
			}
			if (!Checker.isEmpty(frames)) {
				for (int i = 0; i < frames.length; i++) {
					final int k = i;
					Frame currentFrame = ArrayUtil.findFirst(getFrames, new ArrayUtil.EqualeOP<Frame>() {

						@Override
						public boolean test(Frame src, int index) {
							return src.id == frames[k].id;
						}

					});
					if (currentFrame != null) {
						TSLog.v("cur mt:" + frames[k].modifytime + ",db mt:" + currentFrame.modifytime);
						if (frames[k].modifytime > currentFrame.modifytime) {
							TSLog.v("yeah, it's a new frame data!");
							frames[k].setId(currentFrame.getId());
							frames[k].save();
						}
					} else {
						frames[k].save();
					}
				}
			}

			// 更新套装列表
			List<Pack> getPacks = new Select().from(Pack.class).execute();
			TSLog.v("getPacks from db with just id" + getPacks.toString());
			// Packs need id, thumb, label, style and mt; type, items, frame and filter are copied
			// only when present, so absent ones keep the Pack field defaults.
			final Pack[] packs = new Pack[data.packages == null ? 0 : data.packages.size()];
			for (int i = 0; i < packs.length; i++) {
				JsonObject json = data.packages.get(i).getAsJsonObject();
				Pack pack = new Pack();
				pack.id = json.get("id").getAsInt();
				if (json.has("name")) {
					pack.name = json.get("name").getAsString();
				}
				pack.thumb = json.get("thumb").getAsString();
				pack.label = json.get("label").getAsString();
				pack.style = json.get("style").toString();
				pack.modifytime = json.get("mt").getAsInt();

				if (json.has("type")) {
					pack.type = json.get("type").getAsInt();
				}
				if (json.has("items")) {
					pack.items = json.get("items").toString();
				}
				if (json.has("frame")) {
					pack.frame = json.get("frame").getAsInt();
				}
				if (json.has("filter")) {
					pack.filter = json.get("filter").getAsInt();
				}

				packs[i] = pack;
			}
			if (!Checker.isEmpty(packs)) {
				for (int i = 0; i < packs.length; i++) {
					final int k = i;
					Pack currentPack = ArrayUtil.findFirst(getPacks, new ArrayUtil.EqualeOP<Pack>() {

						@Override
						public boolean test(Pack src, int index) {
							return src.id == packs[k].id;
						}
					});
					if (currentPack != null) {
						if (packs[k].modifytime > currentPack.modifytime) {
							TSLog.v("yeah, it's a new pack data!");
							packs[k].setId(currentPack.getId());
							packs[k].save();
						}
					} else {
						packs[k].save();
					}
				}
			}

			// 更新样式
			final ItemStyle[] itemStyles = JsonUtil.fromJson(data.style, ItemStyle[].class);
			List<ItemStyle> itemFromDB = new Select().from(ItemStyle.class).execute();
			if (!Checker.isEmpty(itemStyles)) {
				for (int i = 0; i < itemStyles.length; i++) {
					final int k = i;
					ItemStyle curStyle = ArrayUtil.findFirst(itemFromDB, new ArrayUtil.EqualeOP<ItemStyle>() {

						@Override
						public boolean test(ItemStyle src, int index) {
							return src.id == itemStyles[k].id;
						}
					});
					if (curStyle != null) {
						itemStyles[k].setId(curStyle.getId());
					}
					itemStyles[k].save();
				}
			}

			// subCategory
			final SubCategory[] subCategories = JsonUtil.fromJson(data.subCategory, SubCategory[].class);
			List<SubCategory> subCategoryFromDB = new Select().from(SubCategory.class).execute();
			if (!Checker.isEmpty(subCategories)) {
				for (int i = 0; i < subCategories.length; i++) {
					final int k = i;
					SubCategory curSubcategory = ArrayUtil.findFirst(subCategoryFromDB, new ArrayUtil.EqualeOP<SubCategory>() {

						@Override
						public boolean test(SubCategory src, int index) {
							return src.id == subCategories[k].id;
						}
					});
					if (curSubcategory != null) {
						subCategories[k].setId(curSubcategory.getId());
					}
					subCategories[k].save();
				}
			}

			// Reached only when every section above finished without an exception.
			ActiveAndroid.setTransactionSuccessful(Item.class);
			updateSuccess = true;
			TSLog.d("update db success");
			TSLog.d("update end:" + System.currentTimeMillis());
		} catch (Exception e) {
			e.printStackTrace();
			TSLog.d("update db fail:" + e.getMessage());
		}
		// Runs after both the success path and the catch, so the transaction is ended in either
		// case.
		ActiveAndroid.endTransaction(Item.class);

		return updateSuccess;
	}

	/**
	 * Writes the sections to a temp file, renames it to the index file, then replays that file
	 * into the database. The last update time is stored even when writing fails, and the refresh
	 * flag and broadcast follow whenever the file was written, whatever the replay returned; the
	 * method returns the replay's result.
	 */
	protected boolean saveServerData(TempData mTempData) {

		TSLog.d("saveServerData, thread id:" + Thread.currentThread().getId());
		JsonObject index = new JsonObject();

		index.add("item", mTempData.itemType);
		index.add("style", mTempData.style);
		index.add("package", mTempData.suitPack);
		index.add("frame", mTempData.frames);
		index.add("subcategory", mTempData.subCategory);
		index.add("theme", mTempData.theme);
		boolean mIsUpdate = false;
		if (mTempData.deleteIndex != null) {
			index.add("delete", mTempData.deleteIndex);
		}
		FileOutputStream out = null;
		try {
			// Writing under a temp name first keeps a partly written file from taking the index
			// file name if write throws.
			File file = getServerUpdateTempFile();
			out = new FileOutputStream(file);
			byte[] outputByte = index.toString().getBytes(Charset.defaultCharset());
			out.write(outputByte);
			file.renameTo(getServerUpdateIndexFile());
			mIsUpdate = true;
		} catch (Exception e) {
			e.printStackTrace();
			TSLog.d("write file error:" + e.getMessage());
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		PreferenceUtil.putLong(getIdentity() + "_last_update_time", System.currentTimeMillis());

		if (mIsUpdate) {
			mIsUpdate = updateTempServerIndexDataToDb();

			PreferenceUtil.putBoolean(getIdentity() + "_db_have_update_need2cache", true);

			sendResUpdateBroadCast();
		}
		return mIsUpdate;
	}

	@Override
	protected boolean processUpdateData(final String strObject) {

		final TempData mTempData = new TempData();

		TSLog.v("get data from server success" + strObject);

		JsonElement element = new JsonParser().parse(strObject);
		JsonObject objt = element.getAsJsonObject();
		JSONAccessor jac = new JSONAccessor(objt);
		mTempData.deleteIndex = jac.optJSONObject("delete");
		mTempData.itemType = jac.optJSONArray("item");
		mTempData.frames = jac.optJSONArray("frame");
		mTempData.suitPack = jac.optJSONArray("package");
		mTempData.style = jac.optJSONArray("style");
		mTempData.subCategory = jac.optJSONArray("subcategory");
		mTempData.theme = jac.optJSONArray("theme");

		if (mTempData.deleteIndex == null && mTempData.itemType == null && mTempData.frames == null && mTempData.suitPack == null && mTempData.style == null && mTempData.theme == null) {
			TSLog.d("It is the latest data.");
		} else {
			(new Thread(new Runnable() {

				@Override
				public void run() {
					boolean success = saveServerData(mTempData);
					if (!success) {
						reportEventGetRscIndexSaveFailed();
					}
					// The version is saved only after a successful save and when it is zero or
					// more; a response without a version field throws JSONException here, which is
					// caught and leaves the stored version unchanged.
					try {
						JSONObject all = new JSONObject(strObject);
						int ver = all.getInt("version");
						TSLog.d("ver:" + ver);
						if (success && ver >= 0) {
							saveLocalVersion(ver);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			})).start();
		}
		return false;
	}

	@Override
	protected String getResUpdateBroadCastName() {
		return "intent_comm_res_update";
	}

	@Override
	protected void getUpdateImpl() {
		// Asks the base class to fetch picshow.getresource with the local version, for example
		// version 12 gives the query type=7&version=12&clientrelease=3.
		int version = getLocalVersion();
		TSLog.d("local version:" + version);
		int clientrelease = 3;
		TSLog.d("clientrelease:" + clientrelease);
		getUpdateImpl("picshow.getresource", "type=7&version=" + version + "&clientrelease=" + clientrelease);
	}

	/**
	 * Joins the ids into a comma list, for example ids 3 and 8 give sid in (3,8), and deletes the
	 * matching Item rows.
	 */
	private void deleteItem(JsonArray deleteItem) {
		Integer[] ids = getIdFromJsonArray(deleteItem);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			// Items, packs, frames, themes, styles and subcategories are all deleted by the sid
			// column. If no ids come back, nothing is deleted.
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(Item.class).where(whereValue).execute();

		}
	}

	/**
	 * Same pattern as deleteItem for Pack rows: the package section of the delete index removes
	 * packs.
	 */
	private void deleteSuit(JsonArray suit) {
		Integer[] ids = getIdFromJsonArray(suit);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(Pack.class).where(whereValue).execute();

		}
	}

	/**
	 * Same pattern as deleteItem for Frame rows.
	 */
	private void deleteFrame(JsonArray frame) {
		Integer[] ids = getIdFromJsonArray(frame);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(Frame.class).where(whereValue).execute();

		}
	}

	/**
	 * Same pattern as deleteItem for ItemStyle rows.
	 */
	private void deleteStyle(JsonArray style) {
		Integer[] ids = getIdFromJsonArray(style);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(ItemStyle.class).where(whereValue).execute();
		}
	}

	/**
	 * Same pattern as deleteItem for SubCategory rows.
	 */
	private void deleteSubCategory(JsonArray subCategory) {
		Integer[] ids = getIdFromJsonArray(subCategory);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(SubCategory.class).where(whereValue).execute();
		}
	}
	
	/**
	 * Same pattern as deleteItem for DecoItemTheme rows.
	 */
	private void deleteTheme(JsonArray theme) {
		Integer[] ids = getIdFromJsonArray(theme);
		if (ids != null) {
			String idString = ArrayUtil.join(ids, ",");
			String whereValue = "sid in (" + idString + ")";
			TSLog.d("whereValue:" + whereValue);
			new Delete().from(DecoItemTheme.class).where(whereValue).execute();
		}
	}


	/**
	 * Replays the saved index file into the database through updateDataFromStream; a missing file
	 * or read error is caught and gives false, and the stream is closed whenever it was opened.
	 */
	private boolean updateTempServerIndexDataToDb() {
		boolean updated = false;
		File file = getServerUpdateIndexFile();
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			updated = updateDataFromStream(in);
		} catch (Exception e) {
			e.printStackTrace();
			TSLog.d("error:" + e.getMessage());
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return updated;
	}
}
