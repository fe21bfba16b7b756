/*
 * Polls a JSON file on a server for the latest content id and tells a SelfCdngetTrigger when the
 * id changed, or when content for the current id is marked as not loaded. A Timer fires mTimerTask
 * immediately and then every 100 minutes. The task only posts message 0 to mHandler, which starts
 * a thread for the HTTP fetch. That thread posts the parsed id back as message 1, and the handler
 * compares it with latest_id, persists any change through PreferenceUtil and calls the trigger.
 * latest_id is read and written only on the handler's thread.
 */
package com.tencent.qqpicshow.web;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.qqpicshow.mgr.PreferenceUtil;
import com.tencent.snslib.statistics.TSLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class SelfWebOperationCdnGet
{
    /**
     * Preference key holding the last id seen, so that after a restart the comparison starts from
     * it rather than "0".
     */
    public static final String ID_KEY = "selfwebop_latest_id";
    /**
     * Cleared to false whenever a new id is stored; otherwise this class only reads it.
     */
    public static final String LOADED_KEY = "selfwebop_loaded";
    private String latest_id = "0";
    private final Timer mTimer = new Timer();
    private SelfCdngetTrigger mSelfCdngetTrigger;

    /**
     * Must be built on a thread with a Looper, because mHandler is created with the no-argument
     * Handler constructor during field initialisation, which throws otherwise. mHandler and
     * mTimerTask are initialised before this body runs, so start can schedule the task here.
     */
    public SelfWebOperationCdnGet(SelfCdngetTrigger trigger)
    {
        this.mSelfCdngetTrigger = trigger;
        latest_id = PreferenceUtil.getCommonStore().get(ID_KEY, "0");
        TSLog.d("SelfWebOperationCdnGet old id:"+latest_id);
        start();
    }

    public void start()
    {
        // Delay 0 and period 1000 * 60 * 100 = 6,000,000 ms, i.e. 100 minutes. The constructor
        // already calls this, and Timer throws IllegalStateException if the same task is scheduled
        // again or the timer was cancelled.
        mTimer.schedule(mTimerTask, 0, 1000 * 60 * 100);
    }

    public void cancel()
    {
        // Stops future polls only; a fetch thread already running can still post its result.
        mTimer.cancel();
    }

    /**
     * Callbacks and latest_id updates run on the looper of the thread that constructed this
     * object.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {

                case 0:
                    // Keeps the network I/O off the handler's thread.
                    new Thread()
                    {
                        @Override
                        public void run()
                        {
                            InputStream inputStream = null;
                            try
                            {
                                URL urlConn = new URL(
                                        "http://appimg.example/picshow/PicShowLastContentId.json");
                                if (null != urlConn)
                                {
                                    HttpURLConnection httpConn = (HttpURLConnection) urlConn
                                            .openConnection();
                                    // Only connecting has a 5-second timeout; no read timeout is
                                    // set here.
                                    httpConn.setConnectTimeout(5000);
                                    httpConn.setDoInput(true);
                                    httpConn.setRequestMethod("GET");
                                    if (HttpURLConnection.HTTP_OK == httpConn
                                            .getResponseCode())
                                    {
                                        inputStream = httpConn.getInputStream();
                                    }
                                }

                                // Any exception below, including a body that is not a JSON object
                                // with "latest_id", is printed and posts no message.
                                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                                byte[] data = new byte[32];
                                int len = -1;
                                while (-1 != (len = inputStream.read(data)))
                                   bos.write(data, 0, len);
                                // Decoded with the platform default charset; a body such as
                                // {"latest_id":"123"} posts "123" as message 1.
                                String latestIdFile = new String(bos.toByteArray());
                                TSLog.d("PicShowLastContentId:"+latestIdFile);
                                if (!TextUtils.isEmpty(latestIdFile))
                                {
                                    JsonParser jsonParser = new JsonParser();
                                    JsonElement jsonElement = jsonParser
                                            .parse(latestIdFile.trim());
                                    if (null != jsonElement
                                            && !jsonElement.isJsonNull())
                                    {
                                        JsonObject jobj = jsonElement
                                                .getAsJsonObject();
                                        String newID = jobj.get("latest_id")
                                                .getAsString();
                                        Message.obtain(mHandler,1,newID).sendToTarget();
                                    }
                                }
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            } finally
                            {
                                if (inputStream != null)
                                {
                                    try
                                    {
                                        inputStream.close();
                                    } catch (IOException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }.start();
                    break;
                case 1:
                    String newID = (String)msg.obj;
                    TSLog.d("SelfWebOperationCdnGet:"+newID);
                    // A different id is persisted, the loaded flag is cleared, then getNewID runs;
                    // the same id only triggers haveNotLoaded while the flag is false.
                    if (!latest_id.equals(newID))   
                    {
                        latest_id = newID;
                        PreferenceUtil.getCommonStore().put(ID_KEY,newID);
                        PreferenceUtil.getCommonStore().putBoolean(LOADED_KEY,false);
                        mSelfCdngetTrigger.getNewID();
                    }else
                    {
                        if(!PreferenceUtil.getCommonStore().getBoolean(LOADED_KEY,false))
                        {
                            mSelfCdngetTrigger.haveNotLoaded();
                        }
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private TimerTask mTimerTask = new TimerTask()
    {
        @Override
        public void run()
        {
            mHandler.sendEmptyMessage(0);
        }
    };

    /**
     * Both callbacks run on mHandler's thread.
     */
    public interface SelfCdngetTrigger
    {
        void getNewID();
        void haveNotLoaded();
    }
}
