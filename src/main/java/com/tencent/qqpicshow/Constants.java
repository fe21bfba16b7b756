/*
 * Holds the app's shared preference keys, size limits, intent actions, statistics event names, web
 * addresses and remote command names as static constants, with no methods and no mutable state.
 * Nearly every value is a compile-time constant, so the compiler copies it into each class that
 * reads it, and editing one only reaches callers once they are recompiled. The nested Lib class is
 * the exception: its two values are built at runtime from the application object and its version
 * name. Nested classes group the resource-state keys, the push action and the broadcast actions,
 * and the rest sit flat on the outer class, grouped by prefix.
 */
package com.tencent.qqpicshow;

import com.tencent.qqpicshow.mgr.PkgManager;

import java.io.File;

public final class Constants {
	/**
	 * Shares the number 800 with MAX_PHOTO_SIZE_M and MAX_DECOITEM_SIZE but is a separate
	 * constant, so changing one of them leaves the others as they are.
	 */
	public static final int MAX_DISPLAYBITMAP_SIZE = 800;
	public static final String WEBOP_TITLE = "创意相机-给照片加点料";

	/**
	 * Plain string keys; a key is matched by its exact text, so renaming a constant is harmless
	 * but editing its value makes the code look under a different key.
	 */
	public static final class Resource{
		public static final String _LAST_UPDATE_TIME="_last_update_time";
		public static final String RESCOURCE_CENTER_NEED_UPDATE="resource_center_need_update";
		public static final String _LOADED="_loaded";
		public static final String LATEST_SUITE_PACKAGE_ID="latest_suite_package_id";
		public static final String _DB_HAVE_UPDATE_NEED2CACHE="_db_have_update_need2cache";
	}

	public static final class ServerPush{
		public static final String ACTION_PUSH_MSG="push_msg";
	}


	/**
	 * Unlike the other groups, these fields are not compile-time constants. They are computed
	 * once, when Lib is first initialized, which happens on first access and not when Constants
	 * loads. Configuration must therefore already return the application by then, and any later
	 * change to it is not reflected.
	 */
	public static final class Lib{
		/**
		 * For a files directory F, the value is F followed by the platform separator and "lib",
		 * for example F/lib where the separator is '/'.
		 */
		public static final String LIB_LOCAL_PATH=Configuration.getApplication().getFilesDir()+File.separator+"lib";
		/**
		 * Includes the current version name, so for a version name X the key is initlib_done_X. A
		 * flag stored under one version name is not found under this key once the name changes.
		 */
		public static final String LIB_INIT_DONE="initlib_done_"+PkgManager.getCurrentVersionName(Configuration.getApplicationContext());
	}
	/**
	 * Broadcast action strings. A receiver only gets an intent whose action text equals the one it
	 * registered for, so senders and receivers should both refer to these constants.
	 */
	public static class BroadcastConst{
		public final static String INTENT_CAPTURE_RESULT = "intent_capture_result";
		//响应切屏图标变化
		public final static String INTENT_SCROLL_DIRECTION_CHANGE="intent_scroll_direction_change";
		public final static String INTENT_LBS_CHANGESTATE="intent_lbs_changestate";
		public final static String INTENT_COMM_RES_UPDATE="intent_comm_res_update";
		public final static String INTENT_FLAGFACE_RES_UPDATE="intent_flagface_res_update";
		public final static String INTENT_DEMOJI_RES_UPDATE="intent_demoji_res_update";
		public final static String INTENT_INTERDEMOJI_RES_UPDATE="intent_interdemoji_res_update";
		public final static String INTENT_HOTSTAR_RES_UPDATE="intent_hotstar_res_update";
	};

	public final static String BROADCAST_ACTIVITYGROUP_FINISH="broadcast_activitygroup_finish";
	public final static String BROADCAST_GRIDITEM_CLICK="broadcast_griditem_click";

	/**
	 * Each limit equals the height of the size pair with the same letter below: S is 640, M is 800
	 * and L is 1024.
	 */
	public final static int MAX_PHOTO_SIZE_S=640;
	public final static int MAX_PHOTO_SIZE_M=800;
	public final static int MAX_PHOTO_SIZE_L=1024;
	/**
	 * Computed in int and then widened to long, giving 32*1024*1024 = 33,554,432 bytes. A product
	 * of 2048 MiB or more would overflow int before widening unless a factor is written as a long,
	 * such as 1024L.
	 */
	public final static long MIN_MEMOERY_FOR_PHOTO_SIZE_M=32 * 1024 * 1024;
	/**
	 * 48*1024*1024 = 50,331,648 bytes, which is still within int range before widening.
	 */
	public final static long MIN_MEMOERY_FOR_PHOTO_SIZE_L=48 * 1024 * 1024;
	/**
	 * 单个表情的最大size
	 */
	public final static int MAX_DECOITEM_SIZE=800;
	/**
	 * Height to width is 4:3, and every PHOTO_SIZE pair below keeps it: 480*4/3 = 640, 600*4/3 =
	 * 800 and 768*4/3 = 1024.
	 */
	public final static int IMAGE_HEIGHT_RATE=4;
	public final static int IMAGE_WIDTH_RATE=3;
	/**
	 * Each width is the matching height times IMAGE_WIDTH_RATE divided by IMAGE_HEIGHT_RATE, for
	 * example 640*3/4 = 480.
	 */
	public final static int PHOTO_SIZE_S_W=480;
	public final static int PHOTO_SIZE_S_H=640;
	public final static int PHOTO_SIZE_M_W=600;
	public final static int PHOTO_SIZE_M_H=800;
	public final static int PHOTO_SIZE_L_W=768;
	public final static int PHOTO_SIZE_L_H=1024;
	
	/**
	 * Preference key strings; a stored value is only found again when read under the identical key
	 * text.
	 */
	public final static String PRE_APP_FIRST_RUN_FLAG="app_first_run_flag";
	/**
	 * Holds the same text as UPDATE_LAST_NOT_UPDATE_VERSION_DATE, so reads and writes through
	 * either name address one entry.
	 */
	public final static String PRE_LAST_NOT_UPDATE_VERSION_DATE="last_not_update_version_date";
	public final static String PRE_LAST_NO_UPDATE_VERSION="last_no_update_version";
	
	public final static String UPDATE_LAST_GETCONFIG_TIME="update_last_getconfig_time";
	/**
	 * Same value as PRE_LAST_NOT_UPDATE_VERSION_DATE; changing only one of the two would split
	 * what is now a single key.
	 */
	public final static String UPDATE_LAST_NOT_UPDATE_VERSION_DATE = "last_not_update_version_date";
	public final static String UPDATE_NEVER_UPDATE_VERSION_CODE = "nerver_update_version_code";
	
	/**
	 * Three separate position keys, one for each pager, so each pager's position is kept apart
	 * from the others.
	 */
	public final static String RES_CENTER_FRAME_VIEWPAGER_POS="res_center_frame_viewpager_pos";
	public final static String RES_CENTER_ITEM_VIEWPAGER_POS="res_center_item_viewpager_pos";
	public final static String RES_CENTER_PACK_VIEWPAGER_POS="res_center_pack_viewpager_pos";
	
	public final static String DEFAULT_FILE_SELECT_PIC="default_file_select_pic";
	
	public final static String CLOUD_HISTORY_LIST="cloud_history_list";
	public final static String QQ_FRIEND_CHARM_RANK_NEVER_REMIND="qq_friend_charm_rank_never_remind";
	public final static String DMOTION_DELAULT_ITEM_LIST="dmotion_default_item_list";
	public final static String LBS_CUSTOM_POSITION="lbs_custom_postion";
	
	
	/**
	 * Ends in an underscore, so text appended after it stays visibly separated from the prefix.
	 */
	public final static String TEMP_DELETE_PREFIX="temp_to_delete_";
	//数据服务存储Flag
	public final static String CAPTURE_RESULT="capture_result";	
	/**
	 * These three values use mixed case, unlike most keys here, so a lookup must use exactly this
	 * casing.
	 */
	public final static String FROM_WEIXIN="IsFromWeixin";
	public final static String FROM_QZONE="IsFromQZone";
	public final static String FROM_OTHER_CAPTURE="IsFromOtherApp";
	public final static String GUIDE_PICEFFECTS="guide_piceffects";
	public final static String GUIDE_CARD="guide_card";
	public final static String GUIDE_DMOTION="guide_dmotion";
	
	public final static String SHARE_EMOJI_INFO_KEY="share_emoji_info_key";
	
	/**
	 * Nine event names, one for each entry point in the STAT_INDEX group.
	 */
	public static final String STAT_INDEX_SHOT = "stat_index_shot";
	public static final String STAT_INDEX_DEMOJI = "stat_index_demoji";
	public static final String STAT_INDEX_INTERDEMOJI = "stat_index_interdemoji";
	public static final String STAT_INDEX_EDIT = "stat_index_edit";
	public static final String STAT_INDEX_PACK = "stat_index_pack";
	public static final String STAT_INDEX_MARKET = "stat_index_market";
	public static final String STAT_INDEX_MYWORKS = "stat_index_myworks";
	public static final String STAT_INDEX_APP = "stat_index_app";
	public static final String STAT_INDEX_SET = "stat_index_set";
	
	
	public static final String STAT_CLICKPACK = "stat_clickpack";
	public static final String STAT_CLICKPUSH = "stat_clickpush";
	
	public static final String STAT_TO_INDEX = "stat_to_index";
	public static final String STAT_SNASHOT = "stat_snashot";
	public static final String STAT_LOADPIC_FROMLOCAL = "stat_loadpic_fromlocal";
	public static final String STAT_CALIBRATION = "stat_calibration";
	public static final String STAT_EDIT_ITEM = "stat_edit_item";
	public static final String STAT_EDIT_ITEM_CAMERA = "stat_edit_item_camera";
	public static final String STAT_EDIT_ITEM_DIY = "stat_edit_item_diy";
	
	public static final String STAT_DEMOJI_USEHIS = "stat_demoji_usehis";
	public static final String STAT_DEMOJI_HEAD = "stat_demoji_head";
	public static final String STAT_DEMOJI_KEY = "stat_demoji_key";
	public static final String STAT_DEMOJI_SAVE_KEY = "stat_demoji_save_key";
	public static final String STAT_DEMOJI_SAVE_ITEM = "stat_demoji_save_item";
	public static final String STAT_DEMOJI_SAVE_THEME = "stat_demoji_save_theme";
	public static final String STAT_DEMOJI_SHOT = "stat_demoji_shot";
	/**
	 * Six share targets, each with a plain event and a matching _CLICK event below; the
	 * INTERDEMOJI group repeats the same six pairs.
	 */
	public static final String STAT_DEMOJI_SHARE_QQ = "stat_demoji_share_qq";
	public static final String STAT_DEMOJI_SHARE_QZONE = "stat_demoji_share_qzone";
	public static final String STAT_DEMOJI_SHARE_WX = "stat_demoji_share_wx";
	public static final String STAT_DEMOJI_SHARE_WEIBO = "stat_demoji_share_weibo";
	public static final String STAT_DEMOJI_SHARE_SINA = "stat_demoji_share_sina";
	public static final String STAT_DEMOJI_SHARE_WXCIRCLE = "stat_demoji_share_wxcircle";
	public static final String STAT_DEMOJI_SHARE_QQ_CLICK = "stat_demoji_share_qq_click";
	public static final String STAT_DEMOJI_SHARE_QZONE_CLICK = "stat_demoji_share_qzone_click";
	public static final String STAT_DEMOJI_SHARE_WX_CLICK = "stat_demoji_share_wx_click";
	public static final String STAT_DEMOJI_SHARE_WEIBO_CLICK = "stat_demoji_share_weibo_click";
	public static final String STAT_DEMOJI_SHARE_SINA_CLICK = "stat_demoji_share_sina_click";
	public static final String STAT_DEMOJI_SHARE_WXCIRCLE_CLICK = "stat_demoji_share_wxcircle_click";
	
	public static final String STAT_INTERDEMOJI_SAVE_KEY = "stat_interdemoji_save_key";
	public static final String STAT_INTERDEMOJI_SAVE_ITEM = "stat_interdemoji_save_item";
	public static final String STAT_INTERDEMOJI_SAVE_THEME = "stat_interdemoji_save_theme";
	/**
	 * Mirrors the DEMOJI share events target for target, each with its own _CLICK counterpart.
	 */
	public static final String STAT_INTERDEMOJI_SHARE_QQ = "stat_interdemoji_share_qq";
	public static final String STAT_INTERDEMOJI_SHARE_QZONE = "stat_interdemoji_share_qzone";
	public static final String STAT_INTERDEMOJI_SHARE_WX = "stat_interdemoji_share_wx";
	public static final String STAT_INTERDEMOJI_SHARE_WEIBO = "stat_interdemoji_share_weibo";
	public static final String STAT_INTERDEMOJI_SHARE_SINA = "stat_interdemoji_share_sina";
	public static final String STAT_INTERDEMOJI_SHARE_WXCIRCLE = "stat_interdemoji_share_wxcircle";
	public static final String STAT_INTERDEMOJI_SHARE_QQ_CLICK = "stat_interdemoji_share_qq_click";
	public static final String STAT_INTERDEMOJI_SHARE_QZONE_CLICK = "stat_interdemoji_share_qzone_click";
	public static final String STAT_INTERDEMOJI_SHARE_WX_CLICK = "stat_interdemoji_share_wx_click";
	public static final String STAT_INTERDEMOJI_SHARE_WEIBO_CLICK = "stat_interdemoji_share_weibo_click";
	public static final String STAT_INTERDEMOJI_SHARE_SINA_CLICK = "stat_interdemoji_share_sina_click";
	public static final String STAT_INTERDEMOJI_SHARE_WXCIRCLE_CLICK = "stat_interdemoji_share_wxcircle_click";
	
	public static final String STAT_INTERDEMOTION_START_BUILD = "stat_interdemotion_start_build";
	public static final String STAT_INTERDEMOTION_CLICK_MODEL_FACE="stat_interdemotion_click_model_face";
	public static final String STAT_INTEREMOJI_OREO_PINCODE_UNLOCK_SUCCESS="stat_interemoji_oreo_pincode_unlock_success";
	
	/**
	 * Unlike the event names around it, this value has no stat_ prefix.
	 */
	public static final String STAT_RSCINDEX_SIZE_TIME="size_time";

	public static final String STAT_OTHER_CAPTURE = "stat_other_capture";
	public static final String STAT_WX_CAPTURE = "stat_wx_capture";
	public static final String STAT_WORK_DELETE = "stat_work_delete";

	public static final String STAT_OTHER_EDIT = "stat_other_edit";
	public static final String STAT_HOTSTAR_CLICK_AND_USE = "stat_hotstar_click_and_use";
	public static final String STAT_HOTSTAR_RECOMMEND = "stat_hotstar_recommend";
	public static final String STAT_HOTSTAR_ITEM_KEY = "stat_hotstar_item_key";
	public static final String STAT_HOTSTAR_TAB_CLICK_HISTORY = "stat_hotstar_tab_click_histroy";
	public static final String STAT_HOTSTAR_TAB_CLICK_STAR = "stat_hotstar_tab_click_star";
	public static final String STAT_QUIT_DIY = "stat_quit_diy";
	public static final String STAT_QZONE_CAPTURE = "stat_qzone_capture";

	public static final String STAT_OPEN_FROM_WX = "stat_open_from_wx";// 从微信拍照进入结果页
	public static final String STAT_OPEN_FROM_QQ = "stat_open_from_qq";// 从QQ拍照进入结果页
	public static final String STAT_OPEN_FROM_QZONE = "stat_open_from_qzone";// 从空间照片夹进入结果页
	public static final String STAT_OPEN_FROM_OTHER = "stat_open_from_other";// 从其他应用进入结果页

	public static final String STAT_SHARE_SINA = "stat_share_sina";
	public static final String STAT_SHARE_WEIBO = "stat_share_weibo";
	public static final String STAT_SHARE_OTHER = "stat_share_other";// 其他

	public static final String STAT_SHARE_FROM_WX = "stat_share_from_wx";
	public static final String STAT_SHARE_FROM_QQ = "stat_share_from_qq";
	public static final String STAT_SHARE_FROM_QZONE = "stat_share_from_qzone";

	/**
	 * STAT_DOWNLOAD is the event name. The seven values after it drop the stat_ prefix and each
	 * name one downloadable resource kind.
	 */
	public static final String STAT_DOWNLOAD = "stat_download";
	public static final String STAT_DOWNLOAD_KEY_FLAGFACE = "download_key_flagface";
	public static final String STAT_DOWNLOAD_KEY_FRAME = "download_key_frame";
	public static final String STAT_DOWNLOAD_KEY_PACK = "download_key_pack";
	public static final String STAT_DOWNLOAD_KEY_ITEM = "download_key_item";
	public static final String STAT_DOWNLOAD_KEY_INTERDEMOJI="download_key_interdemoji";
	public static final String STAT_DOWNLOAD_KEY_DEMOJI="download_key_demoji";
	public static final String STAT_DOWNLOAD_KEY_HOTSTAR="download_key_hotstar";


	public static final String STAT_SAVESHOW = "stat_saveshow";// 保存展播
	public static final String STAT_SHARE_QQ = "stat_share_qq";
	public static final String STAT_SHARE_QZONE = "stat_share_qzone";
	public static final String STAT_SHARE_WX = "stat_share_wx";
	public static final String STAT_SHARE_CIRCLE = "stat_share_circle";

	/**
	 * STAT_SAVE is the event name, and the four STAT_SAVE_KEY values after it again lack the stat_
	 * prefix.
	 */
	public static final String STAT_SAVE = "stat_save";

	public static final String STAT_SAVE_KEY_CAPTURE = "save_key_capture";
	public static final String STAT_SAVE_KEY_PACKAGE = "save_key_package";
	public static final String STAT_SAVE_KEY_BEAUTIFY = "save_key_beautify";
	public static final String STAT_SAVE_KEY_FLAGID = "save_key_flagid";

	public static final String STAT_SAVE_FLAGFACE = "stat_save_flagface";

	public static final String STAT_EMOTION_HISTORY_CLICK = "stat_emotion_history_click";
	public static final String STAT_EMOTION_HISTORY_DELETE = "stat_emotion_history_delete";
	public static final String STAT_DEMOTION_USE = "stat_demotion_use";
	public static final String STAT_DEMOTION_USE_THEME = "stat_demotion_use_theme";
	public static final String STAT_LOGIN = "stat_login";

	public static final String STAT_CLOUD_SHAKE = "stat_cloud_shake";
	public static final String STAT_CLOUD_SHAKE_SUCC = "stat_cloud_shake_succ";
	public static final String STAT_CLOUD_SHAKE_CAMERA = "stat_cloud_shake_camera";
	public static final String STAT_CLOUDTITLE = "stat_cloudtitle";

	public static final String STAT_CHARM_VALUE_SAVE = "stat_charm_value_save";
	public static final String STAT_CHARM_VALUE_PK_WITH_QQFRIEND = "stat_charm_value_pk_with_qqfriend";
	public static final String STAT_CHARM_VALUE_NOT_DETECT_FACE = "stat_charm_value_not_detect_face";
	
	/**
	 * Four resource-index groups follow (comm, demoji, interdemoji and flagface), each with a
	 * fail, a savefail and a succeed event. A new kind would need all three to keep the pattern.
	 */
	public static final String STAT_GET_COMM_RSCINDEX_FAIL = "stat_get_comm_rscindex_fail";
	public static final String STAT_GET_COMM_RSCINDEX_SAVEFAIL = "stat_get_comm_rscindex_savefail";
	public static final String STAT_GET_COMM_RSCINDEX_SUCCEED="stat_get_comm_rscindex_succeed";
	
	public static final String STAT_GET_DEMOJI_RSCINDEX_FAIL = "stat_get_demoji_rscindex_fail";
	public static final String STAT_GET_DEMOJI_RSCINDEX_SAVEFAIL = "stat_get_demoji_rscindex_savefail";
	public static final String STAT_GET_DEMOJI_RSCINDEX_SUCCEED = "stat_get_demoji_rscindex_succeed";
	
	public static final String STAT_GET_INTERDEMOJI_RSCINDEX_FAIL = "stat_get_interdemoji_rscindex_fail";
	public static final String STAT_GET_INTERDEMOJI_RSCINDEX_SAVEFAIL = "stat_get_interdemoji_rscindex_savefail";
	public static final String STAT_GET_INTERDEMOJI_RSCINDEX_SUCCEED = "stat_get_interdemoji_rscindex_succeed";
	
	public static final String STAT_GET_FLAGFACE_RSCINDEX_FAIL = "stat_get_flagface_rscindex_fail";
	public static final String STAT_GET_FLAGFACE_RSCINDEX_SAVEFAIL = "stat_get_flagface_rscindex_savefail";
	public static final String STAT_GET_FLAGFACE_RSCINDEX_SUCCEED = "stat_get_flagface_rscindex_succeed";
	
	public final static String URL_EMOJI_TIPS="http://camera.qq.com/mobile/simple/emoji_instruction.html?version=1.6";
	/**
	 * Holds exactly one %s, which must be filled, for example with String.format and one argument,
	 * before the value is used as an address.
	 */
	public final static String URL_FEEDBACK = "http://wap.3g.qq.com/g/s?sid=%s&aid=wapsupport&fid=919&plat=android";
	public final static String URL_APP_RECOMMENDS = "http://camera.qq.com/mobile/simple/recommend_app.html";
	public final static int CLIENT_RELEASE = 3;
	/**
	 * A key name rather than an address; the value stored under it is not held here.
	 */
	public final static String WNS_DEBUG_IP = "wns_debug_ip";
	
	public final static String LBS_REGISTER_CODE="YOUR_LBS_REGISTER_CODE";
	public final static String LBS_REGISTER_NAME="PhotoShow";
	
	/**
	 * Remote command names. Every value shares one dotted prefix and differs only in the part
	 * after the dot.
	 */
	public final static String WNSCMD_GET_LBS_CHARMRANK="picshow.lbsrank";
	public final static String WNSCMD_GET_FRIEND_CHARMRANK="picshow.charmvalue";
	public final static String WNSCMD_GET_VERSION="picshow.getversion";
	public final static String WNSCMD_GET_WEATHER="picshow.getlbsinfo";
	public final static String WNSCMD_GET_PUSHMSG="picshow.getmessage";
	public final static String WNSCMD_GET_CLOUD_PATTEN="picshow.getcloudpattern";
	public final static String WNSCMD_IDENTITY="picshow.identity";
	public final static String WNSCMD_SHARE = "picshow.share";
	public final static String WNSCMD_REPORTLOG="picshow.reportlog";
	/**
	 * The resource-fetch commands from here to WNSCMD_GET_HOTSTAR_RESOURCE are one per resource
	 * kind. Their values do not repeat the constant names, for example the flagface command's
	 * value ends in "getface".
	 */
	public final static String WNSCMD_GET_RESOURCE="picshow.getresource";
	/**
	 * 花样动画获取资源
	 */
	public final static String WNSCMD_GET_DEMOJI_RESOURCE="picshow.getdynamicresource";
	/**
	 * 交互花样动画获取资源
	 */
	public final static String WNSCMD_GET_INTERDEMOJI_RESOURCE="picshow.getinteractiveresource";
	/**
	 * 获取flagface资源
	 */
	public final static String WNSCMD_GET_FLAGFACE_RESOURCE="picshow.getface";
	/**
	 * 获取热门明星资源
	 */
	public final static String WNSCMD_GET_HOTSTAR_RESOURCE="picshow.gethotstar";
	/**
	 * Command strings are matched as exact text, so the value must stay as given even where it
	 * differs from the constant's name.
	 */
	public final static String WNSCMD_CLOUDTITLE="picshow.cloudsubtitle";
	public final static String WNSCMD_GET_HOT_WORD="picshow.gethotwords";
	
	/**
	 * Last command constant; the save command's value is the prefix with "save" appended.
	 */
	public final static String WNSCMD_SAVE_QQSHOW="picshow.save";
}
