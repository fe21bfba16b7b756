/*
 * Describes an animated-emoji item whose data url names an archive unpacked by ZipStorage. parse()
 * finds the unpacked directory and reads item_conf.txt to fill the layer arrays, the optional
 * word-overlay settings and the config text, then turns layer file names into absolute paths and
 * saves the row if it is already stored. When the needed string columns are already filled,
 * parse() skips the file read. When files are missing or incomplete, reUnzip() either queues one
 * more unzip, whose success calls parse() again, or deletes the cached files and blanks the stored
 * layer fields. The parsed overlay settings drive getWordLevelBitmaps and getBorderBitmap;
 * getDownloadRsc lists what the downloader must fetch.
 */
package com.tencent.qqpicshow.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.SparseArray;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.DatabaseMetaData;
import com.activeandroid.annotation.Table;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.mgr.DEmojiManager;
import com.tencent.qqpicshow.mgr.InterDEmojiManager;
import com.tencent.qqpicshow.mgr.ResourceDownloader;
import com.tencent.qqpicshow.model.db.CommonDb;
import com.tencent.qqpicshow.model.thread.DEmotionUnzipThread;
import com.tencent.qqpicshow.util.URLAssetsMapper;
import com.tencent.qqpicshow.util.UnicodeInputStream;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.cache.storage.HashCacheStorage;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

@Table(name = "DEmojiItem")
@DatabaseMetaData(metadataClass = CommonDb.class)
public class DEmojiItem extends ResourceModel {
	public static final int TYPE_COMM_DEMOJI = 1;
	public static final int TYPE_INTER_DEMOJI = 2;
	
	/**
	 * Lock values are distinct bits (1, 2, 4), so several can be combined in lock with bitwise OR.
	 */
	public static final int TYPE_LOCK_NO = 0;
	public static final int TYPE_LOCK_WEIXIN = 1;
	public static final int TYPE_LOCK_QZONE = 1 << 1;
	public static final int TYPE_LOCK_WEIBO = 1 << 2;
	
	public static final String COLUMN_ID = "sid";
	public static final String COLUMN_NAME = "name";
	public static final String COLUMN_THUMB = "thumb";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_THEME = "theme";
	public static final String COLUMN_TYPE = "type";
	public static final String COLUMN_CATEGORY = "category";
	public static final String COLUMN_SUBCATEGORY = "subcategory";
	public static final String COLUMN_SIZE = "size";
	public static final String COLUMN_TIME = "mt";
	public static final String COLUMN_LAYERC = "layerc";
	public static final String COLUMN_LAYERA = "layera";
	public static final String COLUMN_CONFIG = "config";
	public static final String COLUMN_LOCK = "lock";
	public static final String COLUMN_WORDLEVEL = "wordlevel";
	public static final String COLUMN_INDEX = "seq";
	public static final String COLUMN_LABEL = "label";
	public static final String COLUMN_ISADDWORD = "isAddWord";
	public static final String COLUMN_WORDS = "words";
	@Column(name = COLUMN_ID)
	@SerializedName("id")
	public int id;
	@Column(name = COLUMN_NAME)
	@SerializedName("name")
	public String name;
	@Column(name = COLUMN_THUMB)
	@SerializedName("thumb")
	public String thumb;
	@Column(name = COLUMN_DATA)
	@SerializedName("data")
	public String data;
	@Column(name = COLUMN_THEME)
	@SerializedName("theme")
	public int theme;
	@Column(name = COLUMN_TYPE)
	@SerializedName("type")
	public int type;
	@Column(name = COLUMN_CATEGORY)
	@SerializedName("category")
	public int category;
	@Column(name = COLUMN_SUBCATEGORY)
	@SerializedName("subcategory")
	public int subcategory;
	@Column(name = COLUMN_SIZE)
	@SerializedName("size")
	public int size;
	@Column(name = COLUMN_TIME)
	@SerializedName("mt")
	public int modifytime;
	@Column(name = COLUMN_LAYERC)
	@SerializedName("layerc")
	public String layerc;
	@Column(name = COLUMN_LAYERA)
	@SerializedName("layera")
	public String layera;
	@Column(name = COLUMN_CONFIG)
	@SerializedName("config")
	public String config;
	@Column(name = COLUMN_LOCK)
	@SerializedName("lock")
	public int lock = TYPE_LOCK_NO;
	@Column(name = COLUMN_WORDLEVEL)
	@SerializedName("wordlevel")
	public String wordlevel;
	@Column(name = COLUMN_INDEX)
	@SerializedName("seq")
	public int seq;
	@Column(name = COLUMN_LABEL)
	@SerializedName("label")
	public String label;
	@Column(name = COLUMN_ISADDWORD)
	@SerializedName("isAddWord")
	public boolean isAddWord;
	@Column(name = COLUMN_WORDS)
	@SerializedName("words")
	public String words;
	
	/**
	 * Not persisted: angle through h come from parseWordLevel, and layerA and layerC from parse,
	 * rebuilt from the string columns on every parse.
	 */
	public int angle;
	public int top;
	public int left;
	public int maxCount;
	public int w;
	public int h;
	public String[] layerA;
	public String[] layerC;
	
	/**
	 * Counts reUnzip attempts for an asset-mapped url; only the first attempt schedules an unzip,
	 * so parse and reUnzip cannot keep calling each other.
	 */
	private int reUnzipNum = 0;
	
	/**
	 * Overlay anchors keyed by their id; putting a duplicate id replaces the earlier entry, so a
	 * repeated parse does not add copies.
	 */
	private SparseArray<FrameWordDescpt> wordList = new SparseArray<FrameWordDescpt>();
	
	private ZipStorage zipStorage;
	
	@Override
	public int getSId() {
		return id;
	}
	
	/**
	 * Pixel gap inserted between adjacent characters of the overlay text.
	 */
	static final int BLANK_DIS = 2;
	/**
	 * Rewrites each non-empty entry in place as unzip directory plus "/" plus the entry. This
	 * needs zipStorage, so parse must create it first. Apply it only once per array, because a
	 * second pass would prefix the directory again.
	 */
	private void makeCompletePath(String[] layer){
		if(layer != null){
			for(int i = 0; i < layer.length; i++){
				if(!TextUtils.isEmpty(layer[i])){
					layer[i] = zipStorage.getFile().getAbsolutePath() + "/" + layer[i];
				}
			}
		}
	}
	
	/**
	 * Takes one of three paths. Without item_conf.txt it calls reUnzip. When layera, layerc and
	 * config are all non-empty, it re-parses those strings without touching the files. Otherwise
	 * it reads item_conf.txt and copies its values into the string columns, and the file named
	 * under config is read into config.
	 */
	@Override
	public void parse() {
		zipStorage = new ZipStorage(data);
		File confile = new File(zipStorage.getFile()
				.getAbsolutePath(), "item_conf.txt");
		if(!confile.exists()){
			reUnzip();
		}else{
			// Cached columns from an earlier parse avoid reading item_conf.txt again; layerA and
			// layerC must still be rebuilt because they are not persisted.
			if(!TextUtils.isEmpty(layera)&&!TextUtils.isEmpty(layerc)
				&&!TextUtils.isEmpty(config)){
				layerA = parseLayerArray(layera, layerA);
				layerC = parseLayerArray(layerc, layerC);
				
				makeCompletePath(layerA);
				makeCompletePath(layerC);

				if (!TextUtils.isEmpty(wordlevel)) {
					parseWordLevel(wordlevel);
				}

				TSLog.w("alreay parsed, id:" + id);
				return;
			}
			InputStream is = null;
			boolean needParse = false;
			try {
				is = new FileInputStream(confile);
	
				String json = StringUtil.getFromStream(is);
				// An empty conf file is handled like a missing one: another unzip is tried and
				// nothing is changed.
				if(TextUtils.isEmpty(json)) {
					reUnzip();
					TSLog.e("func updateDataFromStream, json is null, id:" + id);
					return;
				}
	
				JsonElement element = new JsonParser().parse(json);
				
				JsonObject dataObject = element.getAsJsonObject();
				// All three keys are required; if any is missing no field changes and an unzip is
				// retried. Past this check the has() tests for layerA, layerC and config below are
				// therefore always true.
				if(!dataObject.has("layerA") || !dataObject.has("layerC") || !dataObject.has("config")){
					reUnzip();
					return;
				}
				
				needParse = true;
				if (dataObject.has("wordLevel")) {
					// toString() keeps the raw JSON text, so the stored column can be re-parsed by
					// parseWordLevel on the cached path.
					wordlevel = dataObject.get("wordLevel").toString();
					parseWordLevel(wordlevel);
				}
				if(dataObject.has("layerA")){
					layera = dataObject.get("layerA").toString();
					layerA = parseLayerArray(layera, layerA);
					makeCompletePath(layerA);
				}
				if(dataObject.has("layerC")){
					layerc = dataObject.get("layerC").toString();
					layerC = parseLayerArray(layerc, layerC);
					makeCompletePath(layerC);
				}
				if(dataObject.has("config")){
					// In item_conf.txt, config is a file name relative to the unzip directory; the
					// field ends up holding that file's content, not the name.
					String desc = dataObject.get("config").getAsString();
					File descfile = new File(zipStorage.getFile().getAbsolutePath(), desc);
					if(!descfile.exists()){
						reUnzip();
						return;
					}
					
					FileInputStream fileInputStream = new FileInputStream(descfile);
					try {
						String dc = Charset.defaultCharset().name();
						UnicodeInputStream inputStream = new UnicodeInputStream(fileInputStream, dc);
						inputStream.getEncoding();
						config = StringUtil.getFromStream(inputStream);
						inputStream.close();
					} finally {
						fileInputStream.close();
					}
				}
				
				// Only rows already in the database (non-null getId()) are saved; an unsaved item
				// keeps the parsed values in memory only.
				if(needParse&&getId() != null){
					save();
				}
				
			} catch (Exception ioe) {
				ioe.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * Allocated from the first levels array seen and reused afterwards, so its length is fixed by
	 * that first array.
	 */
	private int[] levelNumbers;
	
	/**
	 * If isAddWord is absent, the current isAddWord value decides, and when it is false every
	 * other key is skipped. Float coordinates are truncated toward zero; for example, top 12.7
	 * becomes 12. A words value from the JSON is taken only while words is still empty, so text
	 * already set wins.
	 */
	private void parseWordLevel(String wordLevel){
		TSLog.d("parseWordLevel begins.");
		JsonElement element = new JsonParser().parse(wordLevel);
		JsonObject wordLevelJson = element.getAsJsonObject();
		
		if (wordLevelJson.has("isAddWord")) {
			int addWordValue = wordLevelJson.get("isAddWord").getAsInt();
			// Only the value 1 turns the overlay on; 0, 2 or any other number turns it off.
			isAddWord = (1 == addWordValue);
		}
		
		if (!isAddWord) {
			TSLog.d("parseWordLevel ends not add word.");
			return;
		}
		
		if (wordLevelJson.has("words")) {
			if (TextUtils.isEmpty(words)) {
				words = wordLevelJson.get("words").getAsString();
			}
		}
		
		if(wordLevelJson.has("angle")){
			angle = wordLevelJson.get("angle").getAsInt();
		}
		
		if(wordLevelJson.has("maxCount")){
			maxCount = wordLevelJson.get("maxCount").getAsInt();
		}
		
		if(wordLevelJson.has("top")){
			top = (int) wordLevelJson.get("top").getAsFloat();
		}
		
		if(wordLevelJson.has("left")){
			left = (int) wordLevelJson.get("left").getAsFloat();
		}
		
		if(wordLevelJson.has("w")){
			w = (int) wordLevelJson.get("w").getAsFloat();
		}
		
		if(wordLevelJson.has("h")){
			h = (int) wordLevelJson.get("h").getAsFloat();
		}
		
		if (wordLevelJson.has("levels")) {
			JsonArray levelsArray = wordLevelJson.get("levels").getAsJsonArray();
			if (levelNumbers == null) {
				levelNumbers = new int[levelsArray.size()];
			}
			for (int i = 0; i < levelsArray.size(); i++) {
				levelNumbers[i] = levelsArray.get(i).getAsInt();
				TSLog.d("number:" + levelNumbers[i]);
			}
			TSLog.d("levelNumbers.size:" + levelNumbers.length);
		}
		
		if (wordLevelJson.has("wordlist")) {
			JsonArray wordListJson = wordLevelJson.get("wordlist").getAsJsonArray();
			for (int i = 0; i < wordListJson.size(); i++) {
				JsonObject obj = wordListJson.get(i).getAsJsonObject();
				FrameWordDescpt frameItem = new FrameWordDescpt();
				if (obj.has("id")) {
					frameItem.id = obj.get("id").getAsInt();
					TSLog.d("id:" + frameItem.id);
				}
				
				if (obj.has("x")) {
					frameItem.x = (int) obj.get("x").getAsFloat();
					TSLog.d("x:" + frameItem.x);
				}
				
				if(obj.has("y")){
					frameItem.y = (int) obj.get("y").getAsFloat();
					TSLog.d("y:" + frameItem.y);
				}
				
				if (obj.has("color")) {
					frameItem.color = obj.get("color").getAsString();
					TSLog.d("color:" + frameItem.color);
				}
				// An entry without an id key gets id 0, so several such entries overwrite one
				// another.
				wordList.put(frameItem.id, frameItem);
			}
		}
		
		TSLog.d("parseWordLevel ends.");
	}
	
	/**
	 * Returns a new array of the JSON array's strings. For non-array JSON it returns the passed-in
	 * layer unchanged, which is why callers pass the current field.
	 */
	private String[] parseLayerArray(String string, String[] layer){
		JsonElement dataElemet = new JsonParser().parse(string);
		
		if(dataElemet.isJsonArray()){
			JsonArray array = dataElemet.getAsJsonArray();
			layer = new String[array.size()];
			for(int i = 0; i < array.size(); i++){
				layer[i] = array.get(i).getAsString();
			}
		}
		
		return layer;
	}

	/**
	 * Null both when levels was never parsed and when it was an empty array, so callers need only
	 * one null check.
	 */
	public int[] getWordLevelIndex() {
		return ((levelNumbers != null)&&(levelNumbers.length != 0)) 
				? levelNumbers : null;
	}
	
	/**
	 * Returns one bitmap per wordList entry in ascending id order, as SparseArray keeps its keys
	 * sorted. Returns null when the overlay is off; single entries are null when the text is
	 * blank.
	 */
	public Bitmap[] getWordLevelBitmaps() {
		if (!isAddWord) {
			return null;
		}
		
		Bitmap[] rst = new Bitmap[wordList.size()];
		for (int i = 0; i < rst.length; i++) {
			rst[i] = getWordLevelBitmap(wordList.valueAt(i));
		}
		return rst;
	}
	/**
	 * Draws the trimmed words one character at a time onto a new 200x200 bitmap. The text is
	 * centred on the anchor's y, stacked vertically, when angle is 90, and on its x, laid out
	 * horizontally, otherwise. The character cell width is taken as the text size. descpt.color
	 * must be a string Color.parseColor accepts, such as #ff0000.
	 */
	private Bitmap getWordLevelBitmap(FrameWordDescpt descpt){
		if (!isAddWord) {
			return null;
		}
		
		if (descpt == null) {
			TSLog.w("descpt is null");
			return null;
		}
		if (words == null || TextUtils.isEmpty(words.trim())) {
			TSLog.w("word is null.");
			return null;
		}
		// Trimming here also changes the stored words field.
		words = words.trim();
		TSLog.d("words:" + words + ",color:" + descpt.color);
		Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		Typeface fontFace = Typeface.createFromAsset(Configuration.getApplication().getAssets(), "fonts/otherfont.ttf");
		Canvas canvas = new Canvas();
		canvas.setBitmap(bitmap);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		if(words.length() <= 5){
			paint.setTextSize(32);
		}else{
			paint.setTextSize(28);
		}
		
		paint.setColor(Color.parseColor(descpt.color));
		paint.setTypeface(fontFace);
		paint.setAntiAlias(true);
		int fontHeight = (int) Math.abs(paint.getFontMetrics().ascent);
		int fontWidth = (int) paint.getTextSize();
		// Offsets that centre one character cell inside the w by h word box.
		int marginLeft = ((w - fontWidth) / 2);
		int marginTop = ((h - fontHeight) / 2);
		if (angle == 90) {
			int initY;
			// Vertical start baseline: for 4 characters with fontHeight 30, initY = y - 1*30 -
			// 1.5*2 = y - 33, and each next character sits 32 lower. For 3 characters it is y - 0
			// - 15 - 0.5*2 = y - 16.
			if (words.length() % 2 == 0) {
				initY = (int) (descpt.y - (words.length() / 2 - 1) * fontHeight - ((words.length()/2 - 1) + 0.5)
						* BLANK_DIS);
			} else {
				initY = (int) (descpt.y - (words.length() / 2 - 1) * fontHeight - 0.5f * fontHeight - ((words.length()/2 - 1) + 0.5)
						* BLANK_DIS);
			}
			for (int i = 0; i < words.length(); i++) {
				canvas.drawText(words.substring(i, i + 1), left + marginLeft, initY + fontHeight * i + i
						* BLANK_DIS, paint);
			}
			
		} else {
			int initX;
			// Horizontal start: for 4 characters with fontWidth 32, initX = x - 2*32 - 1.5*2 = x -
			// 67, stepping 34 per character. For 3 characters it is x - 32 - 16 - 1*2 = x - 50.
			// The baseline is one font height below the centred box top.
			if(words.length() % 2 == 0){
				initX = (int) (descpt.x - words.length() / 2 * fontWidth - (words.length() / 2 - 1 + 0.5)
						* BLANK_DIS);
			}else{
				initX = (int) (descpt.x - words.length() / 2 * fontWidth - 0.5f * fontWidth - words.length() / 2
						* BLANK_DIS);
			}
			for (int i = 0; i < words.length(); i++) {
				canvas.drawText(words.substring(i, i + 1), initX + fontWidth * i + i
						* BLANK_DIS, marginTop + fontHeight + top, paint);
			}
		}
		TSLog.d("marginleft:" + marginLeft + ",fontWidth:" + fontWidth);
		return bitmap;
	}
	
	/**
	 * Cached dashed outline of the word box, built on first request and again after recycle().
	 */
	private Bitmap wordBorderBitmap = null;
	/**
	 * Draws the four edges of the box at left, top with size w by h, using 3px dashes and gaps in
	 * #e7dbcc. parseWordLevel must have set the geometry first; otherwise all edges collapse to
	 * zero length at the origin.
	 */
	public Bitmap getBorderBitmap(){
		if(wordBorderBitmap == null || wordBorderBitmap.isRecycled()){
			Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);
			Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	        mPaint.setAntiAlias(true);
	        mPaint.setStrokeWidth(2);
	        mPaint.setColor(Color.parseColor("#e7dbcc"));
	        PathEffect effects = new DashPathEffect(new float[]{3,3},1);
	        mPaint.setPathEffect(effects);
			canvas.drawLine(left, top, left + w, top, mPaint);
			canvas.drawLine(left, top, left, top + h, mPaint);
			canvas.drawLine(left + w, top, left + w, top + h, mPaint);
			canvas.drawLine(left, top + h, left + w, top + h, mPaint);
			wordBorderBitmap = bitmap;
		}
		return wordBorderBitmap;
	}
	
	/**
	 * The field keeps pointing at the recycled bitmap; getBorderBitmap detects isRecycled and
	 * redraws.
	 */
	public void recycle(){
		if(wordBorderBitmap != null && !wordBorderBitmap.isRecycled()){
			wordBorderBitmap.recycle();
			TSLog.d("recycled....");
		}
	}

	/**
	 * The data url comes first when set. The theme thumbnail comes from the manager matching type,
	 * and any other type adds none.
	 */
	@Override
	public List<String> getDownloadRsc() {
		List<String> rsc = new LinkedList<String>();
		
		if (!TextUtils.isEmpty(data)) {
			rsc.add(data);
		}
		
		if (TYPE_COMM_DEMOJI == type) {
			String thumb = DEmojiManager.getInstance().getThumbById(theme);
			if (!TextUtils.isEmpty(thumb)) {
				rsc.add(thumb);
			}
		}
		
		if(TYPE_INTER_DEMOJI == type){
			String thumb = InterDEmojiManager.getInstance().getThumbById(theme);
			if (!TextUtils.isEmpty(thumb)) {
				rsc.add(thumb);
			}
		}
		
		return rsc;
	}
	
	/**
	 * Empty until both layer arrays exist, that is, before a parse has filled them.
	 */
	@Override
	public String toString(){
		String s = "";
		if(layerA != null && layerC != null){
			String a = "";
			for(int i = 0; i < layerA.length; i++){
				a += layerA[i] + ",";
			}
			
			String c = "";
			for(int i = 0; i < layerC.length; i++){
				c += layerC[i] + ",";
			}

			s = "id:" + id + "," 
				+ "name:" + name + ","
				+ "data:" + data + ","
				+ "layerA:" + layerA.length + ":" + a + ":" 
				+ "layerC:" + layerC.length + ":" + c + ","
				+ "cofig:" + config;
			
		}
		
		return s;
	}
	
	/**
	 * Anchor point and colour for one drawing of the overlay text; x is used by horizontal layout
	 * and y by vertical layout.
	 */
	public static final class FrameWordDescpt {
		int id;
		int x;
		int y;
		String color;

		@Override
		public String toString() {
			return "\nid:" + id + "\nx:" + x + "\ny:" + y + "\ncolor:" + color;
		}
	}

	/**
	 * For an asset-mapped url, schedules at most one unzip per object; its success re-enters
	 * parse() and its failure does nothing. Otherwise it deletes the downloaded cache file and the
	 * unpacked directory, and blanks layera, layerc and config, saving if the row exists. A later
	 * parse then cannot take the cached-column path.
	 */
	private void reUnzip() {
		if(URLAssetsMapper.exists(data)){
			reUnzipNum++;
			if(reUnzipNum < 2){
				DEmotionUnzipThread.UnZipData unZipData = new DEmotionUnzipThread.UnZipData();
				unZipData.url = data;
				unZipData.handler = new DEmotionUnzipThread.UnZipData.CallBack() {
					
					@Override
					public void onSuccess() {
						DEmojiItem.this.parse();
					}
					
					@Override
					public void onFail() {
					}
				};
				ResourceDownloader.getInstance().excuteUnzip(unZipData);
			}
		}else{
			HashCacheStorage storage = new HashCacheStorage(data);
			if(storage.getFile().exists()){
				Util.deleteFile(storage.getFile());
			}
			
			// zipStorage is set by parse, which is the only caller path here.
			File zif = zipStorage.getFile();
			if(zif.exists()){
				Util.deleteFile(zif);
			}
			
			layera = "";
			layerc = "";
			config = "";
			if (getId() != null) {
				save();
			}
		}
	}

}
