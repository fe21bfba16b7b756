/*
 * Builds and sends a generic command over WNS. The constructor records the command, a raw
 * parameter string and device info, and installs a parser that reads the reply into
 * CommInterfaceRsp. Callers chain addParams, addBinaryData or addParamAdData, anonymous and
 * setType, then call execute. Because the superclass receives a null request struct, the inherited
 * packData builds the CommInterfaceReq lazily through getReqStruct from this state.
 */
package com.tencent.qqpicshow.task;

import android.os.Build;
import android.text.TextUtils;

import com.qq.taf.jce.JceInputStream;
import com.qq.taf.jce.JceStruct;
import com.tencent.qqpicshow.Configuration;
import com.tencent.qqpicshow.task.PicShowApp.CommDataType;
import com.tencent.qqpicshow.task.PicShowApp.CommDevInfo;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceReq;
import com.tencent.qqpicshow.task.PicShowApp.CommInterfaceRsp;
import com.tencent.qqpicshow.util.CompressUtil;
import com.tencent.snslib.connectivity.http.EncodedNameValuePair;
import com.tencent.snslib.connectivity.wns.WnsDelegate;
import com.tencent.snslib.connectivity.wns.WnsTask;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.ArrayUtil;
import com.tencent.snslib.util.Checker;
import com.tencent.snslib.util.DeviceUtil;

import java.nio.charset.Charset;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;

public class WnsCommonTask extends WnsJceTask {
    private String cmd;
    private String params;
    private CommDevInfo devinfo;
    private boolean zip;
    private byte[] data;
    public List<NameValuePair> nameValuePairs = new LinkedList<NameValuePair>();
    /**
     * The data type defaults to Binary, and setType accepts only values from Binary up to Text.
     */
    private int type = CommDataType.Binary.value();

    public WnsCommonTask(String cmd, String params) {
        super(cmd, null);
        CommDevInfo info = new CommDevInfo();
        info.setImei(DeviceUtil.getIMEICode(Configuration.getInstance().getAppContext()));
        info.setQua(Configuration.getAppWnsQua());
        // Produces, for example, "Android4.4", with no space between the prefix and the release
        // string.
        info.setOsver("Android" + Build.VERSION.RELEASE);
        this.cmd = cmd;
        this.params = params;
        this.devinfo = info;
        setWnsResponseProcessor(new WnsTask.WnsResponseProcessor<CommInterfaceRsp>() {

            @Override
            public CommInterfaceRsp processResponse(WnsTask task, byte[] resData) {
                CommInterfaceRsp rsp = null;
                try {
                    JceInputStream ins = new JceInputStream(resData);
                    // Strings in the reply are decoded as UTF-8, and any parse failure is logged
                    // and yields a null response.
                    ins.setServerEncoding("UTF-8");
                    rsp = new CommInterfaceRsp();
                    rsp.readFrom(ins);
                } catch (Exception e) {
                    TSLog.e("parse wns resp data error:" + resData.length);
                    e.printStackTrace();
                    rsp = null;
                }
                return rsp;
            }
        });
    }
    
    public WnsCommonTask addParams(final String key, final String value) {
        // Empty keys or values are logged and dropped rather than stored.
        if(TextUtils.isEmpty(key) || TextUtils.isEmpty(value)){
            TSLog.e("add empty key or value key="+key+",value="+value);
        } else {
            NameValuePair pair = ArrayUtil.findFirst(nameValuePairs,
                    new ArrayUtil.EqualeOP<NameValuePair>() {
                @Override
                public boolean test(NameValuePair src) {
                    return src.getName().equals(key);
                }
            });
            // A repeated key overwrites the stored value in place, so adding the same key twice
            // keeps one entry at its first position.
            if(pair == null){
                pair = new EncodedNameValuePair(key,value);
                nameValuePairs.add(pair);
            } else {
                ((EncodedNameValuePair) pair).setValue(value);
            }
        }
        return this;
    }
    
    public WnsCommonTask(String cmd) {
        this(cmd,null);
    }
    
    public WnsCommonTask anonymous(){
        setAnonymous(true);
        return this;
    }
    
    public WnsCommonTask addBinaryData(byte[] data,boolean zip) {
        this.data = data;
        this.zip = zip;
        return this;
    }
    
    public void setType(int type) {
        // Out-of-range values are ignored, leaving the previous type.
        if(type < CommDataType.Binary.value() || type > CommDataType.Text.value()) {
            return;
        }
        this.type = type;
    }
    
    public WnsCommonTask addParamAdData(String adReportString) {
        // Replaces any binary data set earlier and turns compression off; the string is encoded
        // with the platform default charset.
        this.data = adReportString.getBytes(Charset.defaultCharset());
        this.zip = false;
        return this;
    }
    
    public String getSendParamString() {
        String result = this.params;
        if(TextUtils.isEmpty(result)) {
            result = "";
        }
        // A non-empty raw params string wins outright, and the name-value pairs are sent only when
        // it is null or empty.
        if(TextUtils.isEmpty(result)){
            result = TextUtils.join("&", nameValuePairs);
        }
        return result;
    }
    
    @Override
    public JceStruct getReqStruct() {
        TSLog.d("cmd:"+cmd);
        TSLog.d("params:"+this.params);
        TSLog.d("zip:"+zip);
        CommInterfaceReq req = new CommInterfaceReq();
        req.setCmd(this.cmd);
        req.setParams(getSendParamString());
        // The gzip flag follows zip even when no data is attached, while the data is compressed
        // only when it is non-empty and zip is set.
        req.setGzip(this.zip?1:0);
        req.setDevinfo(this.devinfo);
        req.setDataType(this.type);
        if(!Checker.isEmpty(data)){
           if(zip){
               req.setData(CompressUtil.compress(this.data));
           } else {
               req.setData(this.data);
           }
        }
        return req;
    }

    
    public void execute() {
        TSLog.d("execute...");
        WnsDelegate.execute(this);
    }
}
