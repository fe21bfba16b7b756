/*
 * Shares a local image to the WX app through its SDK, to a chat or to the timeline, and can answer
 * a request from the app with an image. Each send checks that the app is installed, checks its API
 * level for timeline targets, builds a WXMediaMessage with a thumbnail and passes it to sendReq.
 * The text from the last rejected version check is kept for getError. File type is judged only
 * from the last three characters of the path. After a successful GIF share, BaseActivity is
 * flagged to show a dialog.
 */
package com.tencent.qqpicshow.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tencent.mm.sdk.openapi.GetMessageFromWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXEmojiObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.activity.BaseActivity;
import com.tencent.snslib.statistics.TSLog;
import com.tencent.snslib.util.BitmapUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class WXShare {

	/**
	 * Created and registered in the constructor with the id from WeChatAPI; every other method
	 * uses it.
	 */
	private IWXAPI wxapi = null;
	private Context context;
	/**
	 * Minimum getWXAppSupportAPI value for timeline sends; a lower value fails with
	 * wx_unsupport_circle.
	 */
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;
	/**
	 * Bounding box in pixels for thumbnails. The smaller box is used for GIFs and web-page shares,
	 * and as a fallback when the larger thumbnail exceeds 32 KB.
	 */
	private static final int THUMB_SIZE = 320;
	private static final int THUMB_SIZE_SMALLER = 200;
	/**
	 * Default failure text until a timeline version check replaces it; nothing restores the
	 * default afterwards.
	 */
	private String strError = "分享微信失败";

	public WXShare(Context context) {
		this.context = context;
		initWXapi(context);
	}

	private void initWXapi(Context context) {
		wxapi = WXAPIFactory.createWXAPI(context, WeChatAPI.getAPPID());
		wxapi.registerApp(WeChatAPI.getAPPID());
	}

	public boolean isWxAppInstalled() {
		if (wxapi.isWXAppInstalled())
			return true;
		else
			return false;
	}

	/**
	 * Returns false when the app is missing, too old for the timeline, or message building throws;
	 * otherwise it returns the result of sendReq. The description serves as both title and
	 * description.
	 */
	public boolean sendToWeixinReq(boolean isTimelineCb, String dessription,
			String imageLocalUrl) {

		if (!wxapi.isWXAppInstalled()) {
			return false;
		}

		if (isTimelineCb) {
			int wxSdkVersion = wxapi.getWXAppSupportAPI();
			TSLog.d("wxSdkVersion:" + wxSdkVersion + ","
					+ TIMELINE_SUPPORTED_VERSION);
			if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
				strError = context.getResources().getString(
						R.string.wx_unsupport_circle);
				return false;
			}
		}
		boolean bSucceed = false;
		try {
			WXMediaMessage msg = createWXMediaMessageFromFile(isTimelineCb,
					imageLocalUrl);
			msg.title = dessription;
			msg.description = dessription;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			bSucceed = wxapi.sendReq(req);
			if (bSucceed) {
				// The dialog flag is raised only after a successful GIF send.
				if (isFileGIF(imageLocalUrl))
					BaseActivity.setNeedShowWXDialog(true);
			}
			return bSucceed;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * Always a timeline share of a web-page object for url, with the image used only as thumbnail.
	 * It applies the same install and version checks as sendToWeixinReq and sets only the title.
	 */
	public boolean sendToFriendCycleWithWebObject(String dessription,
			String imageLocalUrl, String url) {

		if (!wxapi.isWXAppInstalled()) {
			return false;
		}

		// Fixed to true so the message builder and the scene choice take their timeline path.
		boolean isTimelineCb = true;

		int wxSdkVersion = wxapi.getWXAppSupportAPI();
		TSLog.d("wxSdkVersion:" + wxSdkVersion + ","
				+ TIMELINE_SUPPORTED_VERSION);
		if (wxSdkVersion < TIMELINE_SUPPORTED_VERSION) {
			strError = context.getResources().getString(
					R.string.wx_unsupport_circle);
			return false;
		}

		boolean bSucceed = false;
		try {
			WXMediaMessage msg = createWXMediaMessageWithWebOject(isTimelineCb,
					imageLocalUrl, url);
			msg.title = dessription;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isTimelineCb ? SendMessageToWX.Req.WXSceneTimeline
					: SendMessageToWX.Req.WXSceneSession;
			bSucceed = wxapi.sendReq(req);
			if (bSucceed) {
				if (isFileGIF(imageLocalUrl))
					BaseActivity.setNeedShowWXDialog(true);
			}
			return bSucceed;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}

	/**
	 * A GIF sent to a chat becomes an emoji object built from the path; everything else, including
	 * a GIF to the timeline, becomes an image object. A thumbnail is then attached according to
	 * the file type.
	 */
	private WXMediaMessage createWXMediaMessageFromFile(boolean isTimelineCb,
			String imageLocalUrl) throws IOException {

		boolean bgif = isFileGIF(imageLocalUrl);

		WXMediaMessage msg = null;
		if (bgif && !isTimelineCb) {
			WXEmojiObject pageObject = new WXEmojiObject(imageLocalUrl);
			msg = new WXMediaMessage(pageObject);
		} else {
			msg = new WXMediaMessage();
			WXImageObject imgObj = new WXImageObject();
			imgObj.setImagePath(imageLocalUrl);
			msg.mediaObject = imgObj;
		}

		// GIF thumbnails are fitted into the 200 box and encoded here as PNG; the quality argument
		// 85 has no effect for PNG.
		if (bgif) {
			Bitmap thumbBmp = BitmapUtil.loadBitmapFromFile(new File(
					imageLocalUrl), THUMB_SIZE_SMALLER, THUMB_SIZE_SMALLER,
					BitmapUtil.ResizeMode.Fit);
			if (thumbBmp != null) {
				try {
					ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
					thumbBmp.compress(Bitmap.CompressFormat.PNG, 85,
							localByteArrayOutputStream);
					byte[] result = localByteArrayOutputStream.toByteArray();
					msg.thumbData = result;
					localByteArrayOutputStream.close();

				} catch (Exception localException) {
					localException.printStackTrace();
					TSLog.e("put thumb failed");
				}
				// Recycled after encoding, since the bytes already sit in thumbData.
				thumbBmp.recycle();
			}

		} else {
			Bitmap thumbBmp = BitmapUtil.loadBitmapFromFile(new File(
					imageLocalUrl), THUMB_SIZE, THUMB_SIZE,
					BitmapUtil.ResizeMode.Fit);
			if (thumbBmp != null) {
				msg.setThumbImage(thumbBmp);
				// Recycling here is fine because the size check below reads thumbData, which
				// setThumbImage filled from the bitmap.
				thumbBmp.recycle();
				// thumbnail too large: retry with the smaller size
				if (msg.thumbData.length > 32 * 1024) {
					// 32 * 1024 is 32768 bytes; for example, a 40000-byte thumbnail from the 320
					// box is replaced by one from the 200 box, and the result is not checked
					// again.
					thumbBmp = BitmapUtil.loadBitmapFromFile(new File(
							imageLocalUrl), THUMB_SIZE_SMALLER,
							THUMB_SIZE_SMALLER, BitmapUtil.ResizeMode.Fit);
					if (thumbBmp != null) {
						msg.setThumbImage(thumbBmp);
						thumbBmp.recycle();
					}
				}
			}

		}

		return msg;
	}

	/**
	 * For a JPG or GIF path with isTimelineCb, the media object is a web page at url; for other
	 * paths no media object is set. Thumbnails come from the 200 box with transparent pixels
	 * turned white.
	 */
	private WXMediaMessage createWXMediaMessageWithWebOject(
			boolean isTimelineCb, String imageLocalUrl, String url)
			throws IOException {

		boolean bgif = isFileGIF(imageLocalUrl);
		boolean bjpg = isFileJPG(imageLocalUrl);

		WXMediaMessage msg = new WXMediaMessage();
		if (bgif || bjpg) {
			if (isTimelineCb) {
				WXWebpageObject webPageObject = new WXWebpageObject(url);
				msg.mediaObject = webPageObject;
			}

		}

		if (bgif) {
			Bitmap thumbBmp = BitmapUtil.loadBitmapFromFile(new File(
					imageLocalUrl), THUMB_SIZE_SMALLER, THUMB_SIZE_SMALLER,
					BitmapUtil.ResizeMode.Fit);
			if (thumbBmp != null) {
				thumbBmp = changeTransparentToWhite(thumbBmp);
				msg.setThumbImage(thumbBmp);
				thumbBmp.recycle();
			}
		} else if (bjpg) {
			Bitmap thumbBmp = BitmapUtil.loadBitmapFromFile(new File(
					imageLocalUrl), THUMB_SIZE_SMALLER, THUMB_SIZE_SMALLER,
					BitmapUtil.ResizeMode.Fit);
			if (thumbBmp != null) {
				thumbBmp = changeTransparentToWhite(thumbBmp);
				msg.setThumbImage(thumbBmp);
				thumbBmp.recycle();
			}
		}

		return msg;
	}

	public String getError() {
		return strError;
	}

	/**
	 * Answers a request from the app with the given transaction, using the chat form of the
	 * message, so a GIF goes as an emoji object.
	 */
	public boolean sendToWeixinResp(String transaction, String imageLocalUrl) {
		try {
			WXMediaMessage msg = createWXMediaMessageFromFile(false,
					imageLocalUrl);
			GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
			resp.transaction = transaction;
			resp.message = msg;
			return wxapi.sendResp(resp);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Appends the current time in milliseconds, so "img" at 1000 ms gives "img1000"; a null type
	 * yields the time alone.
	 */
	private String buildTransaction(final String type) {
		return type == null ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Needs more than three characters and ignores case, so "a.GIF" and "agif" match but "gif"
	 * alone does not.
	 */
	private boolean isFileGIF(String imageLocalUrl) {
		int length = imageLocalUrl.length();
		if (length > 3
				&& imageLocalUrl.substring(length - 3).equalsIgnoreCase("gif")) {
			return true;
		} else
			return false;
	}

	private boolean isFileJPG(String imageLocalUrl) {
		int length = imageLocalUrl.length();
		if (length > 3
				&& imageLocalUrl.substring(length - 3).equalsIgnoreCase("jpg")) {
			return true;
		} else
			return false;
	}

	/**
	 * Copies pixel by pixel into a new ARGB_8888 bitmap, replacing only fully transparent pixels
	 * (value 0) with opaque white; partly transparent pixels keep their alpha. The input is
	 * recycled, so callers must use the returned bitmap.
	 */
	private Bitmap changeTransparentToWhite(Bitmap oldBmp) {
		if (oldBmp == null) {
			return null;
		}

		int width = oldBmp.getWidth(), height = oldBmp.getHeight();
		Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		for (int i = 0; i < width; i++) {
			for (int j = 0; j < height; j++) {
				int color = oldBmp.getPixel(i, j);
				if (color == Color.TRANSPARENT) {
					color = Color.WHITE;
				}
				newBmp.setPixel(i, j, color);
			}
		}

		oldBmp.recycle();

		return newBmp;
	}

}
