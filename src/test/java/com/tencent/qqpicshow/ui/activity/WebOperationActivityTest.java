/*
 * Tests the bridge commands that WebOperationActivity receives from its operation page. open()
 * starts the server and opens the screen with is_new set, which loads PAGE. send() fetches that
 * page's HTML, finds the wvjbscheme link naming a marker, and passes it to the WebView client as a
 * tap would. started() sends a command, then polls for the intent it starts and resumes the screen
 * afterwards. The tests cover the make commands, a queued message carrying two commands, and the
 * save, share, network, follow and WeChat commands.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.tencent.qqpicshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import serverstub.PicShowServer;

@RunWith(RobolectricTestRunner.class)
public class WebOperationActivityTest {
	/**
	 * The operation page served by PicShowServer; its links carry the bridge URL for each command.
	 */
	static final String PAGE = "http://camera.example/mobile/sharetoapp/index.html";
	/**
	 * The picture the save command downloads; its hashCode names the saved file.
	 */
	static final String PIC = "http://appimg.example/push/1.png";

	static ActivityController<WebOperationActivity> open() {
		PicShowServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return Robolectric.buildActivity(WebOperationActivity.class, new Intent().putExtra("is_new", true)).setup();
	}

	/** A tap on the served page's link whose bridge URL names the marker: the engine hands the URL to the client. */
	static void send(ActivityController<WebOperationActivity> c, String marker) throws Exception {
		String page = new String(new URL(PAGE).openStream().readAllBytes(), UTF_8);
		// The marker goes into the regex unescaped, and group 1 is the whole wvjbscheme URL of the
		// first matching link.
		Matcher link = Pattern.compile("href=\"(wvjbscheme:[^\"]*" + marker + "[^\"]*)\"").matcher(page);
		assertTrue(link.find());
		WebView wv = c.get().findViewById(R.id.webview);
		// Calling the client's shouldOverrideUrlLoading directly delivers the link the way the
		// engine would when it is followed.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, link.group(1));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the command started (waiting for a download), back on this one after. */
	static Intent started(ActivityController<WebOperationActivity> c, String marker) throws Exception {
		send(c, marker);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		// Some commands start their screen only after a download, so the intent is polled for up
		// to 100 rounds of 50 ms.
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(c.get()).getNextStartedActivity();
		}
		// Resuming brings this screen back as if returning from the started one.
		c.pause().resume();
		return next;
	}

	@Test
	public void makeCommandOpensItsModule() throws Exception {
		ActivityController<WebOperationActivity> c = open();
		assertEquals(PAGE, shadowOf((WebView) c.get().findViewById(R.id.webview)).getLastLoadedUrl());
		Intent i = started(c, "__PS_Make_Type_Funny__");
		assertEquals(ResCenterPackActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("show_title", false));
		assertEquals(FlagChooseActivity.class.getName(),
				started(c, "__PS_Make_Type_Bianlian__").getComponent().getClassName());
	}

	@Test
	public void everyCommandOfAMessageIsCarriedOut() throws Exception {
		ActivityController<WebOperationActivity> c = open();
		WebView wv = c.get().findViewById(R.id.webview);
		// the first command comes without arguments
		String commands = "[{\"__PS_Command__\":\"__PS_Command_Network__\"},{\"__PS_Command__\":\"__PS_Command_Make__\","
				+ "\"__PS_Command_Args__\":{\"__PS_Make_Type__\":\"__PS_Make_Type_Funny__\"}}]";
		// The command array is a JSON string inside the data field of a one-message array, so its
		// quotes are escaped; the whole message is then URL-encoded into the json parameter.
		String message = "[{\"data\":\"" + commands.replace("\"", "\\\"") + "\"}]";
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv,
				"wvjbscheme://__WVJB_QUEUE_MESSAGE__?json=" + URLEncoder.encode(message, "UTF-8"));
		Intent next = null;
		for (int t = 0; t < 100 && next == null; t++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(c.get()).getNextStartedActivity();
		}
		// The network command answers by loading a javascript: URL that calls _networkCallback
		// with 1. The make command in the same message then opens the pack picker.
		assertEquals("javascript:window.WebViewJavascriptBridge._networkCallback(1)", shadowOf(wv).getLastLoadedUrl());
		assertEquals(ResCenterPackActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void saveShareNetworkConcernAndWeChatCommands() throws Exception {
		ActivityController<WebOperationActivity> c = open();
		WebOperationActivity a = c.get();
		send(c, "__PS_Command_Network__");
		assertEquals("javascript:window.WebViewJavascriptBridge._networkCallback(1)",
				shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// save to local downloads the picture into the works folder; share hands that file on
		send(c, "__PS_Command_Save_To_Local__");
		for (int t = 0; t < 100 && ShadowToast.shownToastCount() == 0; t++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(a.getString(R.string.wo_save_ok), ShadowToast.getTextOfLatestToast());
		// The saved file is named picshow_webop, then PIC's hashCode as eight hex digits, then
		// .png; for example, a hash of 255 gives picshow_webop000000ff.png in the storage home.
		File saved = new File(com.tencent.snslib.Configuration.getInstance().getStorageHome(),
				"picshow_webop" + String.format("%08x", PIC.hashCode()) + ".png");
		assertTrue(saved.length() > 0);
		Intent share = started(c, "__PS_Command_Share__");
		assertEquals(ShareEntranceActivity.class.getName(), share.getComponent().getClassName());
		assertEquals(saved.getPath(), share.getStringExtra("selected_picfile"));
		// The WeChat command starts a component in the com.tencent.mm package.
		assertEquals("com.tencent.mm", started(c, "__PS_GO_TO_WeiXin__").getComponent().getPackageName());
		assertEquals(BindSinaWeiboActivity.class.getName(),
				started(c, "__PS_Concern_Type_Sina__").getComponent().getClassName());
		// following on Tencent Weibo needs a login, then the server takes it
		send(c, "__PS_Concern_Type_Tencent_Weibo__");
		TextView tip = a.findViewById(R.id.left_tips_text);
		// Without a login, the follow command is refused with the login-and-retry tip.
		assertEquals(a.getString(R.string.fail_unlogin_login_retry), tip.getText().toString());
		LoginActivityTest.login("secret", new Intent());
		send(c, "__PS_Concern_Type_Tencent_Weibo__");
		// After logging in, the same command is sent again, and the tip is polled until it shows
		// the thanks-for-following text.
		for (int t = 0; t < 100 && !tip.getText().toString().equals(a.getString(R.string.wo_thks_concern)); t++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(a.getString(R.string.wo_thks_concern), tip.getText().toString());
	}
}
