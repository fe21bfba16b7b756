// Stands in for the WeChat Open SDK's WXEmojiObject (an animated emoji file to send).
package com.tencent.mm.sdk.openapi;

import java.io.File;

public class WXEmojiObject implements WXMediaMessage.IMediaObject {
	public String emojiPath;

	public WXEmojiObject(String path) {
		emojiPath = path;
	}

	@Override
	public boolean checkArgs() {
		return emojiPath != null && new File(emojiPath).isFile();
	}
}
