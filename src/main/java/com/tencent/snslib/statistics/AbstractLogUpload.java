package com.tencent.snslib.statistics;

/**
 * Base for log upload components: subclasses format a record to send and are told after the server
 * accepts it.
 */
public abstract class AbstractLogUpload {
    protected long mBegin;
    protected long mEnd;
    /**
     * 上报的日志大小
     */
    protected int mSize;
    /**
     * 上报哪个级别以上的数据
     */
    protected int mLevel;

    /**
     * 设置组件基本参数
     * @param size 最大上报大小
     * @param level 上报等级,小于此等级的数据，不上报
     */
    public void setData(int size,int level) {
        this.mSize = size;
        mLevel = level;
    }

    /**
     * 根据指定的格式，获取上传的数据记录
     * @return 返回后上传
     */
    public abstract String getRecord();
    
    /**
     * 数据成功发送到服务器,发送成功后，调用
     */
    public abstract void postSucess();
}
