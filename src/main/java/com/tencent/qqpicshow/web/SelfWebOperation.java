/*
 * Receives commands from a page's JavaScript and hands them to a UI Handler as Messages. The page
 * calls send, which is exposed through @JavascriptInterface. parseCommand decodes the payload into
 * one map per command, holding KEY_COMMAND plus its flattened arguments. excuteCommands wraps each
 * map in a message, and sendHandleMessage routes it to the handler set by setUIHandler. The string
 * constants are the keys and values of that command protocol; start loads the page, and callJs
 * passes a string to the same WebView's loadUrl.
 */
package com.tencent.qqpicshow.web;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.tencent.snslib.statistics.TSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SelfWebOperation implements WebBusiness
{

	public static final String KEY_COMMAND = "__PS_Command__";
	public static final String KEY_FILE_URL = "__PS_File_Url__";

	public static final String KEY_COMMAND_ARG = "__PS_Command_Args__";
	public static final String COMMAND_SAVETO_LOCAL = "__PS_Command_Save_To_Local__";
	public static final String COMMAND_SHARE = "__PS_Command_Share__";
	public static final String COMMAND_NETWORK = "__PS_Command_Network__";
	public static final String COMMAND_COCERN = "__PS_Command_Cocern__";
	public static final String COMMAND_MAKE = "__PS_Command_Make__";

	public static final String KEY_CONCERN_TYPE = "__PS_Concern_Type__";
	public static final String ARGS_CONCERN_MM = "__PS_Concern_Type_WeiXin__";
	public static final String ARGS_CONCERN_SINA = "__PS_Concern_Type_Sina__";
	public static final String ARGS_CONCERN_TENCENT = "__PS_Concern_Type_Tencent_Weibo__";

	public static final String KEY_MAKE_TYPE = "__PS_Make_Type__";
	public static final String ARGS_MAKE_BEAUTY = "__PS_Make_Type_Beautify__";
	public static final String ARGS_MAKE_FUNNY = "__PS_Make_Type_Funny__";
	public static final String ARGS_MAKE_MEILIZHI = "__PS_Make_Type_Meilizhi__";
	public static final String ARGS_MAKE_BIANLIAN = "__PS_Make_Type_Bianlian__";
	public static final String ARGS_MAKE_DONGTAI = "__PS_Make_Type_DongTai_Biaoqing__";
	public static final String ARGS_MAKE_HUDONG = "__PS_Make_Type_Hudong_Biaoqing__";

	public static final String COMMAND_GOTO_MM = "__PS_GO_TO_WeiXin__";
	private WebView mWebView;

	public static final String KEY_SHARE_FRIENDS_URL = "__PS_Share_Recommend_Url__";

	public SelfWebOperation(WebView webView)
	{
		mWebView = webView;
	}

	public void start()
	{
		if (mWebView != null)
		{
			mWebView
					.loadUrl("http://camera.example/mobile/sharetoapp/index.html");
		}
	}

	/**
	 * Receives every message; until setUIHandler is called, sendHandleMessage logs and drops
	 * messages.
	 */
	private Handler mHandler;

	public String getCurrentUrl()
	{
		return null;
	}

	public void setUIHandler(Handler handler)
	{
		mHandler = handler;
	}

	public void getCacheData(Context context)
	{
	}

	@Override
	public void callJs(String function)
	{
		mWebView.loadUrl(function);
	}

	@JavascriptInterface
	public void send(String data)
	{
		TSLog.d(data);
		ArrayList<Map<String, String>> commands = parseCommand(data);
		excuteCommands(commands);
	}

	/**
	 * An empty list posts nothing; each map becomes an EXCUTE_COMMAND message with the map as its
	 * obj.
	 */
	private void excuteCommands(ArrayList<Map<String, String>> commands)
	{
		Message message = null;
		// the message built for each command is sent to the UI handler in order
		for (Map<String, String> commandMap : commands)
		{
			if (message != null)
			{
				sendHandleMessage(message);
			}
			if (commandMap.containsKey(KEY_COMMAND))
			{
				message = Message.obtain(mHandler,
						EXCUTE_COMMAND, commandMap);
			} else
			{
				message = Message.obtain(mHandler,
						ARGS_ERRO);
			}
		}
		if (message != null)
		{
			sendHandleMessage(message);
		}
	}

	/**
	 * Expects a JSON array whose first element is an object with a string field "data", which in
	 * turn holds a JSON array of command objects. For example,
	 * [{"data":"[{\"__PS_Command__\":\"__PS_Command_Share__\",\"__PS_Command_Args__\":{\"__PS_Share_Recommend_Url__\":\"u\"}}]"}]
	 * yields one map with __PS_Command__ = __PS_Command_Share__ and __PS_Share_Recommend_Url__ =
	 * u.
	 */
	private ArrayList<Map<String, String>> parseCommand(String jsondata)
	{
		ArrayList<Map<String, String>> commands = new ArrayList<Map<String, String>>();

		try
		{
			JsonParser parser = new JsonParser();

			JsonElement element = parser.parse(jsondata);
			String firstDecodeJson = "";
			if (!element.isJsonNull() && element.isJsonArray())
			{
				JsonArray array = element.getAsJsonArray();
				firstDecodeJson = array.get(0).getAsJsonObject().get("data")
						.getAsString();
			}
			TSLog.d(firstDecodeJson);
			JsonArray firstDecodeJsonArray = null;

			element = parser.parse(firstDecodeJson);
			if (!element.isJsonNull() && element.isJsonArray())
			{
				firstDecodeJsonArray = parser.parse(firstDecodeJson)
						.getAsJsonArray();
				if (firstDecodeJsonArray != null)
				{
					for (int i = 0; i < firstDecodeJsonArray.size(); i++)
					{
						JsonElement object = firstDecodeJsonArray.get(i);
						if (object.isJsonObject())
						{
							JsonElement command = object.getAsJsonObject().get(
									KEY_COMMAND);

							// Objects without a command are skipped.
							if (command != null && !command.isJsonNull())
							{
								Map<String, String> commandMap = new HashMap<String, String>();
								commandMap.put(KEY_COMMAND,
										command.getAsString());

								JsonElement args = object.getAsJsonObject()
										.get(KEY_COMMAND_ARG);

								// Argument entries share the map with KEY_COMMAND, so an argument
								// using that key would replace the command; each value must
								// convert through getAsString or the whole parse fails.
								if (args != null && !args.isJsonNull() && args.isJsonObject())
								{
									Set<Map.Entry<String, JsonElement>> jset = args
											.getAsJsonObject().entrySet();
									for (Map.Entry<String, JsonElement> entry : jset)
									{
										commandMap.put(entry.getKey(), entry
												.getValue().getAsString());
									}
								}
								commands.add(commandMap);
							}
						}
					}
				}
			}

		} catch (Exception e)
		{
			// Any failure, such as malformed JSON or a missing "data" field, posts JSON_ERRO and
			// still returns the commands collected before it, which send then executes.
			e.printStackTrace();
			Message message = Message.obtain(mHandler,
					JSON_ERRO);
			sendHandleMessage(message);
		}

		return commands;
	}

	private void sendHandleMessage(Message msg)
	{
		// Retargets the message at the current handler, so a message obtained before setUIHandler
		// still goes to the latest handler.
		msg.setTarget(mHandler);
		if (mHandler == null)
		{
			TSLog.d("ui handler is null");
		} else
		{
			msg.sendToTarget();
		}
	}
}
