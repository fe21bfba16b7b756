/*
 * Wraps a JCE request struct as a WNS task. packData serializes the struct to bytes for sending,
 * and getCommand names the WNS command, returning an empty string when it is null. When no struct
 * is passed in, subclasses build it by overriding getReqStruct.
 */
package com.tencent.qqpicshow.task;

import com.qq.taf.jce.HexUtil;
import com.qq.taf.jce.JceStruct;
import com.tencent.snslib.connectivity.wns.WnsTask;
import com.tencent.snslib.statistics.TSLog;

public class WnsJceTask <T extends JceStruct> extends WnsTask<T>{
    
    public static final String WNS_CMD_PICSHOW_COMMON = "picshow.comm";
    public static final String WNS_CMD_SAVE_QQSHOW = "picshow.save";
    public static final String WNS_CMD_SHARE_QZONE_WEIBO = "picshow.share";

    public String wnsCommand = null ;
    public JceStruct reqStruct = null;
    
    public WnsJceTask(String wnsCommand, JceStruct reqStruct){
        this.wnsCommand = wnsCommand;
        this.reqStruct = reqStruct;
    }
    
    public JceStruct getReqStruct(){
        return null;
    }
    
    @Override
    public byte[] packData() {
        // The struct from getReqStruct is stored in reqStruct, so later packData calls reuse it
        // instead of rebuilding it.
        if(reqStruct == null) {
            reqStruct = getReqStruct();
        }
        byte[] data;
        if(reqStruct != null){
            data = reqStruct.toByteArray();
            TSLog.d("pack:"+HexUtil.bytes2HexStr(data));
        } else {
            TSLog.e("packDataSize no req");
            // With no struct, an empty byte array is returned instead of throwing.
            data = new byte[0];
        }
        return data;
    }
    
    @Override
    public int getTimeout() {
        return 10000;
    }
    
    @Override
    public String getCommand() {
        return wnsCommand==null?"":wnsCommand;
    }
}
