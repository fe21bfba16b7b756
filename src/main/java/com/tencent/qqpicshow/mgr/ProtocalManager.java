/*
 * Fetches cloud patterns and hot words from the server through WnsCommonTask requests, uploads a
 * charm picture and then requests the friend charm ranking, reports a user, and requests a
 * location-based rank. Each fetch sends an "mt" value, which stays 0 while the matching local
 * table is empty. Parsed fetch results go as a message to a background looper thread, which writes
 * them to the database and then posts a message to mSynHandler so the listener is called. The
 * upload path chains uploadCharmPicFile, then getCharmRank, then the caller's listener, which also
 * replaces the stored CharmRank rows. One shared instance comes from getInstance, and its
 * constructor starts the looper thread.
 */
package com.tencent.qqpicshow.mgr;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.listener.CommJceTaskListener;
import com.tencent.qqpicshow.listener.OnCharmPicUploadListener;
import com.tencent.qqpicshow.listener.OnCharmRankObtainedListener;
import com.tencent.qqpicshow.listener.OnCloudPattenObtainedListener;
import com.tencent.qqpicshow.listener.OnHotWordsObtainedListener;
import com.tencent.qqpicshow.model.CharmRank;
import com.tencent.qqpicshow.model.CloudPatten;
import com.tencent.qqpicshow.model.HotWord;
import com.tencent.qqpicshow.task.PicShowApp.CommDataType;
import com.tencent.qqpicshow.task.WnsCommonTask;
import com.tencent.qqpicshow.upload.impl.UploadPictureResult;
import com.tencent.qqpicshow.upload.task.UploadJPGTask;
import com.tencent.qqpicshow.util.ProtocalHelper;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.task.TaskException;
import com.tencent.snslib.task.TaskListener;
import com.tencent.snslib.util.NetworkUtil;

import java.io.File;
import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

public class ProtocalManager {
	/**
	 * Message codes: the two CALLBACK codes are handled by mSynHandler and the two WRITE_TO_DB
	 * codes by mAsynHandler; the values are distinct so the switch cases cannot collide.
	 */
	public final static int MSG_CLOUD_PATTEN_CALLBACK = -15724527;
	public final static int MSG_WRITE_CLOUD_PATTEN_TO_DB = -15724528;
	public final static int MSG_HOTWORDS_CALLBACK= -15724525;
	public final static int MSG_WRITE_HOTWORDS_TO_DB= -15724526;
	
	private static ProtocalManager mInstance = null;
	private Thread mLooperThread;
	/**
	 * Built with the no-argument Handler constructor while the instance is constructed, so it
	 * binds to the looper of the thread that first calls getInstance; on Android that thread must
	 * already have a looper or the constructor throws.
	 */
	private Handler mSynHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			
			// The database write has already finished on the looper thread, so the listener gets
			// code 0 and null data; the new patterns reach the caller only through the table just
			// written.
			case MSG_CLOUD_PATTEN_CALLBACK:
			{
				OnCloudPattenObtainedListener listener = (OnCloudPattenObtainedListener) msg.obj;
				if(listener != null)
					listener.OnCloudPattenObtained(0, null);
				break;
			}
			case MSG_HOTWORDS_CALLBACK:
			{
				OnHotWordsObtainedListener listener = (OnHotWordsObtainedListener) msg.obj;
				if(listener != null)
					listener.onHotWordsObtained(0, null);
				break;
			}
			default:
				break;
			}
		}
		
	};
	/**
	 * Assigned on MessageThread after Looper.prepare, so it stays null until that thread has run;
	 * stopLooper and both fetch success paths dereference it.
	 */
	private Handler mAsynHandler = null;
	
	private ProtocalHelper mProtocalHelper;
	
	protected ProtocalManager()
	{
		// The helper is created before the looper starts; both the fetch methods and the worker
		// messages depend on this order.
		mProtocalHelper = new ProtocalHelper();
		startLooper();
	}

	/**
	 * Lazy singleton; synchronized so concurrent first calls cannot build two instances, each of
	 * which would start its own looper thread.
	 */
	public synchronized static ProtocalManager getInstance()
	{
		if(mInstance == null)
			mInstance = new ProtocalManager();
		return mInstance;
	}
	
	private void startLooper()
	{
		mLooperThread = new MessageThread();
		mLooperThread.start();
	}
	
	/**
	 * Quits the looper behind mAsynHandler, which ends Looper.loop in MessageThread, so no further
	 * database writes are processed.
	 */
	public void stopLooper()
	{
		mAsynHandler.getLooper().quit();
	}
	/**
	 * get the jce string from the server, and save the data into the database.
	 */
	public void getCloudPatten(final OnCloudPattenObtainedListener listener)
	{

		//get the old db size
		int oldPattenSize = new Select().from(CloudPatten.class).execute().size();
		// mt stays 0 when the CloudPatten table is empty; otherwise it is read from the helper
		// under the command name, and either value is sent as the "mt" parameter.
		long mt = 0;
		
		if(oldPattenSize>0)
			mt = mProtocalHelper.getMT("picshow.getcloudpattern");
		TSLog.d("param->mt:"+mt);
		
		WnsCommonTask getCloudTask = new WnsCommonTask("picshow.getcloudpattern", null).anonymous();
		getCloudTask.addParams("mt", Long.toString(mt));
		// onError passes the server code and message straight to the listener; nothing is written
		// to the database.
		getCloudTask.addTaskListener(new CommJceTaskListener()
		{
			@Override
			public void onError(int retCode, String msg) {
				TSLog.e("onError, retCode:"+retCode+",msg:"+msg);
				if(listener!=null)
					listener.OnCloudPattenObtained(retCode, msg);
			}

			@Override
			public void onSuccess(JsonObject jsonObject) 
			{
				TSLog.d("onSuccess, jsonObject:"+jsonObject);
				// An empty reply calls the listener directly, with nothing new to save.
				if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) 
				{
					if(listener != null)
						listener.OnCloudPattenObtained(0, null);
					return;
				}
				String jsonString = jsonObject.toString();
				// The JSON object is turned back into a string only so the helper can parse it
				// into model objects.
				List<CloudPatten> cloudPatten = mProtocalHelper.parseCloudPattenJson(jsonString);
				if(cloudPatten != null&& cloudPatten.size() >0)
				{
						ComplexObj obj = new ComplexObj();
						obj.data = cloudPatten;
						obj.listener = listener;
						// Hands the list and listener to the looper thread packed in one
						// ComplexObj, because a Message carries a single obj; the listener is
						// called only after the write finishes.
						Message msg = mAsynHandler.obtainMessage(MSG_WRITE_CLOUD_PATTEN_TO_DB, obj);
						msg.sendToTarget();
				}
				else
				{
					//nothing new to save, callback directly
					if(listener != null)
						listener.OnCloudPattenObtained(0, null);
				}
				
			}
		});
		// The request runs asynchronously; results arrive through the listener registered above.
		getCloudTask.execute();
	}

	/**
	 * get the jce string from the server, and save the data into the database.
	 */
	public void getHotWords(final OnHotWordsObtainedListener listener)
	{
		//get the old db size
		int oldHotWordSize = new Select().from(HotWord.class).execute().size();
		long mt = 0;
		
		// Same rule as for patterns: mt is 0 while the HotWord table is empty.
		if(oldHotWordSize>0)
			mt = mProtocalHelper.getMT("picshow.gethotwords");
		TSLog.d("param->mt:"+mt);
		
		WnsCommonTask getHotWordsTask = new WnsCommonTask("picshow.gethotwords", null).anonymous();
		getHotWordsTask.addParams("mt", Long.toString(mt));
		getHotWordsTask.addTaskListener(new CommJceTaskListener()
		{
			@Override
			public void onError(int retCode, String msg) {
				TSLog.e("onError, retCode:"+retCode+",msg:"+msg);
				// Unlike the pattern fetch, the error message is dropped and the listener receives
				// null data with the code.
				if(listener!=null)
					listener.onHotWordsObtained(retCode, null);
			}

			@Override
			public void onSuccess(JsonObject jsonObject) 
			{
				TSLog.d("onSuccess, jsonObject:"+jsonObject);
				if (jsonObject == null || TextUtils.isEmpty(jsonObject.toString())) 
				{
					if(listener != null)
						listener.onHotWordsObtained(0, null);
					return;
				}
				String jsonString = jsonObject.toString();
				List<HotWord> hotWordsList = mProtocalHelper.parseHotWords(jsonString);
				if(hotWordsList != null&& hotWordsList.size() >0)
				{
						ComplexObj obj = new ComplexObj();
						obj.data = hotWordsList;
						obj.listener = listener;
						Message msg = mAsynHandler.obtainMessage(MSG_WRITE_HOTWORDS_TO_DB, obj);
						msg.sendToTarget();
				}
				else
				{
					//nothing new to save, callback directly
					if(listener != null)
						listener.onHotWordsObtained(0, hotWordsList);
				}
				
			}
		});
		getHotWordsTask.execute();
	}
	
	
	/**
	 * Bundles a parsed list with its listener for one Message; the receiving case casts both
	 * fields according to the message code.
	 */
	final class ComplexObj
	{
		public Object data;
		public Object listener;
	}
	/**
	 * Runs the worker looper: Looper.prepare must come before creating the Handler, since the
	 * no-argument constructor binds to the current thread's looper, and Looper.loop then blocks,
	 * dispatching messages until stopLooper quits it.
	 */
	private class MessageThread extends Thread
	{
        public void run()
        {
        	//create the handler for this thread
            Looper.prepare();
            mAsynHandler = new Handler()
            {
            	
				public void handleMessage(Message msg) 
            	{
            		switch(msg.what)
            		{
            		
            		case MSG_WRITE_CLOUD_PATTEN_TO_DB:
            		{
            			
            			ComplexObj obj = (ComplexObj) msg.obj;
            			List<CloudPatten> cloudPatten = (List<CloudPatten>) obj.data;
            			OnCloudPattenObtainedListener listener = (OnCloudPattenObtainedListener) obj.listener;
            			// All existing CloudPatten rows are deleted first, so afterwards the table
            			// holds only the non-null items of the latest list.
            			new Delete().from(CloudPatten.class).execute();
    					for(CloudPatten item : cloudPatten)
    					{
    						if(item != null)
    							item.save();
    					}
    					// Posting to mSynHandler moves the listener call off the worker thread
    					// onto the thread that mSynHandler is bound to.
    					mSynHandler.obtainMessage(MSG_CLOUD_PATTEN_CALLBACK,listener).sendToTarget();
            			
            			break;
            		}
            		case MSG_WRITE_HOTWORDS_TO_DB:
            		{
            			
            			ComplexObj obj = (ComplexObj) msg.obj;
            			List<HotWord> hotWordList = (List<HotWord>) obj.data;
            			OnHotWordsObtainedListener listener = (OnHotWordsObtainedListener) obj.listener;
    					// Unlike the pattern case, existing HotWord rows are not deleted before
    					// saving.
    					for(HotWord item : hotWordList)
    					{
    						if(item != null)
    							item.save();
    					}
    					mSynHandler.obtainMessage(MSG_HOTWORDS_CALLBACK,listener).sendToTarget();
            			
            			break;
            		}
            		default:
            			break;
            		}
            	}
			};
			
            Looper.loop();
        }
	}
	
	/**
	 * Wraps the caller's listener in a CommJceTaskListener that parses the ranking reply, then
	 * starts the upload-then-rank chain.
	 */
	public void uploadPicAndGetFriendCharmRank(final int point, String filename,final OnCharmRankObtainedListener listener)
	{
		uploadPicAndGetFriendCharmRank(point, filename, new CommJceTaskListener() {
			
			@Override
			public void onSuccess(JsonObject jsonObject) {
				if(jsonObject == null)
				{
					if(listener != null)
						listener.onCharmRankObtained(JSON_EMPTY_ERROR, null, -1, -1, -1);
					return;
				}
				TSLog.e("json:"+jsonObject.toString());
				// Expected reply shape: a FriendSortResult object holding "defeat", "total",
				// "myself", "post" and "top"; a missing member makes these chained getters throw.
				JsonObject result = jsonObject.get("FriendSortResult").getAsJsonObject();
				
				int defeat = result.get("defeat").getAsInt();
				int total = result.get("total").getAsInt();
				List<CharmRank> charmRanks = new LinkedList<CharmRank>() ;
				JsonObject myCharmJsonObject = result.get("myself").getAsJsonObject();
				CharmRank myCharm = getCharmRank(myCharmJsonObject);
				myCharm.rank = myCharmJsonObject.get("rank").getAsInt();
				// The "myself" entry is given the logged-in uin, because getCharmRank sets uin
				// only when the reply includes one.
				myCharm.uin = WnsDelegate.getUin();
				
				List<CharmRank> postCharms = getCharmRankList(result.get("post").getAsJsonArray() );
				List<CharmRank> topCharms = getCharmRankList(result.get("top").getAsJsonArray() );
				
				// List order is top entries, then the user, then the post entries; for example, 2
				// top and 1 post entry give 4 items with the user at index 2.
				if(topCharms != null && topCharms.size() > 0)
					charmRanks.addAll(topCharms);
				charmRanks.add(myCharm);
				if(postCharms != null && postCharms.size() >0)
					charmRanks.addAll(postCharms);
				
				// The listener is called before the database is updated, so it runs before the
				// stored rows are replaced.
				if(listener != null)
					listener.onCharmRankObtained(0, charmRanks,myCharm.rank,defeat,total);
				
				//save the data into db
				new Delete().from(CharmRank.class).execute();
				for(CharmRank item:charmRanks)
				{
					if(item != null)
						item.save();
				}
			}
			
			// Returns null, not an empty list, for a null or empty array, which is why the callers
			// check for null.
			private List<CharmRank> getCharmRankList(JsonArray jsonArray) {
				List<CharmRank> rankList  ;
				if(jsonArray== null || jsonArray.size() == 0)
					return null;
				rankList = new LinkedList<CharmRank>();
				
				for(int i=0;i<jsonArray.size();i++)
				{
					CharmRank curObj = getCharmRank(jsonArray.get(i).getAsJsonObject());
					rankList.add(curObj);
				}
				return rankList;
			}

			// Maps the reply keys onto CharmRank: "thumbnail" becomes thumb, "head_url" becomes
			// avatar and "value" becomes point. Only "uin" is optional; any other missing key
			// makes get(...) return null and the call throw.
			private CharmRank getCharmRank(JsonObject jsonObject)
			{
				TSLog.d("json:"+jsonObject);
				CharmRank charm = new CharmRank();
				JsonElement uinElement = jsonObject.get("uin");
				if(uinElement!= null)
					charm.uin =uinElement.getAsString();
				charm.nick = jsonObject.get("nick").getAsString();
				charm.rank = jsonObject.get("rank").getAsInt();
				charm.url = jsonObject.get("url").getAsString();
				charm.thumb = jsonObject.get("thumbnail").getAsString();
				charm.avatar = jsonObject.get("head_url").getAsString();
				charm.point = jsonObject.get("value").getAsInt();
				return charm;
			}

			@Override
			public void onError(int retCode, String msg) {
				listener.onCharmRankObtained(retCode, null,-1,-1,-1);
			}
		});
	}
	/**
	 * upload the file
	 * @param point
	 * @param filename
	 * @param listener
	 */
	private void uploadPicAndGetFriendCharmRank(final int point, String filename,final CommJceTaskListener listener)
	{

		long mt = mProtocalHelper.getMT("picshow.getcloudpattern");
		// On a successful upload, the returned URL and the point value are sent in the rank
		// request; on failure, the upload code and message go to the wrapped listener's onError.
		uploadCharmPicFile(filename, new OnCharmPicUploadListener() {
			
			@Override
			public void onSuccess(String url) 
			{
				getCharmRank(point,url, listener);
			}
			
			@Override
			public void onFail(int code, String msg) {
				if(listener != null)
					listener.onError(code, msg);
			}
		});
		TSLog.d("param->mt:"+mt);
	}
	
	/**
	 * Sends a JSON body with the picture URL and point under the "picshow.charmvalue" command,
	 * with the data type set to Json. The reply goes to the listener passed in.
	 */
	private void  getCharmRank(final int point, String url,CommJceTaskListener listener) {
		WnsCommonTask getCharmRankTask = new WnsCommonTask("picshow.charmvalue", null).anonymous();
		JsonObject json = new JsonObject();
		json.addProperty("url", url);
		json.addProperty("value", point);
		getCharmRankTask.setType(CommDataType.Json.value());
		getCharmRankTask.addBinaryData(json.toString().getBytes(),false);
		getCharmRankTask.addTaskListener(listener);
		getCharmRankTask.execute();
	}

	private void uploadCharmPicFile(String filename,final OnCharmPicUploadListener listener) {
		
		// Fails early with code -1 when there is no network and -2 when the user is not logged in,
		// passing localized messages from string resources.
		if (!NetworkUtil.isNetworkAvailable()) 
		{
			if(listener != null)
				listener.onFail(-1, Configuration.getApplication().getResources().getString(R.string.hint_network_not_available));
			return;
		} 
		else if (!WnsDelegate.hasLoggedIn()) 
		{
			if(listener != null)
				listener.onFail(-2, Configuration.getApplication().getResources().getString(R.string.unlogin_please_login));
			return;
		}
		
		File file = new File(filename);
		
		long pictime = System.currentTimeMillis();
		UploadJPGTask uploadAvatarTask;

		uploadAvatarTask = new UploadJPGTask(file);

		uploadAvatarTask.addTaskListener(new TaskListener<UploadPictureResult>() 
		{
			@Override
			public void onTaskStart() {
				TSLog.d("upload file, task start");
			}

			@Override
			public void onTaskProgressUpdated(int totalSize, int currentSize) {
				
				TSLog.v("upload file, onTaskProgressUpdated, totalSize:"
						+ totalSize + ",currentSize:" + currentSize);
			}

			@Override
			public void onTaskFinished(UploadPictureResult result) {
				
				TSLog.d("upload file, SUCCESS, result:" + result.toString());
				if(listener != null)
					listener.onSuccess(result.sURL);
			}

			@Override
			public void onTaskCancelled(UploadPictureResult result) {
				// A cancelled upload is only logged; the listener gets neither onSuccess nor
				// onFail.
				TSLog.d("upload file, onTaskCancelled,result"+result.sURL);
			}

			@Override
			public void onTaskFailed(UploadPictureResult result,
					TaskException ex) {
				TSLog.d("upload file, FAILURE, result:" + result + ",ex:"
						+ ex);
				if(listener != null)
					listener.onFail(ex.getErrorCode(), ex.getMessage());
			}
		});
		
		uploadAvatarTask.run();

	}
	/**
	 * report some guys
	 * @param reportUin
	 * @param url
	 */
	public void charmReport(String reportUin, String url)
	{
		// Uses the same command as the rank request, told apart by the "type" parameter "accuse".
		WnsCommonTask charmReportTask = new WnsCommonTask("picshow.charmvalue", null).anonymous();
		JsonObject json = new JsonObject();
		// Long.valueOf throws NumberFormatException for a non-numeric uin, before any request is
		// sent.
		json.addProperty("accused_uin", Long.valueOf(reportUin));
		json.addProperty("accused_url", url);
		charmReportTask.addParams("type", "accuse");
		charmReportTask.addBinaryData(json.toString().getBytes(),false);
		charmReportTask.setType(CommDataType.Json.value());
		charmReportTask.addTaskListener(new CommJceTaskListener() {
			
			@Override
			public void onSuccess(JsonObject jsonObject) {
				TSLog.d("report succ:");
			}
			
			@Override
			public void onError(int retCode, String msg) {
				TSLog.e("report error:"+retCode);
			}
		});
		charmReportTask.execute();
		//change the local db
		List<CharmRank> ranks = new Select().from(CharmRank.class).where("uin="+reportUin).execute();
		for(int i =0;i<ranks.size();i++)
		{
			CharmRank rank = ranks.get(i);
			rank.stat = CharmRank.STATE_REPORTED;//change status
			rank.save();
		}
	}

	/**
	 * base on the lbs, get the charm rank info
	 */
	public void getLbsRank(final int point,String longitude,String latitude,final OnCharmRankObtainedListener listener) 
	{
		TSLog.d("getLbsRank, point:"+point +",longitude:"+longitude+",latitude:"+latitude);
		// The request body carries the coordinates as strings and the point value; the reply is
		// read from top-level "defeat", "rank" and "total".
		WnsCommonTask lbsRankTask = new WnsCommonTask("picshow.lbsrank", null).anonymous();
		JsonObject json = new JsonObject();
		json.addProperty("longitude", longitude);
		json.addProperty("latitude", latitude);
		json.addProperty("value", point);
		lbsRankTask.addParams("type", "lbs");
		lbsRankTask.addBinaryData(json.toString().getBytes(Charset.defaultCharset()),false);
		lbsRankTask.setType(CommDataType.Json.value());
		lbsRankTask.addTaskListener(new CommJceTaskListener() {
			@Override
			public void onSuccess(JsonObject jsonObject) {
				TSLog.d("succ:"+jsonObject);
				if(jsonObject == null)
				{
					if(listener != null)
						listener.onCharmRankObtained(JSON_EMPTY_ERROR, null, -1, -1, -1);
					return;
				}
				TSLog.d("getlbsrank:"+jsonObject.toString());
				int defeat = jsonObject.get("defeat").getAsInt();
				int rank = jsonObject.get("rank").getAsInt();
				int total= jsonObject.get("total").getAsInt();
				// No ranking list comes back for this request, so the listener gets null with the
				// three numbers.
				if(listener != null)
					listener.onCharmRankObtained(0, null, rank, defeat, total);
			}

			@Override
			public void onError(int retCode, String msg) {
				if(listener != null)
					listener.onCharmRankObtained(retCode, null, -1, -1, -1);
				TSLog.e("error:"+retCode);
			}
		});
		lbsRankTask.execute();
	
	}

	
}
