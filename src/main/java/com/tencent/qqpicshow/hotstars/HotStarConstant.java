package com.tencent.qqpicshow.hotstars;

/**
 * @ClassName: HotStarConstant
 * @Description: 精灵大咖相关常量
 */

public final class HotStarConstant {
	/**
	 * 用于保存更新时间标识
	 */
	public static final String PREF_KEY_HOT_STAR_GET_INFO_TIME = "pref_key_hot_star_get_info_time";
	
	/**
	 * 时间间隔常量，用于检测热点的更新时间 : 2个小时，单位毫秒
	 */
	public static final int GET_INFO_TIME_INTERVAL = 2 * 60 * 60 * 1000;

	/**
	 * APP所拥有功能的开关状态，如精灵大咖运营功能等 
	 */
	public static final  String PREF_KEY_HOT_STAR_FUNC_SWITCH="pref_key_hot_star_func_switch";

	/////////////////////view参数///////////////////
	/** 每行显示的栏数*/
	public static final int VIEW_COLUMN_SIZE=3;
	/**
	 * 头部主标题高度
	 */
	public static final int VIEW_TOP_BAR_HEIGHT_IN_DIP=84;
	/**
	 * view之间的行间距
	 */
	public static final int VIEW_SPACE_BETWEEN_ROWS_IN_DIP=10;
	/**
	 * view列之间的间隔
	 */
	public static final int VIEW_SPACE_BETWEEN_COLUMNS_IN_DIP=10;
	/**
	 * 边缘留空
	 */
	public static final int VIEW_SPACE_MARGIN_EDGE_IN_DIP=5;
	
	/**
	 * view Margin Top值
	 */
	public static final int VIEW_SPACE_MARGIN_TOP=8;
	/**
	 * view宽高比
	 */
	public static final float VIEW_HEIGHT_WIDTH_RATE=1.0f;
	/**
	 * item 起始ID
	 */
	public static final int VIEW_START_ID=4369;
	
	//////////////////////////////
	public static final String HOT_STAR_URL = "http://images.example/starface/starface.json";

}
