/*
 * Loads, caches and updates dynamic emoji themes and their items, and tells a listener when the
 * item data zips have finished unzipping. getInstance builds the singleton and runs the inherited
 * cache set-up before publishing it. readResourceFromDbToCache reads type-1 themes and items from
 * the database into mThemes and mItems, then marks files already on storage as downloaded. A
 * server update is split into delete, theme and item sections in a TempData holder. A background
 * thread writes it to an index file, reads it back and merges it into the database, themes before
 * items, with a newer modify time replacing the stored row. The waitUnzip counter, guarded by
 * unzipLock, tracks queued unzips and drives OnLocalUnZipListener, while read queries filter the
 * cached lists and ask ResourceDownloader whether each item still needs downloading.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.model.DEmojiItem;
import com.tencent.qqpicshow.model.DEmojiTheme;
import com.tencent.qqpicshow.model.PreferenceStore;
import com.tencent.qqpicshow.model.ResourceList;
import com.tencent.qqpicshow.model.downloadable.DEmojiItemDownloadAble;
import com.tencent.qqpicshow.model.thread.DEmotionUnzipThread;
import com.tencent.qqpicshow.util.JSONAccessor;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.snslib.cache.storage.HashCacheStorage;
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
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses can change mThemeType and needParseTheme to reuse the parsing and merging for another
 * theme set.
 */
public class DEmojiManager extends BaseResourceManager {

    /**
     * Volatile for the double-checked locking in getInstance, so another thread sees the instance
     * only after it has been fully set up.
     */
    private static volatile DEmojiManager _instance = null;

    /**
     * Every type-1 item row, looked up by item id. It is replaced on each database read, and the
     * unzip callbacks put finished items back into it.
     */
    protected ResourceList<DEmojiItem> mItems;
    /**
     * Type-1 themes in descending modify-time order, as read from the database. Null until the
     * first read.
     */
    protected List<DEmojiTheme> mThemes;

    /**
     * Only one listener is kept; a later setOnUnzipListener call replaces it.
     */
    private OnLocalUnZipListener listener;
    /**
     * -1 means no unzip has been counted in this process yet, 0 means none are pending, and a
     * positive value counts pending unzips. Example: three items with zips move it from -1 to 0
     * and then to 3, and each callback lowers it by one until the listener fires at 0.
     */
    private int waitUnzip = -1;
    private final Object unzipLock = new Object();

    /**
     * Stamped onto every parsed theme. The default 1 matches the "type=1" filter used when reading
     * from the database.
     */
    protected int mThemeType = 1;

    protected DEmojiManager() {
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check stops two threads that both saw null from building two instances.
     */
    public static DEmojiManager getInstance() {
        if(_instance == null) {
            synchronized (DEmojiManager.class) {
                if (_instance == null) {
                    DEmojiManager instance = new DEmojiManager();
                    instance.initDataToCache();
                    // The shared done flag is set inside the lock before _instance is published.
                    isInitDataDone = true;
                    _instance = instance;
                }
            }
        }
        return _instance;
    }

    public List<DEmojiItem> getItems() {
        // Null until the cache has been read from the database.
        return mItems == null ? null : mItems.getList();
    }

    public List<DEmojiTheme> getThemes() {
        return mThemes;
    }

    /**
     * Linear search in which the first theme with a matching id wins. Returns "" both when no
     * themes are cached and when nothing matches.
     */
    public String getThumbById(int themeId) {
        if(mThemes == null || mThemes.size() == 0) {
            return "";
        }

        for (Iterator<DEmojiTheme> it = mThemes.iterator(); it.hasNext();) {
            DEmojiTheme theme = it.next();
            if (theme.id == themeId) {
                return theme.thumb;
            }
        }
        return "";
    }

    /**
     * Returns null when themes were never loaded, and otherwise a list, possibly empty. A theme
     * counts only if it has at least one item and no item still needs downloading. Each theme
     * triggers a full scan and sort of all items through getItemsByTheme.
     */
    public List<DEmojiTheme> getAllDownloadedThemes() {
        List<DEmojiTheme> result = null;
        if (mThemes != null) {
            result = new ArrayList<DEmojiTheme>();

            final int themeCount = mThemes.size();

            for (int i = 0; i < themeCount; i++) {
                DEmojiTheme theme = mThemes.get(i);
                if (theme != null) {
                    boolean isDownloaded = areAllItemsDownloaded(theme.id);
                    if (isDownloaded) {
                        result.add(theme);
                    }
                }
            }
            TSLog.d("downloaded size:"+result.size());
        } else {
            TSLog.w("mThemes is null.");
        }

        return result;
    }

    /**
     * Returns 0 when themes are not loaded. Example: 10 themes of which 7 are fully downloaded
     * gives 3. Themes without items always count as undownloaded.
     */
    public int getUndownloadedThemeNum() {
        int result = 0;
        List<DEmojiTheme> downloadedThemes = getAllDownloadedThemes();

        if (downloadedThemes != null && mThemes != null) {
            result = mThemes.size() - downloadedThemes.size();
        }

        return result;
    }

    /**
     * A null item makes the theme count as not downloaded, but an item whose downloadable comes
     * back null is passed over as if it were downloaded. The loop stops at the first item that
     * still needs downloading.
     */
    protected boolean areAllItemsDownloaded(int themeId) {
        boolean isAllDownloaded = false;

        List<DEmojiItem> itemInThemeList = getItemsByTheme(themeId);

        if(itemInThemeList == null || itemInThemeList.size() == 0) { // A theme without items is not a nomal theme.
            TSLog.w("ahhoooooo");
            return isAllDownloaded;
        }

        isAllDownloaded = true;

        ResourceDownloader downloader = ResourceDownloader.getInstance();

        final int itemSize = itemInThemeList.size();

        for (int i = 0; i < itemSize; i++) {
            DEmojiItem item = itemInThemeList.get(i);
            if (item != null) {
                DEmojiItemDownloadAble downloadable = downloader.getOrCreateDEmojiItemDownloadable(item.id);
                if (downloadable != null) {
                    if (downloadable.needDownload()) {
                        isAllDownloaded = false;
                        break;
                    }
                }
            } else {
                isAllDownloaded = false;
                break;
            }
        }

        return isAllDownloaded;
    }

    /**
     * Returns null when the theme has no items. Otherwise it keeps the seq order from
     * getItemsByTheme. Null items are skipped, and an item with a null downloadable is left out,
     * unlike in areAllItemsDownloaded.
     */
    public List<DEmojiItem> getDownloadedItemByTheme(int themeId) {
        List<DEmojiItem> result = null;
        List<DEmojiItem> itemList = getItemsByTheme(themeId);

        if (itemList != null && itemList.size() != 0) {
            result = new ArrayList<DEmojiItem>();
            ResourceDownloader downloader = ResourceDownloader.getInstance();
            for (DEmojiItem item : itemList) {
                if (item == null) {
                    continue;
                }

                DEmojiItemDownloadAble downloadable = downloader.getOrCreateDEmojiItemDownloadable(item.id);
                if (downloadable != null) {
                    if (!downloadable.needDownload()) {
                        result.add(item);
                    }
                }
            }
            TSLog.d("downloadedItems count:"+result.size());
        }
        return result;
    }

    /**
     * Null until the cache has been read.
     */
    public DEmojiItem getItemById(int id) {
        return mItems == null ? null : mItems.get(id);
    }

    /**
     * If unzipping is already complete, the new listener is called at once on the caller's thread,
     * so a listener registered late still gets the call. Passing null removes the listener.
     */
    public void setOnUnzipListener(OnLocalUnZipListener onUnzipListener) {
        this.listener = onUnzipListener;

        if(this.listener != null && checkIsUnzip()) {
            listener.onUnzip();
        }
    }

    /**
     * Returns true only when no unzip is pending. At -1, with no unzip counted in this process, it
     * compares the version name stored under identity + "_loaded" with the running app's version
     * name. A match sets the counter to 0 so later calls skip the preference read. A positive
     * count, such as 2, returns false.
     */
    private boolean checkIsUnzip() {
        boolean isUnzip = true;
        synchronized (unzipLock) {
            if(waitUnzip != 0) {
                if(this.waitUnzip == -1) {
                    PreferenceStore store = PreferenceUtil.getCommonStore();
                    String res_version = store.get(getIdentity() + "_loaded", null);
                    String app_version = PkgManager.getCurrentVersionName(Configuration.getApplication());
                    // A missing stored value is null, so the comparison fails and the unzip is
                    // treated as not done.
                    if(app_version.equals(res_version)) {
                        waitUnzip = 0;
                    } else {
                        isUnzip = false;
                    }
                } else {
                    isUnzip = false;
                }
            }
        }
        return isUnzip;
    }

    /**
     * Returns null only when the cache is unread; otherwise it always returns a new list, empty if
     * nothing matches. Cached entries must be non-null, because each one is dereferenced for its
     * theme.
     */
    public List<DEmojiItem> getItemsByTheme(int theme) {
        List<DEmojiItem> list = null;
        if(mItems == null) {
            return list;
        }
        list = new LinkedList<DEmojiItem>();
        List<DEmojiItem> items = mItems.getList();
        int size = items == null ? 0 : items.size();
        for(int i = 0; i < size; i++) {
            if(items.get(i).theme == theme) {
                list.add(items.get(i));
            }
        }
        sortDEmojiItemList(list);
        return list;
    }

    /**
     * Orders items by seq, highest first, for the lists returned by getItemsByTheme.
     */
    private class CompratorItemList implements Comparator<DEmojiItem> {

        @Override
        public int compare(DEmojiItem item1, DEmojiItem item2) {
            // Higher seq sorts first. For example, seq 7 and seq 3 give diff 4 and return 1, so 7
            // goes ahead of 3. Equal seq returns 0.
            long diff = 1;
            // If either item is null, the subtraction throws and diff keeps its start value of 1,
            // so the pair is reported as item1 after item2.
            try {
                diff = item2.seq - item1.seq;
            } catch (NullPointerException e) {

            }
            return (diff > 0 ? 1 : (diff < 0 ? -1 : 0));
        }

        @Override
        public boolean equals(Object object) {
            return true;
        }

    }

    /**
     * Sorts the given list in place and returns the same list.
     */
    private List<DEmojiItem> sortDEmojiItemList(List<DEmojiItem> itemList) {
        Collections.sort(itemList, new CompratorItemList());
        return itemList;
    }

    /*===========================================================================*
	 * Life Cycle part
	 *===========================================================================*/
    // read resource from db
    @Override
    protected synchronized void readResourceFromDbToCache() {
        TSLog.d("test theme read.try to read resource from db to cache");

        // Synchronized on the manager, as updateMetaToDb is, so a cache read and a database merge
        // through this instance never interleave. Only type-1 rows are loaded.
        mThemes = new Select().from(DEmojiTheme.class).where("type=1").orderBy("mt desc ").execute();
        List<DEmojiItem> allItems = new Select().from(DEmojiItem.class).where("type=1").execute();
        mItems = new ResourceList<DEmojiItem>(allItems);

        // Runs after both fields are assigned, because it reads both lists.
        buildDownloadedIndex();
    }

    /**
     * Marks theme thumbnails found in the hash cache, and item zips found under the storage home,
     * as downloaded in ResourceHelpManager. With no themes cached it returns before looking at
     * items, so items are indexed only when at least one theme exists.
     */
    protected void buildDownloadedIndex(){
        if(mThemes == null || mThemes.size() == 0) {
            return ;
        }
        int size = mThemes.size();
        for(int j = 0; j < size; j++) {
            DEmojiTheme theme = mThemes.get(j);
            String path = theme.thumb;
            HashCacheStorage cache = new HashCacheStorage(path);
            if (cache.getFile().exists()) {
                TSLog.d("EXIST:" + path);
                ResourceHelpManager.getInstance().setSDCardResourceDownloaded(path, true);
            } else {
                TSLog.d("not exist:" + path);
            }
        }
        if(mItems == null) {
            return ;
        }
        List<DEmojiItem> items = mItems.getList();
        if(items == null || items.size() == 0) {
            return ;
        }
        size = items.size();
        for(int i = 0; i < size; i++) {
            DEmojiItem item = items.get(i);
            String path = item.data;
            boolean isExisted = isDataZipExist(item.data);
            if (isExisted) {
                ResourceHelpManager.getInstance().setSDCardResourceDownloaded(path, true);
            }
        }
    }

    /**
     * Takes the text after the last '/' as the file name and looks it up in the ".zip" folder
     * under the storage home. Example: data "res/a12.zip" checks "<home>/.zip/a12.zip". Empty
     * data, or data with no '/', gives false.
     */
    private boolean isDataZipExist(String data) {
        boolean exist = false;
        if (!TextUtils.isEmpty(data)) {
            int index = data.lastIndexOf('/');
            if (-1 != index) {
                String fileName = data.substring(index + 1);
                File zipHome = new File(Configuration.getInstance().getStorageHome() + "/.zip", fileName);
                if (zipHome.exists()) {
                    exist = true;
                }
            }
        }
        return exist;
    }

    @Override
    protected String getResourceFile() {
        return "demoj.js";
    }

    @Override
    protected String getIdentity() {
        // Also prefixes the preference keys used here: "_loaded", "_last_update_time" and
        // "_db_have_update_need2cache".
        return "demoji";
    }

    @Override
    protected int getDefaultLocalVersion() {
        return DEMOJI_VERSION_CODE_DEFAULT;
    }

    @Override
    protected boolean updateDataFromStream(InputStream ins) {
        String json = StringUtil.getFromStream(ins);
        // Returns false for empty input, unparseable JSON, or a failed db update.
        if(TextUtils.isEmpty(json)) {
            TSLog.e("func updateDataFromStream, json is null");
            return false;
        }
        TempData tm = new TempData();
        try {
            JsonElement element = new JsonParser().parse(json);
            JsonObject obj = element.getAsJsonObject();
            JSONAccessor jac = new JSONAccessor(obj);
            // Sections missing from the JSON leave their fields null, and updateMetaToDb then
            // skips them.
            tm.deleteIndex = jac.optJSONObject("delete");
            tm.themes = jac.optJSONArray("theme");
            tm.items = jac.optJSONArray("item");
            if (!updateMetaToDb(tm)) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            TSLog.d("parse json error");
            return false;
        }
        return true;
    }

    @Override
    protected boolean processUpdateData(final String jsonString) {
        // This parse is not inside a try, so a malformed string throws on the caller's thread.
        JsonElement element = new JsonParser().parse(jsonString);
        JsonObject objt = element.getAsJsonObject();
        JSONAccessor jac = new JSONAccessor(objt);
        final TempData mTempData = new TempData();
        mTempData.deleteIndex = jac.optJSONObject("delete");
        mTempData.themes = jac.optJSONArray("theme");
        mTempData.items = jac.optJSONArray("item");
        // With none of the three sections present, the local data is taken as current and nothing
        // is saved.
        if (mTempData.deleteIndex == null && mTempData.themes == null && mTempData.items == null) {
            TSLog.d("It is the latest data.");
            return false;
        }
        // The save and database merge run on a new thread. The method returns false in both
        // branches, so the caller never waits for the merge.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Writes the index file and merges it into the database. A failed save is reported
                // as a statistics event.
                boolean success = saveServerData(mTempData);
                if(!success) {
                    reportEventGetRscIndexSaveFailed();
                }

                try {
                    JSONObject jo = new JSONObject(jsonString);
                    // The local version is saved only after a successful save.
                    // It is skipped when the version is negative. A missing "version" key throws
                    // JSONException, which is caught, so the version is not saved.
                    int ver = jo.getInt("version");
                    TSLog.d("ver:" + ver + ",jsonString:" + jsonString);
                    if(success && ver >= 0) {
                        saveLocalVersion(ver);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        return false;
    }

    @Override
    protected String getResUpdateBroadCastName() {
        // Action name for the broadcast sent by sendResUpdateBroadCast after an update is saved.
        return "intent_demoji_res_update";
    }

    @Override
    protected void expireDownloadables() {
        ResourceDownloader.getInstance().expireAllDEmojiDownloadAbles();
    }

    /**
     * Subclasses can return false to skip theme parsing in updateMetaToDb.
     */
    protected boolean needParseTheme() {
        return true;
    }

    /**
     * Builds an item for each JSON entry, then matches it by id and type against every stored item
     * of any type. A newer "mt" overwrites the stored row, while an equal or older one keeps the
     * stored copy. Example: stored mt 100 and incoming 120 saves the incoming item over the row;
     * incoming 100 keeps the stored item. Then it counts and queues unzips.
     */
    private void parseItem(TempData data) throws Exception {
        List<DEmojiItem> getItems = new Select().from(DEmojiItem.class).execute();
        TSLog.v("getDecoItems from db with just id" + getItems.toString());
        final DEmojiItem[] items;
        ArrayList<DEmotionUnzipThread.UnZipData> zipDataList;
        {
            items = new DEmojiItem[data.items.size()];
            for (int i = 0; i < items.length; i++) {
                JsonObject json = data.items.get(i).getAsJsonObject();
                DEmojiItem item = new DEmojiItem();
                // "id" is required: if it is missing, the call throws, ending the whole parse, and
                // updateMetaToDb catches the exception.
                item.id = json.get("id").getAsInt();
                if (json.has("name")) {
                    item.name = json.get("name").getAsString();
                }
                if (json.has("type")) {
                    item.type = json.get("type").getAsInt();
                }
                if (json.has("theme")) {
                    item.theme = json.get("theme").getAsInt();
                }
                if (json.has("index")) {
                    // The JSON "index" becomes seq, which sets the display order in
                    // getItemsByTheme.
                    item.seq = json.get("index").getAsInt();
                }
                if (json.has("thumb")) {
                    item.thumb = json.get("thumb").getAsString();
                }
                if (json.has("category")) {
                    item.category = json.get("category").getAsInt();
                }
                if (json.has("subcategory")) {
                    item.subcategory = json.get("subcategory").getAsInt();
                }
                if (json.has("label")) {
                    item.label = json.get("label").getAsString();
                }
                if (json.has("mt")) {
                    item.modifytime = json.get("mt").getAsInt();
                }
                if (json.has("lock")) {
                    item.lock = json.get("lock").getAsInt();
                }
                if (json.has("data")) {
                    item.data = json.get("data").getAsString();
                    TSLog.d("id:" + item.id + "\nname=" + item.name + "\nitem.data:" + item.data);
                    TSLog.d("REPLACED :" + item.data);
                }
                if (json.has("size")) {
                    item.size = json.get("size").getAsInt();
                }
                items[i] = item;
            }

            if (!Checker.isEmpty(items)) {
                for (int i = 0; i < items.length; i++) {
                    final int k = i;
                    DEmojiItem currentItem = ArrayUtil.findFirst(getItems, new ArrayUtil.EqualeOP<DEmojiItem>() {
                        @Override
                        public boolean test(DEmojiItem src, int index) {
                            return src.id == items[k].id && src.type == items[k].type;
                        }

                    });
                    if (currentItem != null) {
                        if (items[k].modifytime > currentItem.modifytime) {
                            TSLog.v("yeah, it's a new item data!" + items[k].name);
                            // Copying the database row id makes save update the existing row
                            // instead of inserting a new one.
                            items[k].setId(currentItem.getId());
                            items[k].save();
                        } else {
                            // The stored instance replaces the parsed one, so its own data field
                            // decides the unzip below.
                            items[k] = currentItem;
                            TSLog.v("oh it's an old item data!" + items[k].name);
                        }
                    } else {
                        items[k].save();
                        // Appended so that a later entry with the same id and type in this batch
                        // matches this new row instead of inserting again.
                        getItems.add(items[k]);
                        TSLog.v("there is no such item in db." + items[k].name);
                    }
                }
            }
            // Every pending unzip is counted here before any of them is dispatched below. A fast
            // callback therefore cannot bring waitUnzip down to 0 while later items are still
            // uncounted.
            zipDataList = new ArrayList<DEmotionUnzipThread.UnZipData>();
            for (int i = 0; i < items.length; i++) {
                final DEmojiItem item = items[i];
                // Only items whose data is a known asset or an existing local zip are counted and
                // unzipped; the rest are only logged.
                if (URLAssetsMapper.exists(item.data) || isDataZipExist(item.data)) {
                    synchronized(unzipLock) {
                        // The first count in the process moves the counter from -1 to 0, so the
                        // increment then gives 1.
                        if (waitUnzip == -1) {
                            waitUnzip = 0;
                        }
                        waitUnzip++;
                    }
                    TSLog.v("item unzip:"+item.data);
                    DEmotionUnzipThread.UnZipData unZipData = new DEmotionUnzipThread.UnZipData();
                    unZipData.url = item.data;
                    unZipData.handler = new DEmotionUnzipThread.UnZipData.CallBack() {
                        @Override
                        public void onSuccess() {
							TSLog.v("unzip success");
                            // On success the item is parsed before it is put into the cache. On
                            // failure it is cached unparsed, and both paths lower the count, so a
                            // failed unzip still counts as finished.
                            item.parse();
                            mItems.put(item.id, item);
                            synchronized (unzipLock) {
                                waitUnzip--;
                            }
                            if (waitUnzip == 0 && listener != null) {
                                listener.onUnzip();
                            }
                        }

                        @Override
                        public void onFail() {
							TSLog.v("unzip error:");
                            mItems.put(item.id, item);
                            synchronized (unzipLock) {
                                waitUnzip--;
                            }
                            if (waitUnzip == 0 && listener != null) {
                                listener.onUnzip();
                            }
                        }
                    };
                    zipDataList.add(unZipData);
                } else {
                    TSLog.v("item unzip no data:"+item.data);
                }
            }
        }
		TSLog.d("zip size:"+zipDataList.size()+",waitUnzip:"+waitUnzip);
        for(DEmotionUnzipThread.UnZipData zipData: zipDataList) {
            ResourceDownloader.getInstance().excuteUnzip(zipData);
        }
        // If no unzip was ever counted in this process, the pass ends at once: the counter becomes
        // 0 and the listener is called directly. A counter already at 0 from an earlier pass is
        // left alone, and no call is made here.
        if (waitUnzip == -1) {
            TSLog.d("return directly....");
            waitUnzip = 0;
            if (listener != null) {
                listener.onUnzip();
            }
        }
    }

    /**
     * "name" is optional, but "id", "thumb", "label" and "mt" are required. A missing key throws,
     * and updateMetaToDb catches it, so items in that update are not parsed. Matching by id and
     * type works as in parseItem, except that equal or older themes are only logged.
     */
    private void parseTheme(TempData data) throws Exception {
        List<DEmojiTheme> getThemes = new Select().from(DEmojiTheme.class).execute();
        TSLog.v("getthemes from db with just id" + getThemes.toString());
        final DEmojiTheme[] themes;
        themes = new DEmojiTheme[data.themes.size()];
        for (int i = 0; i < themes.length; i++) {
            JsonObject json = data.themes.get(i).getAsJsonObject();
            DEmojiTheme theme = new DEmojiTheme();
            theme.id = json.get("id").getAsInt();

            if (json.has("name")) {
                theme.name = json.get("name").getAsString();
            }

            theme.thumb = json.get("thumb").getAsString();
            theme.label = json.get("label").getAsString();
            theme.modifytime = json.get("mt").getAsInt();
            // The theme type always comes from mThemeType, never from the JSON. The matching below
            // and the "type=1" read in readResourceFromDbToCache both depend on it.
            theme.type = this.mThemeType;
            themes[i] = theme;
        }
        if (!Checker.isEmpty(themes)) {
            for (int i = 0; i < themes.length; i++) {
                final int k = i;
                DEmojiTheme currentTheme = ArrayUtil.findFirst(getThemes, new ArrayUtil.EqualeOP<DEmojiTheme>() {
                    @Override
                    public boolean test(DEmojiTheme src, int index) {
                        return src.id == themes[k].id && src.type == themes[k].type;
                    }

                });
                if (currentTheme != null) {
                    TSLog.v("cur mt:" + themes[k].modifytime + ",db mt:" + currentTheme.modifytime);
                    if (themes[k].modifytime > currentTheme.modifytime) {
                        TSLog.v("yeah, it's a new theme data!");
                        themes[k].setId(currentTheme.getId());
                        themes[k].save();
                    } else {
                        TSLog.v("oh it's an old theme data!");
                    }
                } else {
                    themes[k].save();
                    // Inserting a new theme calls the listener when no unzip is pending, so the
                    // listener also hears about new themes.
                    if (waitUnzip == 0 && listener != null) {
                        listener.onUnzip();
                    }
                    TSLog.v("test theme read.there is no such theme in db, add it to db.theme id :"
                        + themes[k].id);
                }
            }
        }
    }

    @Override
    protected void getUpdateImpl() {
        int version = getLocalVersion();
        TSLog.d("local version:"+version);
        // Example: local version 5 gives "type=10&version=5&clientrelease=1", sent under the given
        // method name through the base class overload.
        String param = "type=10" + "&version=" + version + "&clientrelease=" + 1;
        getUpdateImpl("picshow.getdynamicresource", param);
    }

    /**
     * update metadata to db
     */
    private synchronized boolean updateMetaToDb(TempData data) {
        TSLog.d("update meta to db:" + this.getClass());
        boolean updateSuccess = false;
        // Deletes run before any insert or update, and only the "item" array of the delete section
        // is used.
        if (data.deleteIndex != null) {
            JsonArray deleteItem = new JSONAccessor(data.deleteIndex).optJSONArray("item");
            TSLog.d("delete suite,item and package");
            deleteItem(deleteItem);
            TSLog.d("delete finished.");
        }
        try {
            // parseTheme runs before parseItem, so an exception while parsing themes leaves items
            // unparsed. updateSuccess is set only when parsing completes without an exception.
            if (needParseTheme() && data.themes != null) {
                parseTheme(data);
            }

            if (data.items != null) {
                parseItem(data);
            }
            updateSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            TSLog.d("update theme db fail:" + e.getMessage());
        }
        return updateSuccess;
    }

    /**
     * Reads back the index file written by saveServerData and closes the stream in the finally
     * block. Any exception, including a missing file, gives false.
     */
    private boolean updateTempServerIndexDataToDb() {
        boolean success = false;
        final File file = getServerUpdateIndexFile();
        // read from file
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            success = updateDataFromStream(is);
        } catch (Exception e) {
            e.printStackTrace();
            TSLog.d("error:" + e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return success;
    }

    /**
     * save server data
     *
     * @param mTempData
     * @return true - update; false - don't update
     */
    private boolean saveServerData(TempData mTempData) {
        TSLog.d("saveServerData, thread id:" + Thread.currentThread().getId());
        // build a json
        JsonObject obj = new JsonObject();
        // Both arrays are added even when null; only the delete section is left out when absent.
        obj.add("item", mTempData.items);
        obj.add("theme", mTempData.themes);
        boolean mIsUpdate = false;
        if (mTempData.deleteIndex != null) {
            obj.add("delete", mTempData.deleteIndex);
        }
        FileOutputStream fout = null;
        try {
            File file = getServerUpdateTempFile();
            fout = new FileOutputStream(file);
            byte[] outputByte = obj.toString().getBytes(Charset.defaultCharset());
            fout.write(outputByte);
            file.renameTo(getServerUpdateIndexFile());
            mIsUpdate = true;
            // The broadcast is sent once after the file is written and again after
            // updateTempServerIndexDataToDb.
            sendResUpdateBroadCast();
        } catch (Exception e) {
            e.printStackTrace();
            TSLog.d("write file error:" + e.getMessage());
        } finally {
            if (fout != null) {
                try {
                    fout.close();
                } catch (IOException e) {
                    // ignore...
                    e.printStackTrace();
                }
            }
        }
        long curTime = System.currentTimeMillis();
        // The update time is recorded whether or not the write succeeded.
        PreferenceUtil.putLong(getIdentity() + "_last_update_time", curTime);

        if (mIsUpdate) {
            mIsUpdate = updateTempServerIndexDataToDb();
            // The cache-refresh flag is set whenever the file was written, whatever the merge
            // result.
            PreferenceUtil.putBoolean(getIdentity() + "_db_have_update_need2cache", true);
            sendResUpdateBroadCast();
        }
        return mIsUpdate;
    }

    /**
     * Delete the items with the given ids from the db
     *
     * @param deleteItem
     */
    private void deleteItem(JsonArray deleteItem) {
        // Ids are joined with commas into an "sid in (...)" clause. Example: ids 3 and 8 give "sid
        // in (3,8)". Rows of every type are deleted, and a null id array deletes nothing.
        Integer[] ids = getIdFromJsonArray(deleteItem);
        if (ids != null) {
            String idString = ArrayUtil.join(ids, ",");
            String whereValue = "sid in (" + idString + ")";
            TSLog.d("whereValue:" + whereValue);
            new Delete().from(DEmojiItem.class).where(whereValue).execute();
        }
    }

    /**
     * Called when the pending unzips reach zero, on registration if unzipping is already complete,
     * and when a new theme is inserted while no unzip is pending.
     */
    public interface OnLocalUnZipListener {
        void onUnzip();
    }

    @Override
    protected String getStatSuccessKey() {
        // Statistics event keys reported for this manager's resource index.
        return "stat_get_demoji_rscindex_succeed";
    }

    @Override
    protected String getStatGetFailKey() {
        return "stat_get_demoji_rscindex_fail";
    }

    @Override
    protected String getStatSaveFailKey() {
        return "stat_get_demoji_rscindex_savefail";
    }

    /**
     * Holds the delete, theme and item sections of one update. Any field is null when its section
     * is absent.
     */
    private static class TempData {

        public JsonObject deleteIndex;
        public JsonArray themes;
        public JsonArray items;

    }

}
