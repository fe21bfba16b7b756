/*
 * Fetches emoji hot words as JSON through the downloader shared with AdsManager. Each successful
 * fetch replaces the stored EmojiHotWords table with the parsed records, then reads the whole
 * table back and hands it to the listener. On a non-zero error code the listener gets null with
 * that code and the table is untouched. Empty or unparsable JSON also leaves the table as it was,
 * so the listener then receives the earlier stored rows with code 0.
 */
package com.tencent.qqpicshow.mgr;

import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.ads.AdsManager;
import com.tencent.qqpicshow.ads.JsonDownloader;
import com.tencent.qqpicshow.ads.OnAdJsonObtainedListener;
import com.tencent.qqpicshow.listener.OnEmojiHotWordsObtained;
import com.tencent.qqpicshow.model.EmojiHotWords;
import com.tencent.snslib.statistics.TSLog;

import java.util.List;

/**
 * get the emoji hot words
 *
 */
public class EmojiHotWordManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully built instance.
	 */
	private static volatile EmojiHotWordManager mInstance = null;
	private JsonDownloader mDownloader = null;
	private static final String EMOJI_HOTWORD_URL = "http://hotwords.example/emoji/hotwords.js";//热词接口
	
	/**
	 * get a instance of EmojiHotWordManager
	 */
	public static EmojiHotWordManager getInstance() {
		if(mInstance==null){
			// The lock is taken on AdsManager.class, not on this class.
			synchronized (AdsManager.class) {
				if(mInstance==null){
					mInstance = new EmojiHotWordManager();
				}
			}
		}
		return mInstance;
	}
	
	protected EmojiHotWordManager () {
		// Reuses the downloader owned by AdsManager rather than creating one.
		mDownloader =  AdsManager.getInstance().getDownloader();
	}
	
	public void getHotWordsList(final OnEmojiHotWordsObtained listener) {
		mDownloader.obtainJson(EMOJI_HOTWORD_URL, new OnAdJsonObtainedListener() {
			
			@Override
			public void onAdJsonObtained(String jsonString, int errcode) {
				TSLog.d("jsonString:"+jsonString);
				// The downloader gives 0 for an HTTP 200; any other code reports null with that code.
				if(errcode != 0) {
					if(listener != null)
						listener.onEmojiHotWordsObtained(null, errcode);
					return;
				}
				parseJson(jsonString);
				// Reads every stored row, so the result reflects whatever parseJson left in the
				// table.
				List<EmojiHotWords> hotwords = new Select().from(EmojiHotWords.class).execute();
				if(listener != null)
					listener.onEmojiHotWordsObtained(hotwords, 0);
			}
		});
	}
	
	private void parseJson(String jsonString) {
		// Returns before touching the table, so the old rows stay.
		if(TextUtils.isEmpty(jsonString)) {
			return;
		}
		JsonParser parser = new JsonParser();
		JsonObject jsonObject;
		try {
			JsonElement jsonElement = parser.parse(jsonString);
			jsonObject = jsonElement.getAsJsonObject();
		} catch (JsonParseException e) {
			TSLog.d("hotwords json not parsed:"+e);
			return;
		} catch (IllegalStateException e) {
			TSLog.d("hotwords json not an object:"+e);
			return;
		}
		// The table is deleted only once the text has parsed into an object, so a bad response
		// never empties it.
		new Delete().from(EmojiHotWords.class).execute();
		if(jsonObject.has("hotwords")) {
			JsonArray hotwords = jsonObject.get("hotwords").getAsJsonArray();
			if(hotwords != null) {
				// Each element becomes one saved row. Example: {"hotwords":[{"id":3,"name":"x"}]}
				// stores a single row with id 3 and name x.
				for(int i =0; i < hotwords.size(); i++) {
					JsonObject curItem = hotwords.get(i).getAsJsonObject();
					EmojiHotWords words = new EmojiHotWords();
					// A missing id or name leaves that field at its default in the saved row.
					if(curItem.has("id")) {
						words.id = curItem.get("id").getAsInt();
						TSLog.d("id:"+words.id);
					}
					if(curItem.has("name")) {
						words.name = curItem.get("name").getAsString();
						TSLog.d("name:"+words.name);
					}
					words.save();
				}
			}
		}
	}
	
}
