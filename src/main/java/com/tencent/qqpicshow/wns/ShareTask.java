/*
 * Sends a share request under the "picshow.share" command and decodes the reply. The request and
 * an optional listener are set through setters before the task runs. packData turns the request
 * into bytes. The processor registered in the constructor reads the reply into a response object,
 * notifies the listener when one is present, and returns the object.
 */
package com.tencent.qqpicshow.wns;

import com.qq.taf.jce.JceInputStream;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareShowReq;
import com.tencent.qqpicshow.server.jce.PicShowApp.T_ShareShowRsp;
import com.tencent.snslib.connectivity.wns.WnsTask;
import com.tencent.snslib.statistics.TSLog;

/**
 * 分享作品的WnsTask
 */
public class ShareTask extends WnsTask {
	private T_ShareShowReq mShareShowReq = null;
	private T_ShareShowRsp mShareShowRsp = null;
    private ShareResponseListener mShareResonseListener = null;

    public ShareTask() {
    	super();
        // The processor is typed to T_ShareShowRsp. It reuses one response object across replies,
        // so each readFrom overwrites the fields a listener saw earlier.
        setWnsResponseProcessor(new WnsResponseProcessor<T_ShareShowRsp>() {
             public T_ShareShowRsp processResponse(WnsTask task, byte[] response) {
                 JceInputStream inputStream = new JceInputStream(response);
                 if(mShareShowRsp == null)
                	 mShareShowRsp = new T_ShareShowRsp();
                 mShareShowRsp.readFrom(inputStream);
                 if(mShareResonseListener != null)
                	 mShareResonseListener.processShareResp(mShareShowRsp);
                 return mShareShowRsp;
             }
         });
    }
    
    public void setShareShowReq(T_ShareShowReq shareShowReq)
    {
    	this.mShareShowReq = shareShowReq;
    }
    
    public void setShareResponseListener(ShareResponseListener resonseListener)
    {
    	this.mShareResonseListener = resonseListener;
    }
    /** 打包 */
    @Override
    public byte[] packData() {
        byte[] buffer = null;
        // With no request set, packing yields a zero-length payload instead of throwing.
        if (mShareShowReq != null)
        {
        	TSLog.e("packDataSize：" + mShareShowReq.toByteArray().length);
        	buffer = mShareShowReq.toByteArray();
        }
        else
        {
        	TSLog.e("packDataSize no req");
        	buffer = new byte[0];
        }
        return buffer;
    }

    /** 获取command*/
    @Override
    public String getCommand() {
        return "picshow.share";
    }

    /** 获取超时时间 (ms)*/
    @Override
    public int getTimeout() {
        // The timeout is 10000 ms, ten seconds.
        return 10000;
    }
    
    public static interface ShareResponseListener
    {
    	public void processShareResp(T_ShareShowRsp shareShowRsp);
    }
}
