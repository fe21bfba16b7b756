/*
 * Maps the type constants to a builder or input class; any other type yields null from both
 * methods.
 */
package com.tencent.qqpicshow.emoji;

/**
 * 表情制作工厂类
 *
 */

public class EmojiFactory {
	public static final int DYNAMIC_EMOJI = 0;
	public static final int INTERACTIVE_EMOJI = 1;
	
	/**
	 * Returns a new builder on each call; its input and options must be set before init, which
	 * reads both.
	 */
	public static AbstractEmojiBuilder createEmoji(int type){
		AbstractEmojiBuilder builder = null;
		if(type == DYNAMIC_EMOJI){
			builder = new DEmojiBuilder();
		}else if(type == INTERACTIVE_EMOJI){
			builder = new InterEmojiBuilder();
		}
		return builder;
	}
	public static AbstractEmojiInput createEmojiInput(int type){
		AbstractEmojiInput input = null;
		if(type == DYNAMIC_EMOJI){
			input = new DEmojiInput();
		}else if(type == INTERACTIVE_EMOJI){
			input = new InterEmojiInput();
		}
		return input;
	}
}
