package com.tencent.qqpicshow.emoji;

/**
 * Emoji构造器, 主要实现各种Emoji的生成(互斥)
 * InterEmoji: 动画表情 
 */
public interface IEmojiBuilder {

    /**
     * 初始化, 一般为设置参数(需同步)
     */
    void init();

    /**
     * 当前任务的停止
     */
    void stop();

    /**
     * 清理
     * 1.清理之前没用的数据
     * 2.清理临时文件
     */
    void clear();
    
    /**
     * 按主题(ID)生成所有表情
     * @param theme 主题ID
     */
    void buildFromThemeOf(int theme);
    
    /**
     * 重新生成某个表情
     */
    void rebuildSingle(int theme, int item, Object extra);
}
