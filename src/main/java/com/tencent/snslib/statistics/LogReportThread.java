/*
 * Background uploader that repeatedly drains unposted log rows from the database and reports them
 * as one URL-encoded JSON event. Each pass sleeps waittime ms and loads up to querySize rows at or
 * above level. It stops the thread if fewer than half a batch is waiting. Otherwise it packs rows
 * into JSON until the estimated size reaches upsize, sends the event, and marks the sent id range
 * as posted. A failed send ends the loop.
 */
package com.tencent.snslib.statistics;

import android.content.Context;
import android.os.SystemClock;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogReportThread extends Thread{
    private Context mContext;
    private int level = 1;
    private int upsize = 412;
    private int waittime = 0;
    private int querySize = 0;
    private int mBegin = 0;
    private int mEnd = 0;

	public LogReportThread(Context ctx, int level, int upsize, int waittime){
		this.level = level;
		this.upsize = upsize;
		this.waittime = waittime;
        mContext = ctx;
		if (waittime <= 0)
		    this.waittime = 0;

		// upsize is raised to at least 512, so querySize below is at least 5; e.g. an upsize of
		// 412 becomes 512 and gives a querySize of 5.
		if (this.upsize < 512)
		    this.upsize = 512;

        // Each row is budgeted about 100 units of upsize, so e.g. an upsize of 2000 gives batches
        // of 20 rows.
        querySize = this.upsize/100;
	}

	@Override
	public void run(){
		// Exceptions escaping runReport, such as database errors, end the thread silently.
		try{
			runReport();
		}catch(Exception e){
		}
	}
	
	private void runReport(){
	    while (true){
            TSLog.v("start runReport");
            SystemClock.sleep(waittime);

            List<LogRecord> mListLogRecords = LogDBHelper.getInstance().getUnPostedLogRecord(querySize, level);
            final int size = mListLogRecords.size();
            TSLog.v("after get data, size:" + size);
            // With querySize 5, 5/2 is 2, so a pass with 0 or 1 rows ends the thread, while 2 or
            // more are sent. The check also keeps get(0) below from running on an empty list.
            if (size < querySize/2) {
                TSLog.v("size < querysize/2, size:" + size + ",querysize:" + querySize);
                return;
            }

            // Rows arrive in id order, so these start as the first and last ids of the batch read.
            mBegin = Integer.valueOf(mListLogRecords.get(0).mId);
            mEnd = Integer.valueOf(mListLogRecords.get(size - 1).mId);

            int des_level = 0;
            String versionName = null;

            TSLog.v("before json");
            JSONObject dataObject = new JSONObject();
            try {
                if(des_level == 0){
                    versionName = "default";
                }
                dataObject.put("ver", versionName);
                dataObject.put("osver", android.os.Build.MODEL);
                dataObject.put("sdk_int", android.os.Build.VERSION.SDK_INT);
                dataObject.put("sdk_release", android.os.Build.VERSION.RELEASE);

                JSONArray jsonArray = new JSONArray();

                int current_size = 0;
                for(int i =0;i<size;i++){
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("uin",mListLogRecords.get(i).mUin);
                    jsonObject.put("time",mListLogRecords.get(i).mTime);
                    String tag = mListLogRecords.get(i).mTag;
                    String content = mListLogRecords.get(i).mContent;

                    // Content is cut to 200 characters before it goes into both the JSON and the
                    // size estimate.
                    if (content.length() > 200) {
                        content = content.substring(0, 200);
                    }
                    jsonObject.put("content", tag + " " + content);
                    jsonArray.put(jsonObject);

                    // estimated size of one record, including fixed overhead
                    current_size = current_size+tag.length()+91+content.length();
                    // Once the running estimate reaches upsize, the batch is cut at this row and
                    // mEnd shrinks, so later rows stay unposted for the next pass. E.g. with
                    // upsize 512 and rows of a 10-character tag and 200-character content, the
                    // estimate is 301 and then 602, ending after the second row.
                    if (current_size >= upsize){
                        mEnd = Integer.valueOf(mListLogRecords.get(i).mId);
                        TSLog.v("size:" + size + ", but end=" + i + ", id=" + mEnd);
                        break;
                    }
                }

                dataObject.put("data", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                String data = URLEncoder.encode(dataObject.toString(),"UTF-8");
                HashMap<String, String> data_map = new HashMap<String, String>();
                data_map.put("data", data);
                AnalysisAdapter.getInstance().reportEvent(mContext, "log_upload", data_map);

                // Rows are marked as posted only after reportEvent returns without throwing;
                // otherwise they stay at status 0 and the method returns.
                LogDBHelper.getInstance().updatePostedLogRecord(mBegin, mEnd);
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
	    }
	}
}
