/*
 * Gives a builder its input per theme: getNextTheme steps to the following theme and
 * getInputByTheme returns that theme's build arguments.
 */
package com.tencent.qqpicshow.emoji;

/**
 * Emoji生成输入, 仅仅处理生成信息的获取
 */
public interface IEmojiInput {
    
    void init();
    
    int getNextTheme();
    
    Object getInputByTheme(int theme);
}
