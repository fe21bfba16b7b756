/*
 * Sends a save request under the "picshow.save" command and decodes the server's reply. A caller
 * sets the request, and optionally a listener, before the task runs. packData serializes the
 * request. The response processor installed in the constructor parses the reply bytes, passes the
 * result to the listener and returns it.
 */
package com.tencent.qqpicshow.wns;

import com.qq.taf.jce.JceInputStream;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_SaveShowReq;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_SaveShowRsp;
import com.tencent.snslib.connectivity.wns.WnsTask;
import com.tencent.snslib.statistics.TSLog;

/**
 * 保存作品到服务器的WnsTask
 */
public class SaveTask extends WnsTask {
	private T_SaveShowReq mSaveShowReq = null;
	private T_SaveShowRsp mSaveShowRsp = null;
    private SaveResponseListener mSaveResonseListener = null;

    public SaveTask() {
    	super();
        // The response object is created on the first reply and refilled on later ones, so a
        // listener receives the same instance each time.
        setWnsResponseProcessor(new WnsResponseProcessor() {
             public Object processResponse(WnsTask task, byte[] response) {
                 JceInputStream inputStream = new JceInputStream(response);
                 if(mSaveShowRsp == null)
                	 mSaveShowRsp = new T_SaveShowRsp();
                 mSaveShowRsp.readFrom(inputStream);
                 if(mSaveResonseListener != null)
                	 mSaveResonseListener.processSaveResp(mSaveShowRsp);
                 return mSaveShowRsp;
             }
         });
    }
    
    public void setSaveShowReq(T_SaveShowReq saveShowReq)
    {
    	this.mSaveShowReq = saveShowReq;
    }
    
    public void setSaveResponseListener(SaveResponseListener resonseListener)
    {
    	this.mSaveResonseListener = resonseListener;
    }
    /** 打包 */
    @Override
    public byte[] packData() {
        byte[] buffer = null;
        // Without a request, an empty byte array is returned rather than failing.
        if (mSaveShowReq != null)
        {
        	TSLog.e("packDataSize：" + mSaveShowReq.toByteArray().length);
        	buffer = mSaveShowReq.toByteArray();
        }
        else
        {
        	TSLog.e("packDataSize no req");
        	buffer = new byte[0];
        }
        return buffer;
    }

    /** 获取command */
    @Override
    public String getCommand() {
        return "picshow.save";
    }

    /** 获取超时时间 (ms) */
    @Override
    public int getTimeout() {
        // 10000 ms is ten seconds.
        return 10000;
    }
    
    public static interface SaveResponseListener
    {
    	public void processSaveResp(T_SaveShowRsp saveShowRsp);
    }
}
