package com.tencent.qqpicshow;

public final class R
{

  public static final class anim
  {

    public static final int appear_slowly = 0x7F040000;
    public static final int bottom_in = 0x7F040001;
    public static final int bottom_out = 0x7F040002;
    public static final int disappear_slowly = 0x7F040003;
    public static final int in_from_down = 0x7F040004;
    public static final int in_from_up = 0x7F040005;
    public static final int in_from_up_100 = 0x7F040006;
    public static final int out_to_down = 0x7F040007;
    public static final int out_to_up = 0x7F040008;
    public static final int rotate_5 = 0x7F040009;
    public static final int shake = 0x7F04000A;
    public static final int shake_inter = 0x7F04000B;
    public static final int slide_left_in = 0x7F04000C;
    public static final int slide_left_out = 0x7F04000D;
    public static final int slide_right_in = 0x7F04000E;
    public static final int slide_right_out = 0x7F04000F;
  }

  public static final class array
  {

    public static final int pref_camera_exposure_icons = 0x7F060002;
    public static final int pref_camera_focusmode_default_array = 0x7F060001;
    public static final int pref_camera_picturesize_entryvalues = 0x7F060000;
    public static final int pref_filters = 0x7F060003;
    public static final int pref_filters_high_gpu = 0x7F060004;
  }

  public static final class attr
  {

    public static final int actionDrawable = 0x7F010005;
    public static final int actionIcon = 0x7F010000;
    public static final int actionIcon2 = 0x7F010002;
    public static final int actionText = 0x7F010001;
    public static final int actionText2 = 0x7F010003;
    public static final int alignmentMode = 0x7F010015;
    public static final int aspect = 0x7F010013;
    public static final int bgDrawable = 0x7F010006;
    public static final int boundHeight = 0x7F01000D;
    public static final int boundWidth = 0x7F01000C;
    public static final int columnCount = 0x7F010017;
    public static final int columnOrderPreserved = 0x7F01001A;
    public static final int defaultGap = 0x7F01001B;
    public static final int density = 0x7F01000E;
    public static final int dividerWidth = 0x7F010014;
    public static final int failedDrawable = 0x7F01000B;
    public static final int layout_columnSpan = 0x7F01001E;
    public static final int layout_row = 0x7F01001C;
    public static final int layout_rowSpan = 0x7F01001D;
    public static final int leftBtnLabel = 0x7F010011;
    public static final int loadingDrawable = 0x7F01000A;
    public static final int positiveButtonBackground = 0x7F01001F;
    public static final int positiveButtonTextColor = 0x7F010020;
    public static final int progressView = 0x7F01000F;
    public static final int rightBtnLabel = 0x7F010012;
    public static final int roundHeight = 0x7F010009;
    public static final int roundWidth = 0x7F010008;
    public static final int rowCount = 0x7F010016;
    public static final int rowOrderPreserved = 0x7F010019;
    public static final int subTitle = 0x7F010007;
    public static final int textSize = 0x7F010010;
    public static final int title = 0x7F010004;
    public static final int useDefaultMargins = 0x7F010018;
  }

  public static final class color
  {

    public static final int action_navagator_bg = 0x7F080031;
    public static final int action_text_focus = 0x7F08002E;
    public static final int action_text_normal = 0x7F08002F;
    public static final int background_color = 0x7F08003C;
    public static final int blue_defeat_count = 0x7F080037;
    public static final int charm_defeat_count = 0x7F08003E;
    public static final int charm_lbs_rank_spec = 0x7F080040;
    public static final int charm_line_1 = 0x7F080043;
    public static final int charm_line_2 = 0x7F080044;
    public static final int charm_point_spec = 0x7F08003F;
    public static final int charm_qq_rank_spec = 0x7F080041;
    public static final int charm_rank_background = 0x7F080042;
    public static final int charm_rank_champion = 0x7F080046;
    public static final int charm_rank_myrank = 0x7F080045;
    public static final int charm_rank_nickname_others = 0x7F080049;
    public static final int charm_rank_point = 0x7F08004A;
    public static final int charm_rank_sec_place = 0x7F080047;
    public static final int charm_rank_third_place = 0x7F080048;
    public static final int color_transparent = 0x7F08001D;
    public static final int common_rank_value = 0x7F08003D;
    public static final int cover_color = 0x7F08002D;
    public static final int dark_black = 0x7F080032;
    public static final int dark_red = 0x7F080034;
    public static final int description_color = 0x7F080033;
    public static final int dialog_background = 0x7F080004;
    public static final int dialog_background_frame = 0x7F080005;
    public static final int dialog_list_title = 0x7F080003;
    public static final int dress_bg_color = 0x7F08001E;
    public static final int dress_cover_color = 0x7F08002A;
    public static final int edittext_bg = 0x7F080022;
    public static final int edittext_tab_bg_color = 0x7F080023;
    public static final int item_focused_from = 0x7F080028;
    public static final int item_focused_to = 0x7F080029;
    public static final int item_pressed_from = 0x7F080026;
    public static final int item_pressed_to = 0x7F080027;
    public static final int list_divider = 0x7F080025;
    public static final int nav_action_btn_color = 0x7F08004C;
    public static final int next_step_unenabled = 0x7F08004B;
    public static final int pic_bg_color = 0x7F08002C;
    public static final int progress_bar_progress = 0x7F080001;
    public static final int progress_bar_second_progress = 0x7F080002;
    public static final int round_dot_blue = 0x7F08003A;
    public static final int round_dot_grey = 0x7F080039;
    public static final int round_dot_shallow_grey = 0x7F08003B;
    public static final int semin_transparent = 0x7F080000;
    public static final int setting_background_color = 0x7F080030;
    public static final int setting_font_color = 0x7F08002B;
    public static final int shallow_grey_defeat_words = 0x7F080036;
    public static final int shallow_grey_nickname = 0x7F080038;
    public static final int shallow_grey_rank = 0x7F080035;
    public static final int show_udpate_text = 0x7F08001F;
    public static final int text_border_color = 0x7F08001C;
    public static final int text_color1 = 0x7F080006;
    public static final int text_color10 = 0x7F08000F;
    public static final int text_color11 = 0x7F080010;
    public static final int text_color12 = 0x7F080011;
    public static final int text_color13 = 0x7F080012;
    public static final int text_color14 = 0x7F080013;
    public static final int text_color15 = 0x7F080014;
    public static final int text_color16 = 0x7F080015;
    public static final int text_color17 = 0x7F080016;
    public static final int text_color18 = 0x7F080017;
    public static final int text_color19 = 0x7F080018;
    public static final int text_color2 = 0x7F080007;
    public static final int text_color20 = 0x7F080019;
    public static final int text_color21 = 0x7F08001A;
    public static final int text_color22 = 0x7F08001B;
    public static final int text_color3 = 0x7F080008;
    public static final int text_color4 = 0x7F080009;
    public static final int text_color5 = 0x7F08000A;
    public static final int text_color6 = 0x7F08000B;
    public static final int text_color7 = 0x7F08000C;
    public static final int text_color8 = 0x7F08000D;
    public static final int text_color9 = 0x7F08000E;
    public static final int text_font_grid_bg_color = 0x7F080024;
    public static final int udpate_dialog_bg = 0x7F080021;
    public static final int udpate_dialog_text = 0x7F080020;
  }

  public static final class dimen
  {

    public static final int BasicTextSize = 0x7F09002C;
    public static final int ChattingContentMinHeight = 0x7F090032;
    public static final int ChattingTextSize = 0x7F090031;
    public static final int ConversationItemHeight = 0x7F090034;
    public static final int DialogIconSize = 0x7F090029;
    public static final int LargeAvatarSize = 0x7F090035;
    public static final int LargeTextSize = 0x7F09002B;
    public static final int LargestTextSize = 0x7F090030;
    public static final int PreferenceItemHeight = 0x7F090033;
    public static final int SmallTextSize = 0x7F09002E;
    public static final int SmallerTextSize = 0x7F09002F;
    public static final int TitleTextSize = 0x7F09002D;
    public static final int bottom_dialog_btn_margin = 0x7F090004;
    public static final int bottom_dialog_text_btn_top_padding = 0x7F090003;
    public static final int charm_value_bottom_padding = 0x7F09000F;
    public static final int charm_value_description_margin = 0x7F09000B;
    public static final int charm_value_font_size_btn = 0x7F09001F;
    public static final int charm_value_font_size_description = 0x7F09001B;
    public static final int charm_value_font_size_lbs = 0x7F090020;
    public static final int charm_value_font_size_list_foot = 0x7F090015;
    public static final int charm_value_font_size_list_item = 0x7F09001E;
    public static final int charm_value_font_size_list_rank = 0x7F090013;
    public static final int charm_value_font_size_logo = 0x7F090016;
    public static final int charm_value_font_size_my_rank_title = 0x7F090019;
    public static final int charm_value_font_size_number = 0x7F09001A;
    public static final int charm_value_font_size_point = 0x7F090018;
    public static final int charm_value_font_size_rank = 0x7F090017;
    public static final int charm_value_font_size_rank_details = 0x7F09001C;
    public static final int charm_value_font_size_rank_list_title = 0x7F090014;
    public static final int charm_value_font_size_rank_title = 0x7F09001D;
    public static final int charm_value_friend_rank_width = 0x7F090011;
    public static final int charm_value_logo_size = 0x7F090010;
    public static final int charm_value_rank_details_margin = 0x7F09000C;
    public static final int charm_value_rank_margin = 0x7F09000E;
    public static final int charm_value_rank_margin_right = 0x7F090012;
    public static final int charm_value_rank_right_margin = 0x7F09000D;
    public static final int charm_value_show_margin = 0x7F09000A;
    public static final int charm_value_top_margin = 0x7F090009;
    public static final int default_gap = 0x7F090038;
    public static final int dialog_button_size = 0x7F090002;
    public static final int dialog_content_padding = 0x7F090028;
    public static final int dialog_content_size = 0x7F09002A;
    public static final int dialog_list_item = 0x7F090025;
    public static final int dialog_title_minheight = 0x7F090000;
    public static final int dialog_title_paddingtop = 0x7F090026;
    public static final int dialog_width = 0x7F090027;
    public static final int form_circle_radius = 0x7F090001;
    public static final int keyboard_min_heights = 0x7F090036;
    public static final int preview_btm_tip_big_font_size = 0x7F090023;
    public static final int preview_btm_tip_small_font_size = 0x7F090024;
    public static final int preview_tab_font_size = 0x7F090022;
    public static final int screen_min_heights = 0x7F090037;
    public static final int share_bar_layout_height = 0x7F090021;
    public static final int text_size_big = 0x7F090007;
    public static final int text_size_medium = 0x7F090006;
    public static final int text_size_small = 0x7F090005;
    public static final int wm_text_editor_padding = 0x7F090008;
  }

  public static final class drawable
  {

    public static final int accelerate_btn_normal = 0x7F020000;
    public static final int action_grid_background = 0x7F020001;
    public static final int action_grid_background_focus = 0x7F020002;
    public static final int action_grid_background_normal = 0x7F020003;
    public static final int alert_dialog_bg = 0x7F020004;
    public static final int alert_icon = 0x7F020005;
    public static final int alertdialogbtn = 0x7F020006;
    public static final int alertdialogbtnblue = 0x7F020007;
    public static final int amanda = 0x7F020008;
    public static final int app_bao = 0x7F020009;
    public static final int backto_other = 0x7F02000A;
    public static final int backto_other_d = 0x7F02000B;
    public static final int backto_qzone = 0x7F02000C;
    public static final int backto_qzone_d = 0x7F02000D;
    public static final int backto_weixin = 0x7F02000E;
    public static final int backto_weixin_d = 0x7F02000F;
    public static final int bg_edittext = 0x7F020010;
    public static final int bg_index = 0x7F020011;
    public static final int bg_index_tile = 0x7F020012;
    public static final int bg_listitem = 0x7F020013;
    public static final int bg_listitem_default = 0x7F020014;
    public static final int bg_listitem_pressed = 0x7F020015;
    public static final int bg_listitem_selected = 0x7F020016;
    public static final int bg_load_fail = 0x7F020017;
    public static final int bg_loading = 0x7F020018;
    public static final int bg_major_bottom = 0x7F020019;
    public static final int bg_page_no = 0x7F02001A;
    public static final int bg_view = 0x7F02001B;
    public static final int bill = 0x7F02001C;
    public static final int black_bg = 0x7F02001D;
    public static final int blue_arrow = 0x7F02001E;
    public static final int blue_btn_normal = 0x7F02001F;
    public static final int blue_btn_press = 0x7F020020;
    public static final int blue_btn_selector = 0x7F020021;
    public static final int blue_charm_bg = 0x7F020022;
    public static final int bluebg = 0x7F020023;
    public static final int btn_adjust = 0x7F020024;
    public static final int btn_backto = 0x7F020025;
    public static final int btn_backtoqz = 0x7F020026;
    public static final int btn_backtowx = 0x7F020027;
    public static final int btn_camera_shot = 0x7F020028;
    public static final int btn_cancel = 0x7F020029;
    public static final int btn_cancel_download = 0x7F02002A;
    public static final int btn_cancel_normal = 0x7F02002B;
    public static final int btn_cancel_pressed = 0x7F02002C;
    public static final int btn_capture = 0x7F02002D;
    public static final int btn_capture_normal = 0x7F02002E;
    public static final int btn_capture_pressed = 0x7F02002F;
    public static final int btn_confirm = 0x7F020030;
    public static final int btn_confirm_normal = 0x7F020031;
    public static final int btn_confirm_pressed = 0x7F020032;
    public static final int btn_default = 0x7F020033;
    public static final int btn_default_disabled = 0x7F020034;
    public static final int btn_default_focused = 0x7F020035;
    public static final int btn_default_normal = 0x7F020036;
    public static final int btn_default_pressed = 0x7F020037;
    public static final int btn_dialog_normal = 0x7F020038;
    public static final int btn_dialog_normal_3 = 0x7F020039;
    public static final int btn_dialog_normal_blue = 0x7F02003A;
    public static final int btn_dialog_press = 0x7F02003B;
    public static final int btn_dialog_press_4 = 0x7F02003C;
    public static final int btn_dialog_press_blue = 0x7F02003D;
    public static final int btn_dynamic_emoj = 0x7F02003E;
    public static final int btn_dynamic_emoj_normal = 0x7F02003F;
    public static final int btn_dynamic_emoj_pressed = 0x7F020040;
    public static final int btn_edit_text_clear = 0x7F020041;
    public static final int btn_flagface = 0x7F020042;
    public static final int btn_flagface_normal = 0x7F020043;
    public static final int btn_flagface_pressed = 0x7F020044;
    public static final int btn_free_optimize = 0x7F020045;
    public static final int btn_free_optimize_normal = 0x7F020046;
    public static final int btn_free_optimize_pressed = 0x7F020047;
    public static final int btn_funny_templates = 0x7F020048;
    public static final int btn_funny_templates_normal = 0x7F020049;
    public static final int btn_funny_templates_pressed = 0x7F02004A;
    public static final int btn_index_setting = 0x7F02004B;
    public static final int btn_index_setting_normal = 0x7F02004C;
    public static final int btn_index_setting_pressed = 0x7F02004D;
    public static final int btn_jigsaw_ok = 0x7F02004E;
    public static final int btn_login = 0x7F02004F;
    public static final int btn_market = 0x7F020050;
    public static final int btn_market_normal = 0x7F020051;
    public static final int btn_market_pressed = 0x7F020052;
    public static final int btn_mm_concern_save = 0x7F020053;
    public static final int btn_my_works = 0x7F020054;
    public static final int btn_my_works_normal = 0x7F020055;
    public static final int btn_my_works_pressed = 0x7F020056;
    public static final int btn_pack_save = 0x7F020057;
    public static final int btn_reactive_emoj = 0x7F020058;
    public static final int btn_reactive_emoj_normal = 0x7F020059;
    public static final int btn_reactive_emoj_pressed = 0x7F02005A;
    public static final int btn_recommended = 0x7F02005B;
    public static final int btn_recommended_normal = 0x7F02005C;
    public static final int btn_recommended_pressed = 0x7F02005D;
    public static final int btn_retake = 0x7F02005E;
    public static final int btn_retake_normal = 0x7F02005F;
    public static final int btn_retake_pressed = 0x7F020060;
    public static final int btn_share_normal = 0x7F020061;
    public static final int btn_share_press = 0x7F020062;
    public static final int btn_sharebg = 0x7F020063;
    public static final int btn_sharebg_cancle = 0x7F020064;
    public static final int btn_sharebg_cancle_normal = 0x7F020065;
    public static final int btn_sharebg_cancle_pressed = 0x7F020066;
    public static final int btn_sharebg_confirm = 0x7F020067;
    public static final int btn_sharebg_confirm_normal = 0x7F020068;
    public static final int btn_sharebg_confirm_pressed = 0x7F020069;
    public static final int btn_sharebg_normal = 0x7F02006A;
    public static final int btn_sharebg_pressed = 0x7F02006B;
    public static final int btn_toggle_qzone = 0x7F02006C;
    public static final int btn_toggle_weibo = 0x7F02006D;
    public static final int btn_white_normal = 0x7F02006E;
    public static final int btn_white_pressed = 0x7F02006F;
    public static final int button_bg_hover = 0x7F020070;
    public static final int button_bg_normal = 0x7F020071;
    public static final int button_bg_selector = 0x7F020072;
    public static final int button_normal = 0x7F020073;
    public static final int button_pressed = 0x7F020074;
    public static final int camera_bottombar_bg = 0x7F020075;
    public static final int camera_btn = 0x7F020076;
    public static final int camera_btn_d = 0x7F020077;
    public static final int camera_crop_height = 0x7F020078;
    public static final int camera_crop_width = 0x7F020079;
    public static final int camera_deco_bg = 0x7F02007A;
    public static final int camera_deco_close = 0x7F02007B;
    public static final int camera_deco_close_bg = 0x7F02007C;
    public static final int camera_filter_txt = 0x7F02007D;
    public static final int camera_flash_a = 0x7F02007E;
    public static final int camera_flash_btn_a = 0x7F02007F;
    public static final int camera_flash_btn_n = 0x7F020080;
    public static final int camera_flash_btn_y = 0x7F020081;
    public static final int camera_flash_n = 0x7F020082;
    public static final int camera_flash_y = 0x7F020083;
    public static final int camera_pop11 = 0x7F020084;
    public static final int camera_pop12 = 0x7F020085;
    public static final int camera_pop13 = 0x7F020086;
    public static final int camera_pop21 = 0x7F020087;
    public static final int camera_pop22 = 0x7F020088;
    public static final int camera_pop23 = 0x7F020089;
    public static final int camera_prop11 = 0x7F02008A;
    public static final int camera_prop43 = 0x7F02008B;
    public static final int camera_reset = 0x7F02008C;
    public static final int camera_reset_txt = 0x7F02008D;
    public static final int camera_suite_txt = 0x7F02008E;
    public static final int camera_sw_l = 0x7F02008F;
    public static final int camera_sw_r = 0x7F020090;
    public static final int camera_switch = 0x7F020091;
    public static final int camera_switch_btn = 0x7F020092;
    public static final int camera_topbar_bg = 0x7F020093;
    public static final int card_dress_save_hover = 0x7F020094;
    public static final int card_dress_save_normal = 0x7F020095;
    public static final int card_dress_save_selector = 0x7F020096;
    public static final int card_save = 0x7F020097;
    public static final int carddress_complete_move_selector = 0x7F020098;
    public static final int carddress_completemove_hover = 0x7F020099;
    public static final int carddress_completemove_normal = 0x7F02009A;
    public static final int castle = 0x7F02009B;
    public static final int center_tips_bg = 0x7F02009C;
    public static final int charm_lbs_color_selector = 0x7F02009D;
    public static final int charm_lbs_logo = 0x7F02009E;
    public static final int charm_list_rank_background = 0x7F02009F;
    public static final int charm_pk_with_firend_tips = 0x7F0200A0;
    public static final int charm_qq_logo = 0x7F0200A1;
    public static final int charm_rst_bottom_backgroud = 0x7F0200A2;
    public static final int charm_value_background = 0x7F0200A3;
    public static final int charm_value_default_photo = 0x7F0200A4;
    public static final int charm_value_lbs_bkg = 0x7F0200A5;
    public static final int charm_value_logo = 0x7F0200A6;
    public static final int charm_value_point_bkg = 0x7F0200A7;
    public static final int charm_value_qqfriend_bkg = 0x7F0200A8;
    public static final int charm_value_share_normal = 0x7F0200A9;
    public static final int charm_value_share_press = 0x7F0200AA;
    public static final int charm_value_share_selector = 0x7F0200AB;
    public static final int check = 0x7F0200AC;
    public static final int checkbox_normal = 0x7F0200AD;
    public static final int checkbox_pressed = 0x7F0200AE;
    public static final int checkboxstyle = 0x7F0200AF;
    public static final int chris = 0x7F0200B0;
    public static final int click_produce_idemotion_tip = 0x7F0200B1;
    public static final int cloud_text_hover = 0x7F0200B2;
    public static final int cloud_text_normal = 0x7F0200B3;
    public static final int cloud_text_selector = 0x7F0200B4;
    public static final int cloudtext_btn_bg = 0x7F0200B5;
    public static final int cloudtext_btn_toggle = 0x7F0200B6;
    public static final int cloudtext_default = 0x7F0200B7;
    public static final int cloudtext_hor_hover = 0x7F0200B8;
    public static final int cloudtext_hor_normal = 0x7F0200B9;
    public static final int cloudtext_hor_selector = 0x7F0200BA;
    public static final int cloudtext_patter_loading = 0x7F0200BB;
    public static final int cloudtext_select_img = 0x7F0200BC;
    public static final int cloudtext_split = 0x7F0200BD;
    public static final int cloudtext_ver_hover = 0x7F0200BE;
    public static final int cloudtext_ver_normal = 0x7F0200BF;
    public static final int cloudtext_ver_selector = 0x7F0200C0;
    public static final int cloudtext_yaoyao_tip = 0x7F0200C1;
    public static final int colin = 0x7F0200C2;
    public static final int color_bg = 0x7F0200C3;
    public static final int color_bg_selector = 0x7F0200C4;
    public static final int color_grid_bg_selected = 0x7F0200C5;
    public static final int color_grid_bg_unselected = 0x7F0200C6;
    public static final int combtn = 0x7F0200C7;
    public static final int common_btn_normal = 0x7F0200C8;
    public static final int common_btn_press = 0x7F0200C9;
    public static final int complete_move = 0x7F0200CA;
    public static final int concer_mm = 0x7F0200CB;
    public static final int crop_bottom_bg = 0x7F0200CC;
    public static final int crop_cancel = 0x7F0200CD;
    public static final int crop_left_rotate = 0x7F0200CE;
    public static final int crop_mode_11 = 0x7F0200CF;
    public static final int crop_mode_11_hover = 0x7F0200D0;
    public static final int crop_mode_11_normal = 0x7F0200D1;
    public static final int crop_mode_11_selector = 0x7F0200D2;
    public static final int crop_mode_34_hover = 0x7F0200D3;
    public static final int crop_mode_34_normal = 0x7F0200D4;
    public static final int crop_mode_34_selector = 0x7F0200D5;
    public static final int crop_mode_43 = 0x7F0200D6;
    public static final int crop_mode_43_hover = 0x7F0200D7;
    public static final int crop_mode_43_normal = 0x7F0200D8;
    public static final int crop_mode_43_selector = 0x7F0200D9;
    public static final int crop_right_rotate = 0x7F0200DA;
    public static final int crop_save = 0x7F0200DB;
    public static final int crop_title_bg = 0x7F0200DC;
    public static final int custom_progressbar = 0x7F0200DD;
    public static final int custom_text_hover = 0x7F0200DE;
    public static final int custom_text_normal = 0x7F0200DF;
    public static final int custom_text_selector = 0x7F0200E0;
    public static final int customtext_tab_bg = 0x7F0200E1;
    public static final int d2 = 0x7F0200E2;
    public static final int danya = 0x7F0200E3;
    public static final int deco = 0x7F0200E4;
    public static final int deco_hover = 0x7F0200E5;
    public static final int deco_item_bg_icon = 0x7F0200E6;
    public static final int deco_mask = 0x7F0200E7;
    public static final int deco_mask_s = 0x7F0200E8;
    public static final int deco_selector = 0x7F0200E9;
    public static final int default_icon_small = 0x7F0200EA;
    public static final int default_photo = 0x7F0200EB;
    public static final int delete = 0x7F0200EC;
    public static final int delete_file_normal = 0x7F0200ED;
    public static final int delete_file_press = 0x7F0200EE;
    public static final int delete_file_selector = 0x7F0200EF;
    public static final int delete_narmal = 0x7F0200F0;
    public static final int demotion_back = 0x7F0200F1;
    public static final int demotion_item_bg = 0x7F0200F2;
    public static final int demotion_loading = 0x7F0200F3;
    public static final int demotion_unlock_qzone = 0x7F0200F4;
    public static final int demotion_unlock_weixin = 0x7F0200F5;
    public static final int depthwhitening = 0x7F0200F6;
    public static final int dialog_background_center = 0x7F0200F7;
    public static final int dialog_background_footer = 0x7F0200F8;
    public static final int dialog_bottom_holo_light = 0x7F0200F9;
    public static final int dialog_bottom_light = 0x7F0200FA;
    public static final int dialog_btn_normal = 0x7F0200FB;
    public static final int dialog_btn_press = 0x7F0200FC;
    public static final int dialog_btn_selector = 0x7F0200FD;
    public static final int dialog_button = 0x7F0200FE;
    public static final int dialog_full_holo_light = 0x7F0200FF;
    public static final int dialog_list_title = 0x7F020100;
    public static final int dialog_middle_holo_light = 0x7F020101;
    public static final int dialog_middle_light = 0x7F020102;
    public static final int dialog_top_holo_light = 0x7F020103;
    public static final int dialog_top_light = 0x7F020104;
    public static final int dialog_verify_background = 0x7F020105;
    public static final int diy_mode_bg = 0x7F020106;
    public static final int dmiton_loding = 0x7F020107;
    public static final int dmotion_tips = 0x7F020108;
    public static final int downall_res = 0x7F020109;
    public static final int download_finish_big = 0x7F02010A;
    public static final int download_finish_small = 0x7F02010B;
    public static final int download_icon = 0x7F02010C;
    public static final int download_suite_sep = 0x7F02010D;
    public static final int dress_back = 0x7F02010E;
    public static final int dress_bg = 0x7F02010F;
    public static final int dress_bg_lock_btn = 0x7F020110;
    public static final int dress_bg_unlock = 0x7F020111;
    public static final int dress_bg_unlock_btn = 0x7F020112;
    public static final int dress_completemove = 0x7F020113;
    public static final int dress_frame_hover = 0x7F020114;
    public static final int dress_frame_normal = 0x7F020115;
    public static final int dress_frame_selector = 0x7F020116;
    public static final int dress_item_hover = 0x7F020117;
    public static final int dress_item_normal = 0x7F020118;
    public static final int dress_item_selector = 0x7F020119;
    public static final int dress_lvjing_selector = 0x7F02011A;
    public static final int dress_lvjng_hover = 0x7F02011B;
    public static final int dress_lvjng_normal = 0x7F02011C;
    public static final int dress_rotate = 0x7F02011D;
    public static final int dress_save = 0x7F02011E;
    public static final int dress_smartitem_hover = 0x7F02011F;
    public static final int dress_smartitem_normal = 0x7F020120;
    public static final int dress_smartitem_selector = 0x7F020121;
    public static final int dress_text_hover = 0x7F020122;
    public static final int dress_text_normal = 0x7F020123;
    public static final int dress_text_selector = 0x7F020124;
    public static final int dynamic_eye = 0x7F020125;
    public static final int eclecticredlips = 0x7F020126;
    public static final int edit_background = 0x7F020127;
    public static final int edit_style = 0x7F020128;
    public static final int edit_text_focus = 0x7F020129;
    public static final int edit_text_normal = 0x7F02012A;
    public static final int edit_text_style = 0x7F02012B;
    public static final int edittext_focused = 0x7F02012C;
    public static final int edittext_normal = 0x7F02012D;
    public static final int emoji_edit_hotword = 0x7F02012E;
    public static final int faceitem = 0x7F02012F;
    public static final int faceselector_cursor = 0x7F020130;
    public static final int felix = 0x7F020131;
    public static final int filter = 0x7F020132;
    public static final int filter_d = 0x7F020133;
    public static final int finall = 0x7F020134;
    public static final int fisheye = 0x7F020135;
    public static final int flag_adjust_magnifier = 0x7F020136;
    public static final int flag_btn_adjust_normal = 0x7F020137;
    public static final int flag_btn_adjust_press = 0x7F020138;
    public static final int flag_champion = 0x7F020139;
    public static final int flag_common_rank = 0x7F02013A;
    public static final int flag_fix_position = 0x7F02013B;
    public static final int flag_guide_adjust = 0x7F02013C;
    public static final int flag_guide_change = 0x7F02013D;
    public static final int flag_my_place = 0x7F02013E;
    public static final int flag_sec_place = 0x7F02013F;
    public static final int flag_third_place = 0x7F020140;
    public static final int flex = 0x7F020141;
    public static final int focus = 0x7F020142;
    public static final int font_item_normal = 0x7F020143;
    public static final int font_item_select = 0x7F020144;
    public static final int fork_normal = 0x7F020145;
    public static final int fork_pressed = 0x7F020146;
    public static final int frame_normal = 0x7F020147;
    public static final int frame_selected = 0x7F020148;
    public static final int freshbeauty = 0x7F020149;
    public static final int gallery = 0x7F02014A;
    public static final int ganmo = 0x7F02014B;
    public static final int garbage_bucket_hover = 0x7F02014C;
    public static final int garbage_bucket_normal = 0x7F02014D;
    public static final int garbage_bucket_selector = 0x7F02014E;
    public static final int gif_creating_head_double_tip = 0x7F02014F;
    public static final int gif_creating_head_single_tip = 0x7F020150;
    public static final int gif_creating_tip_1 = 0x7F020151;
    public static final int gif_more_suite_noraml = 0x7F020152;
    public static final int gif_more_suite_selected = 0x7F020153;
    public static final int green_tick = 0x7F020154;
    public static final int gudian = 0x7F020155;
    public static final int guide_dmotion = 0x7F020156;
    public static final int heibai = 0x7F020157;
    public static final int hide_more_item_arrow = 0x7F020158;
    public static final int hisen = 0x7F020159;
    public static final int history_face = 0x7F02015A;
    public static final int home = 0x7F02015B;
    public static final int hot_material = 0x7F02015C;
    public static final int hot_star_demo_img = 0x7F02015D;
    public static final int hot_star_tips = 0x7F02015E;
    public static final int huanxiang = 0x7F02015F;
    public static final int ic_weixin = 0x7F020160;
    public static final int ic_weixin_circle = 0x7F020161;
    public static final int ic_weixin_friends = 0x7F020162;
    public static final int icon_fork = 0x7F020163;
    public static final int icon_hot = 0x7F020164;
    public static final int icon_new = 0x7F020165;
    public static final int icon_qita = 0x7F020166;
    public static final int icon_qqshow_shared = 0x7F020167;
    public static final int icon_qshow = 0x7F020168;
    public static final int idemotion_add_head_img = 0x7F020169;
    public static final int idemotion_add_head_img_next = 0x7F02016A;
    public static final int idemotion_add_head_img_three = 0x7F02016B;
    public static final int idemotion_back = 0x7F02016C;
    public static final int idemotion_default_left_head_img = 0x7F02016D;
    public static final int idemotion_default_right_head_img = 0x7F02016E;
    public static final int idemotion_left_body = 0x7F02016F;
    public static final int idemotion_right_body = 0x7F020170;
    public static final int indicator_autocrop = 0x7F020171;
    public static final int input_text_info = 0x7F020172;
    public static final int interactive_switch = 0x7F020173;
    public static final int intermotion_first_save_tip = 0x7F020174;
    public static final int introduce_indicator_not_selected = 0x7F020175;
    public static final int introduce_indicator_selected = 0x7F020176;
    public static final int item_backgroud = 0x7F020177;
    public static final int item_download_icon = 0x7F020178;
    public static final int item_download_progres_bar = 0x7F020179;
    public static final int item_downloading_background = 0x7F02017A;
    public static final int item_normal = 0x7F02017B;
    public static final int item_selected = 0x7F02017C;
    public static final int item_selected_ok = 0x7F02017D;
    public static final int item_size_background = 0x7F02017E;
    public static final int itemimg_background = 0x7F02017F;
    public static final int jason = 0x7F020180;
    public static final int jerala = 0x7F020181;
    public static final int jigsaw_btn_cancel = 0x7F020182;
    public static final int jigsaw_btn_normal = 0x7F020183;
    public static final int jigsaw_btn_pressed = 0x7F020184;
    public static final int jigsaw_delete_pic = 0x7F020185;
    public static final int jinbao = 0x7F020186;
    public static final int junehou = 0x7F020187;
    public static final int kaleidoscope = 0x7F020188;
    public static final int lbs_rank_bg = 0x7F020189;
    public static final int left_tips_icon_fail = 0x7F02018A;
    public static final int left_tips_icon_succ = 0x7F02018B;
    public static final int liang = 0x7F02018C;
    public static final int livy = 0x7F02018D;
    public static final int location = 0x7F02018E;
    public static final int location_background_normal = 0x7F02018F;
    public static final int location_background_press = 0x7F020190;
    public static final int location_background_selector = 0x7F020191;
    public static final int location_normal = 0x7F020192;
    public static final int location_pressed = 0x7F020193;
    public static final int login_back_icon = 0x7F020194;
    public static final int login_btn = 0x7F020195;
    public static final int login_btn_d = 0x7F020196;
    public static final int login_logo_name = 0x7F020197;
    public static final int login_ok_normal = 0x7F020198;
    public static final int login_ok_press = 0x7F020199;
    public static final int login_ok_selector = 0x7F02019A;
    public static final int login_small_logo = 0x7F02019B;
    public static final int login_yes_normal = 0x7F02019C;
    public static final int login_yes_press = 0x7F02019D;
    public static final int login_yes_selector = 0x7F02019E;
    public static final int logo = 0x7F02019F;
    public static final int logo_out_normal = 0x7F0201A0;
    public static final int logo_out_press = 0x7F0201A1;
    public static final int logo_out_selector = 0x7F0201A2;
    public static final int lomo_normal = 0x7F0201A3;
    public static final int magnifier = 0x7F0201A4;
    public static final int material_center_frame_selector = 0x7F0201A5;
    public static final int material_item_selector = 0x7F0201A6;
    public static final int material_pack_selector = 0x7F0201A7;
    public static final int material_smart_item_selector = 0x7F0201A8;
    public static final int mingliang = 0x7F0201A9;
    public static final int mion = 0x7F0201AA;
    public static final int mirroh = 0x7F0201AB;
    public static final int mirrov = 0x7F0201AC;
    public static final int mm_concern_save_normal = 0x7F0201AD;
    public static final int mm_concern_save_pressed = 0x7F0201AE;
    public static final int moore = 0x7F0201AF;
    public static final int more_deco = 0x7F0201B0;
    public static final int move_tips_bg = 0x7F0201B1;
    public static final int my_sketch_gd = 0x7F0201B2;
    public static final int my_sketch_xs = 0x7F0201B3;
    public static final int nav_selected = 0x7F0201B4;
    public static final int navbar_back = 0x7F0201B5;
    public static final int navbar_separator = 0x7F0201B6;
    public static final int navigation_floor = 0x7F0201B7;
    public static final int navigation_selected = 0x7F0201B8;
    public static final int network_invalid_icon = 0x7F0201B9;
    public static final int new_material = 0x7F0201BA;
    public static final int new_material_tip = 0x7F0201BB;
    public static final int new_resource_tag = 0x7F0201BC;
    public static final int nick = 0x7F0201BD;
    public static final int no_cloud_history = 0x7F0201BE;
    public static final int no_deco = 0x7F0201BF;
    public static final int no_history_face_tip = 0x7F0201C0;
    public static final int no_network_logo = 0x7F0201C1;
    public static final int no_use_pack = 0x7F0201C2;
    public static final int normanr = 0x7F0201C3;
    public static final int normanz = 0x7F0201C4;
    public static final int notify_new_tag_redpoint = 0x7F0201C5;
    public static final int orange_charm_bg = 0x7F0201C6;
    public static final int oreo_emoji_sketch_bullfight = 0x7F0201C7;
    public static final int oreo_emoji_sketch_egypt = 0x7F0201C8;
    public static final int oreo_emoji_sketch_rock = 0x7F0201C9;
    public static final int oreo_emoji_sketch_tailand = 0x7F0201CA;
    public static final int oreo_emoji_sketch_washup = 0x7F0201CB;
    public static final int pack_normal = 0x7F0201CC;
    public static final int pack_save = 0x7F0201CD;
    public static final int pack_save_d = 0x7F0201CE;
    public static final int pack_selected = 0x7F0201CF;
    public static final int package_blue_progress = 0x7F0201D0;
    public static final int package_progress_bar = 0x7F0201D1;
    public static final int package_white_progress = 0x7F0201D2;
    public static final int pc_indicator = 0x7F0201D3;
    public static final int peishi = 0x7F0201D4;
    public static final int pic_control_bar_hover = 0x7F0201D5;
    public static final int pic_control_bar_normal = 0x7F0201D6;
    public static final int pic_control_bar_selector = 0x7F0201D7;
    public static final int pic_del_hover = 0x7F0201D8;
    public static final int pic_del_normal = 0x7F0201D9;
    public static final int pic_del_selector = 0x7F0201DA;
    public static final int pic_edit_hover = 0x7F0201DB;
    public static final int pic_effect_back_hover = 0x7F0201DC;
    public static final int pic_effect_back_normal = 0x7F0201DD;
    public static final int pic_effect_back_selector = 0x7F0201DE;
    public static final int pic_effect_title_bg = 0x7F0201DF;
    public static final int pic_font_color_hover = 0x7F0201E0;
    public static final int pic_font_color_normal = 0x7F0201E1;
    public static final int pic_font_color_selector = 0x7F0201E2;
    public static final int pic_font_keyboard_bg = 0x7F0201E3;
    public static final int pic_item_download_back = 0x7F0201E4;
    public static final int pic_keyboard_hover = 0x7F0201E5;
    public static final int pic_keyboard_normal = 0x7F0201E6;
    public static final int pic_keyboard_selector = 0x7F0201E7;
    public static final int pic_not_selected = 0x7F0201E8;
    public static final int pic_selected = 0x7F0201E9;
    public static final int pic_split = 0x7F0201EA;
    public static final int piceffects_item_bg = 0x7F0201EB;
    public static final int picshow_icon = 0x7F0201EC;
    public static final int preview_back = 0x7F0201ED;
    public static final int preview_prompt_empty = 0x7F0201EE;
    public static final int preview_share = 0x7F0201EF;
    public static final int progress = 0x7F0201F0;
    public static final int progress_background_material = 0x7F0201F1;
    public static final int progress_horizontal = 0x7F0201F2;
    public static final int qiaomen_tip = 0x7F0201F3;
    public static final int qingxin = 0x7F0201F4;
    public static final int qinxiheibai = 0x7F0201F5;
    public static final int qq_head_default = 0x7F0201F6;
    public static final int qzone_icon = 0x7F0201F7;
    public static final int qzone_toggle_normal = 0x7F0201F8;
    public static final int qzone_toggle_normal_with_icon = 0x7F0201F9;
    public static final int qzone_toggle_normal_without_icon = 0x7F0201FA;
    public static final int qzone_toggle_uncheck = 0x7F0201FB;
    public static final int red_charm_bg = 0x7F0201FC;
    public static final int red_point = 0x7F0201FD;
    public static final int replace_account_btn_bg = 0x7F0201FE;
    public static final int report_finish_image = 0x7F0201FF;
    public static final int report_image = 0x7F020200;
    public static final int res_title = 0x7F020201;
    public static final int res_title_bg_p = 0x7F020202;
    public static final int resource_center_suit_package_bg = 0x7F020203;
    public static final int round_corner_full_mask = 0x7F020204;
    public static final int round_corner_highlight_suite = 0x7F020205;
    public static final int round_corner_mask = 0x7F020206;
    public static final int round_corner_mask_suite = 0x7F020207;
    public static final int save_btn = 0x7F020208;
    public static final int screen_pot = 0x7F020209;
    public static final int screen_pot_selected = 0x7F02020A;
    public static final int scroll_current_page_indicator = 0x7F02020B;
    public static final int scroll_other_page_indicator = 0x7F02020C;
    public static final int scroll_selector = 0x7F02020D;
    public static final int search_bg = 0x7F02020E;
    public static final int search_pos = 0x7F02020F;
    public static final int searchbox_bg = 0x7F020210;
    public static final int selected_icon = 0x7F020211;
    public static final int setting = 0x7F020212;
    public static final int setting_back = 0x7F020213;
    public static final int setting_background_lower_selector = 0x7F020214;
    public static final int setting_background_middle_selector = 0x7F020215;
    public static final int setting_background_upper_selector = 0x7F020216;
    public static final int setting_bkg_lower_round = 0x7F020217;
    public static final int setting_bkg_lower_round_press = 0x7F020218;
    public static final int setting_bkg_middle_round = 0x7F020219;
    public static final int setting_bkg_middle_round_press = 0x7F02021A;
    public static final int setting_bkg_upper_round = 0x7F02021B;
    public static final int setting_bkg_upper_round_press = 0x7F02021C;
    public static final int setting_btn = 0x7F02021D;
    public static final int setting_entrance = 0x7F02021E;
    public static final int setting_icon = 0x7F02021F;
    public static final int setting_qzone = 0x7F020220;
    public static final int setting_title = 0x7F020221;
    public static final int setting_title_bg = 0x7F020222;
    public static final int setting_wechat = 0x7F020223;
    public static final int setting_weibo = 0x7F020224;
    public static final int shake_1 = 0x7F020225;
    public static final int shake_2 = 0x7F020226;
    public static final int shake_3 = 0x7F020227;
    public static final int share_btn = 0x7F020228;
    public static final int share_btn_long = 0x7F020229;
    public static final int share_btn_long_normal = 0x7F02022A;
    public static final int share_btn_long_pressed = 0x7F02022B;
    public static final int share_btn_normal = 0x7F02022C;
    public static final int share_edit_bg = 0x7F02022D;
    public static final int share_enter_bg_01 = 0x7F02022E;
    public static final int share_enter_bottom_background = 0x7F02022F;
    public static final int share_enter_top_background = 0x7F020230;
    public static final int share_icon_bg = 0x7F020231;
    public static final int share_icon_bg_selector = 0x7F020232;
    public static final int share_icon_other = 0x7F020233;
    public static final int share_icon_pengyouquan = 0x7F020234;
    public static final int share_icon_qq = 0x7F020235;
    public static final int share_icon_qqshow = 0x7F020236;
    public static final int share_icon_qqzone = 0x7F020237;
    public static final int share_icon_save = 0x7F020238;
    public static final int share_icon_sina_weibo = 0x7F020239;
    public static final int share_icon_tencent_weibo = 0x7F02023A;
    public static final int share_icon_wechat = 0x7F02023B;
    public static final int share_lock_tip = 0x7F02023C;
    public static final int share_nav_bar_bg_black = 0x7F02023D;
    public static final int share_navbar_bg_chunk_black = 0x7F02023E;
    public static final int share_pic_shadow_below = 0x7F02023F;
    public static final int share_right_btn_foreground = 0x7F020240;
    public static final int shenchen = 0x7F020241;
    public static final int shishang = 0x7F020242;
    public static final int shizhu = 0x7F020243;
    public static final int shot = 0x7F020244;
    public static final int shot_d = 0x7F020245;
    public static final int shot_without_pack = 0x7F020246;
    public static final int shot_without_pack_normal = 0x7F020247;
    public static final int shot_without_pack_selector = 0x7F020248;
    public static final int show_more_item_arrow = 0x7F020249;
    public static final int smart_item_normal = 0x7F02024A;
    public static final int smart_item_selected = 0x7F02024B;
    public static final int smartitem = 0x7F02024C;
    public static final int smile_detection_rect = 0x7F02024D;
    public static final int smoothskin = 0x7F02024E;
    public static final int splash_logo = 0x7F02024F;
    public static final int ss = 0x7F020250;
    public static final int steven = 0x7F020251;
    public static final int suit_pack_bg = 0x7F020252;
    public static final int suit_pack_icon_new = 0x7F020253;
    public static final int suite = 0x7F020254;
    public static final int suite_d = 0x7F020255;
    public static final int suite_progress_bar = 0x7F020256;
    public static final int suite_progressbar_bg_shape = 0x7F020257;
    public static final int suitelist_close = 0x7F020258;
    public static final int susan = 0x7F020259;
    public static final int sweetpleasant = 0x7F02025A;
    public static final int switch_diy = 0x7F02025B;
    public static final int switch_diy_btn = 0x7F02025C;
    public static final int tab_bg = 0x7F02025D;
    public static final int tab_move_bg = 0x7F02025E;
    public static final int tab_rl_bg = 0x7F02025F;
    public static final int tab_select_arrow = 0x7F020260;
    public static final int tab_select_bg = 0x7F020261;
    public static final int tab_selectbg = 0x7F020262;
    public static final int tab_split = 0x7F020263;
    public static final int tab_split_bg_img = 0x7F020264;
    public static final int tabwidget_bg = 0x7F020265;
    public static final int teddyzhu = 0x7F020266;
    public static final int text_action_tick = 0x7F020267;
    public static final int text_back = 0x7F020268;
    public static final int text_color_src = 0x7F020269;
    public static final int text_count_bg = 0x7F02026A;
    public static final int text_edit = 0x7F02026B;
    public static final int text_next_hover = 0x7F02026C;
    public static final int text_next_normal = 0x7F02026D;
    public static final int text_text_selector = 0x7F02026E;
    public static final int text_title_bg = 0x7F02026F;
    public static final int theme_download_btn = 0x7F020270;
    public static final int theme_noneed_download = 0x7F020271;
    public static final int theodre = 0x7F020272;
    public static final int thermalimage = 0x7F020273;
    public static final int tim = 0x7F020274;
    public static final int timechannel = 0x7F020275;
    public static final int tips_bg = 0x7F020276;
    public static final int topbar_imgbtn_black = 0x7F020277;
    public static final int topbar_imgbtn_pink = 0x7F020278;
    public static final int tost_bg = 0x7F020279;
    public static final int transparent_list_bg = 0x7F02027A;
    public static final int twirl = 0x7F02027B;
    public static final int undo = 0x7F02027C;
    public static final int undo_effect_disable = 0x7F02027D;
    public static final int undo_effect_hover = 0x7F02027E;
    public static final int undo_effect_normal = 0x7F02027F;
    public static final int undo_effect_selector = 0x7F020280;
    public static final int upgrade_dialog_centerbg = 0x7F020281;
    public static final int upgrade_list_footer = 0x7F020282;
    public static final int upgrade_list_title = 0x7F020283;
    public static final int user_head_bg = 0x7F020284;
    public static final int user_icon = 0x7F020285;
    public static final int view_scan = 0x7F020286;
    public static final int walker = 0x7F020287;
    public static final int wangshi = 0x7F020288;
    public static final int web_nonet_tip = 0x7F020289;
    public static final int webkit_next_btn = 0x7F02028A;
    public static final int webkit_next_disabled = 0x7F02028B;
    public static final int webkit_next_highlighted = 0x7F02028C;
    public static final int webkit_next_normal = 0x7F02028D;
    public static final int webkit_prev_btn = 0x7F02028E;
    public static final int webkit_previous_disabled = 0x7F02028F;
    public static final int webkit_previous_highlighted = 0x7F020290;
    public static final int webkit_previous_normal = 0x7F020291;
    public static final int webkit_refresh_btn = 0x7F020292;
    public static final int webkit_refresh_highlighted = 0x7F020293;
    public static final int webkit_refresh_normal = 0x7F020294;
    public static final int weibo_toggle_normal = 0x7F020295;
    public static final int weibo_toggle_normal_with_icon = 0x7F020296;
    public static final int weibo_toggle_normal_without_icon = 0x7F020297;
    public static final int weibo_toggle_uncheck = 0x7F020298;
    public static final int white_btn_selector = 0x7F020299;
    public static final int white_gradual_change_layout = 0x7F02029A;
    public static final int will_bing = 0x7F02029B;
    public static final int wm_chooser_text_clear = 0x7F02029C;
    public static final int wm_chooser_text_close = 0x7F02029D;
    public static final int wm_chooser_text_edittext_bg = 0x7F02029E;
    public static final int wm_chooser_text_edittext_bg_normal = 0x7F02029F;
    public static final int wxcircle_icon = 0x7F0202A0;
    public static final int xian = 0x7F0202A1;
    public static final int xray = 0x7F0202A2;
    public static final int yangguang = 0x7F0202A3;
    public static final int yinzhuang = 0x7F0202A4;
    public static final int youdi = 0x7F0202A5;
    public static final int ziluolan = 0x7F0202A6;
    public static final int zimu = 0x7F0202A7;
    public static final int zp = 0x7F0202A8;
  }

  public static final class id
  {

    public static final int PKButton = 0x7F0A0083;
    public static final int ScrollLayout = 0x7F0A01DC;
    public static final int about_rl = 0x7F0A0235;
    public static final int album_cover_image = 0x7F0A0171;
    public static final int album_name = 0x7F0A0172;
    public static final int album_num = 0x7F0A0173;
    public static final int alertTitle = 0x7F0A002D;
    public static final int alignBounds = 0x7F0A0004;
    public static final int alignMargins = 0x7F0A0005;
    public static final int allrights = 0x7F0A0012;
    public static final int app_logo_img = 0x7F0A0007;
    public static final int app_name_img = 0x7F0A0008;
    public static final int back = 0x7F0A00FB;
    public static final int backBtn = 0x7F0A0137;
    public static final int back_btn = 0x7F0A001D;
    public static final int back_layout = 0x7F0A0072;
    public static final int back_rl = 0x7F0A001C;
    public static final int back_seperate_img = 0x7F0A00FC;
    public static final int back_to_home = 0x7F0A0250;
    public static final int bind_sina_weibo_layout_top = 0x7F0A002F;
    public static final int blank = 0x7F0A0219;
    public static final int blank_view = 0x7F0A0170;
    public static final int bottomLay = 0x7F0A01AA;
    public static final int btnCancel = 0x7F0A025F;
    public static final int btnMin = 0x7F0A0260;
    public static final int btnNegativeButton = 0x7F0A0029;
    public static final int btnPositiveButton = 0x7F0A002A;
    public static final int btnRefresh = 0x7F0A0282;
    public static final int btnShot = 0x7F0A0050;
    public static final int btn_action = 0x7F0A0139;
    public static final int btn_back = 0x7F0A0175;
    public static final int btn_backtowx = 0x7F0A01A8;
    public static final int btn_cancel = 0x7F0A0176;
    public static final int btn_capture = 0x7F0A01B7;
    public static final int btn_charm = 0x7F0A0188;
    public static final int btn_charmRankPk = 0x7F0A0185;
    public static final int btn_clear = 0x7F0A028E;
    public static final int btn_cleardb = 0x7F0A0184;
    public static final int btn_cloudtitle = 0x7F0A0195;
    public static final int btn_dynamic_expression_newcontent = 0x7F0A01AC;
    public static final int btn_dynamicemotion = 0x7F0A0189;
    public static final int btn_facedetect = 0x7F0A018B;
    public static final int btn_flagface_newcontent = 0x7F0A01B4;
    public static final int btn_free_optimize_newcontent = 0x7F0A01B0;
    public static final int btn_funny_templates_newcontent = 0x7F0A01B2;
    public static final int btn_getdemoji = 0x7F0A0186;
    public static final int btn_hash = 0x7F0A0192;
    public static final int btn_market_newcontent = 0x7F0A01B6;
    public static final int btn_modify = 0x7F0A0290;
    public static final int btn_picshowlog = 0x7F0A0191;
    public static final int btn_reactive_newcontent = 0x7F0A01AE;
    public static final int btn_recommended = 0x7F0A01A7;
    public static final int btn_refresh = 0x7F0A027D;
    public static final int btn_resume = 0x7F0A0291;
    public static final int btn_select_pic = 0x7F0A018D;
    public static final int btn_setting = 0x7F0A01B8;
    public static final int btn_testcpu = 0x7F0A0187;
    public static final int btn_upgrade = 0x7F0A027B;
    public static final int btn_upload_pic = 0x7F0A018F;
    public static final int buttonPanel = 0x7F0A0028;
    public static final int calib_b_rl = 0x7F0A0056;
    public static final int calib_f_rl = 0x7F0A0055;
    public static final int camera_calib = 0x7F0A0232;
    public static final int camera_flagface_cancel = 0x7F0A0053;
    public static final int camera_flagface_image = 0x7F0A0039;
    public static final int camera_flagface_layout = 0x7F0A0037;
    public static final int camera_flagface_tips = 0x7F0A0038;
    public static final int camera_layout_scan = 0x7F0A0034;
    public static final int cancel = 0x7F0A0268;
    public static final int cancelShot = 0x7F0A0051;
    public static final int cancel_all_download = 0x7F0A00F2;
    public static final int card_save = 0x7F0A0073;
    public static final int categoryView = 0x7F0A00E8;
    public static final int category_tab_rl = 0x7F0A0015;
    public static final int cbNeverRemind = 0x7F0A015C;
    public static final int cbRemindUpdate = 0x7F0A0279;
    public static final int center_big_logo = 0x7F0A019D;
    public static final int centerbtn = 0x7F0A010C;
    public static final int change_crop_mode = 0x7F0A0264;
    public static final int charmView = 0x7F0A006E;
    public static final int charm_app_logo = 0x7F0A0094;
    public static final int charm_friend_rank_tv = 0x7F0A0098;
    public static final int charm_indicator = 0x7F0A0071;
    public static final int charm_lbs_rank_tv = 0x7F0A0096;
    public static final int charm_line1_ll = 0x7F0A009B;
    public static final int charm_line2_ll = 0x7F0A009D;
    public static final int charm_myrank_crv = 0x7F0A00AA;
    public static final int charm_navi_h_scrollview = 0x7F0A006D;
    public static final int charm_point_ll = 0x7F0A0099;
    public static final int charm_point_tip_tv = 0x7F0A00AF;
    public static final int charm_point_tv = 0x7F0A009A;
    public static final int charm_qq_pk_result_listview = 0x7F0A008F;
    public static final int charm_qq_pk_result_sure = 0x7F0A0090;
    public static final int charm_rank_crv = 0x7F0A00A9;
    public static final int charm_report = 0x7F0A007B;
    public static final int charm_show_area_rl = 0x7F0A0095;
    public static final int charm_show_friend_attack_count_tv = 0x7F0A00A1;
    public static final int charm_show_lbs_attack_count_tv = 0x7F0A009F;
    public static final int charm_show_lbs_details_ll = 0x7F0A009E;
    public static final int charm_show_qq_details_ll = 0x7F0A00A0;
    public static final int charm_value_lbs_spec = 0x7F0A0097;
    public static final int charm_value_listview = 0x7F0A0084;
    public static final int charm_value_only_me_tv = 0x7F0A0085;
    public static final int charm_value_point_tv = 0x7F0A008A;
    public static final int charm_value_qq_nickname_tv = 0x7F0A008D;
    public static final int charm_value_qq_pic_iv = 0x7F0A008C;
    public static final int charm_value_rank_tv = 0x7F0A008B;
    public static final int charm_value_taken_pic_iv = 0x7F0A008E;
    public static final int charming_points_tv = 0x7F0A00AE;
    public static final int check_big_image_iv = 0x7F0A007A;
    public static final int check_rank_dispt = 0x7F0A0080;
    public static final int check_rank_ll = 0x7F0A007F;
    public static final int clipview = 0x7F0A0127;
    public static final int cloud_history_listview = 0x7F0A00B3;
    public static final int cloudtext = 0x7F0A0104;
    public static final int color = 0x7F0A00BC;
    public static final int color_grid = 0x7F0A00C1;
    public static final int color_rl = 0x7F0A00C0;
    public static final int color_split = 0x7F0A0237;
    public static final int commend_textlist = 0x7F0A011B;
    public static final int common_title_rl = 0x7F0A01DB;
    public static final int community_account = 0x7F0A0220;
    public static final int community_account_rl = 0x7F0A021F;
    public static final int company_title = 0x7F0A020C;
    public static final int complete_btn = 0x7F0A001E;
    public static final int complete_move = 0x7F0A0075;
    public static final int confirm = 0x7F0A028F;
    public static final int confirmlayout = 0x7F0A0267;
    public static final int content = 0x7F0A0113;
    public static final int contentPanel = 0x7F0A0024;
    public static final int copyright = 0x7F0A0011;
    public static final int cursorLayout = 0x7F0A01C6;
    public static final int cursorLine = 0x7F0A01C9;
    public static final int cursorText = 0x7F0A01C7;
    public static final int customPanel = 0x7F0A0025;
    public static final int deco_item_cancel_btn = 0x7F0A00C4;
    public static final int deco_item_listview = 0x7F0A00C2;
    public static final int deco_item_navbar = 0x7F0A00C3;
    public static final int deco_item_pager = 0x7F0A00C6;
    public static final int deco_item_theme_container = 0x7F0A00D1;
    public static final int deco_item_theme_desc_tv = 0x7F0A00D0;
    public static final int deco_item_theme_download_fl = 0x7F0A00C9;
    public static final int deco_item_theme_download_per_tv = 0x7F0A00CE;
    public static final int deco_item_theme_download_pgr = 0x7F0A00CD;
    public static final int deco_item_theme_download_pgr_rl = 0x7F0A00CC;
    public static final int deco_item_theme_download_rl = 0x7F0A00CA;
    public static final int deco_item_theme_download_tv = 0x7F0A00CB;
    public static final int deco_item_theme_name_tv = 0x7F0A00C8;
    public static final int deco_item_theme_show_switch_iv = 0x7F0A00D3;
    public static final int deco_item_theme_show_switch_ll = 0x7F0A00D2;
    public static final int deco_item_theme_size_btn = 0x7F0A00CF;
    public static final int deco_item_theme_title_ll = 0x7F0A00C7;
    public static final int decocenter_rl = 0x7F0A0228;
    public static final int decothump1 = 0x7F0A022D;
    public static final int decothump2 = 0x7F0A022C;
    public static final int decothump3 = 0x7F0A022B;
    public static final int delete = 0x7F0A0106;
    public static final int delete_jigsaw_pic = 0x7F0A017D;
    public static final int demotion_gif_iv = 0x7F0A00D4;
    public static final int dialog_button_to_dismiss = 0x7F0A01D9;
    public static final int dialog_button_to_share = 0x7F0A01D8;
    public static final int dialog_gifview_item_gifview = 0x7F0A00D5;
    public static final int dialog_share_emotion_cancel = 0x7F0A00E4;
    public static final int dialog_share_emotion_layout_cancel = 0x7F0A00E3;
    public static final int dialog_share_emotion_layout_loading = 0x7F0A00E5;
    public static final int dialog_share_emotion_layout_save = 0x7F0A00E1;
    public static final int dialog_share_emotion_layout_share = 0x7F0A00DA;
    public static final int dialog_share_emotion_layout_share_scrollview = 0x7F0A00D9;
    public static final int dialog_share_emotion_qq = 0x7F0A00DD;
    public static final int dialog_share_emotion_qzone = 0x7F0A00DE;
    public static final int dialog_share_emotion_save = 0x7F0A00E2;
    public static final int dialog_share_emotion_sina_weibo = 0x7F0A00E0;
    public static final int dialog_share_emotion_tencent_weibo = 0x7F0A00DF;
    public static final int dialog_share_emotion_text_loading = 0x7F0A00E6;
    public static final int dialog_share_emotion_text_page_no = 0x7F0A00D8;
    public static final int dialog_share_emotion_text_tips = 0x7F0A00E7;
    public static final int dialog_share_emotion_title = 0x7F0A00D6;
    public static final int dialog_share_emotion_viewpager = 0x7F0A00D7;
    public static final int dialog_share_emotion_wx_friend = 0x7F0A00DB;
    public static final int dialog_share_emotion_wx_friend_cycle = 0x7F0A00DC;
    public static final int dialog_show_view_pager = 0x7F0A01D7;
    public static final int dialog_title = 0x7F0A01D6;
    public static final int divider_dv = 0x7F0A0088;
    public static final int diy_mode_rl = 0x7F0A00F8;
    public static final int dmotion_bottom_layout = 0x7F0A00EE;
    public static final int dmotion_download_layout = 0x7F0A00EC;
    public static final int dmotion_item_name = 0x7F0A00EF;
    public static final int dmotion_resouce_top = 0x7F0A0212;
    public static final int download_all = 0x7F0A00F1;
    public static final int download_complete_tip_rl = 0x7F0A0158;
    public static final int download_finish_tip = 0x7F0A0065;
    public static final int download_info = 0x7F0A00F0;
    public static final int dressup_item_img = 0x7F0A01E4;
    public static final int edit_style = 0x7F0A0105;
    public static final int edit_text = 0x7F0A028D;
    public static final int effect_img = 0x7F0A01D2;
    public static final int effect_rl = 0x7F0A01D4;
    public static final int emoji_head_tab_cursor = 0x7F0A0115;
    public static final int emoji_head_tab_history = 0x7F0A0116;
    public static final int emoji_head_tab_hotstar = 0x7F0A0117;
    public static final int emoji_head_view_pager = 0x7F0A0151;
    public static final int entrance = 0x7F0A022E;
    public static final int etContent = 0x7F0A0283;
    public static final int et_text = 0x7F0A0193;
    public static final int facefeature_btn_layout = 0x7F0A003E;
    public static final int facefeature_selector_view = 0x7F0A003B;
    public static final int feedback_rl = 0x7F0A0234;
    public static final int flag_adjust_btn_cancel = 0x7F0A0130;
    public static final int flag_adjust_btn_save = 0x7F0A0131;
    public static final int flag_btn_adjust = 0x7F0A0129;
    public static final int flag_btn_choose = 0x7F0A012E;
    public static final int flag_btn_finish = 0x7F0A012D;
    public static final int flag_btn_retake = 0x7F0A012C;
    public static final int flag_crop_btn_back = 0x7F0A0123;
    public static final int flag_crop_btn_save = 0x7F0A0124;
    public static final int flag_crop_layout_bottom = 0x7F0A0122;
    public static final int flag_crop_layout_crop = 0x7F0A0125;
    public static final int flag_face_view = 0x7F0A0132;
    public static final int flag_guide_adjust = 0x7F0A0133;
    public static final int flag_guide_change = 0x7F0A0134;
    public static final int flag_layout_bottom = 0x7F0A012A;
    public static final int flag_layout_bottom_adjust = 0x7F0A012F;
    public static final int flag_layout_bottom_normal = 0x7F0A012B;
    public static final int flag_layout_top = 0x7F0A0128;
    public static final int flag_text_tips = 0x7F0A0135;
    public static final int font = 0x7F0A00BD;
    public static final int frame_img = 0x7F0A01D3;
    public static final int friend_pk_usage_guide_iv = 0x7F0A00A4;
    public static final int garbage_bucket = 0x7F0A01E0;
    public static final int gif_show = 0x7F0A013A;
    public static final int gif_view = 0x7F0A00F3;
    public static final int giflayout = 0x7F0A0110;
    public static final int gifview = 0x7F0A010F;
    public static final int glsurfaceView = 0x7F0A01DA;
    public static final int glsurfaceview = 0x7F0A00F5;
    public static final int go_community_account = 0x7F0A0221;
    public static final int gridview1 = 0x7F0A0121;
    public static final int hide_view = 0x7F0A00B5;
    public static final int high = 0x7F0A0002;
    public static final int high_radio = 0x7F0A01EB;
    public static final int hint_image = 0x7F0A0166;
    public static final int history_face_bottom_bar_rl = 0x7F0A014B;
    public static final int history_face_btn = 0x7F0A003F;
    public static final int history_face_cancel_btn = 0x7F0A0149;
    public static final int history_face_delete_btn = 0x7F0A014D;
    public static final int history_face_edit_btn = 0x7F0A0148;
    public static final int history_face_gridview = 0x7F0A014A;
    public static final int history_face_navbar = 0x7F0A0146;
    public static final int history_face_selected_count_tv = 0x7F0A014C;
    public static final int history_face_title_tv = 0x7F0A0147;
    public static final int historyimg = 0x7F0A00B2;
    public static final int horizontal_scrollview = 0x7F0A00C5;
    public static final int hot_star_listview = 0x7F0A0154;
    public static final int hot_star_recommend_btn = 0x7F0A0152;
    public static final int hot_star_recommend_view = 0x7F0A0153;
    public static final int hot_star_tip_iv = 0x7F0A0040;
    public static final int hot_stars_view_main_img = 0x7F0A0156;
    public static final int icon = 0x7F0A002C;
    public static final int icon_img = 0x7F0A0140;
    public static final int id_about_navbar = 0x7F0A0006;
    public static final int id_account_entrance = 0x7F0A021E;
    public static final int id_action = 0x7F0A025B;
    public static final int id_action2 = 0x7F0A025A;
    public static final int id_action_container = 0x7F0A0259;
    public static final int id_action_container2 = 0x7F0A0258;
    public static final int id_activity_center_big_tips = 0x7F0A0067;
    public static final int id_activity_center_tips = 0x7F0A006A;
    public static final int id_activity_loading_tips = 0x7F0A006B;
    public static final int id_back_area = 0x7F0A0252;
    public static final int id_cancel = 0x7F0A011E;
    public static final int id_charm_viewpager = 0x7F0A0070;
    public static final int id_content_indicator = 0x7F0A020B;
    public static final int id_content_viewpager = 0x7F0A0018;
    public static final int id_custom_event = 0x7F0A011C;
    public static final int id_custom_event_text = 0x7F0A011D;
    public static final int id_custom_text = 0x7F0A00B8;
    public static final int id_custom_time = 0x7F0A011F;
    public static final int id_custom_time_text = 0x7F0A0120;
    public static final int id_direct_text = 0x7F0A026F;
    public static final int id_download_icon = 0x7F0A0060;
    public static final int id_download_rl = 0x7F0A0157;
    public static final int id_download_size = 0x7F0A00ED;
    public static final int id_edit = 0x7F0A0270;
    public static final int id_edit_container = 0x7F0A023A;
    public static final int id_entrance_container = 0x7F0A0243;
    public static final int id_frame = 0x7F0A0251;
    public static final int id_gotocamera_container = 0x7F0A0242;
    public static final int id_grid_view = 0x7F0A0066;
    public static final int id_gridview_container = 0x7F0A0209;
    public static final int id_head_icon = 0x7F0A023D;
    public static final int id_icon_new = 0x7F0A022A;
    public static final int id_imageview = 0x7F0A0159;
    public static final int id_imgview = 0x7F0A005F;
    public static final int id_info = 0x7F0A0198;
    public static final int id_label = 0x7F0A0061;
    public static final int id_list = 0x7F0A015B;
    public static final int id_list_text = 0x7F0A0273;
    public static final int id_listview_container = 0x7F0A015A;
    public static final int id_loading_progress = 0x7F0A020A;
    public static final int id_login_navbar = 0x7F0A019B;
    public static final int id_logout = 0x7F0A021C;
    public static final int id_mask = 0x7F0A0062;
    public static final int id_mask_full = 0x7F0A0064;
    public static final int id_no_network = 0x7F0A0199;
    public static final int id_outer_container = 0x7F0A0215;
    public static final int id_pic_container = 0x7F0A023C;
    public static final int id_progress_bar = 0x7F0A0063;
    public static final int id_progress_container = 0x7F0A026A;
    public static final int id_progress_icon = 0x7F0A01E6;
    public static final int id_remain_text = 0x7F0A023E;
    public static final int id_save_succ = 0x7F0A0244;
    public static final int id_save_to_qqshow = 0x7F0A024C;
    public static final int id_save_to_qqshow_text = 0x7F0A024D;
    public static final int id_search_pos = 0x7F0A00B7;
    public static final int id_setting_navbar = 0x7F0A00B6;
    public static final int id_share_navbar = 0x7F0A0214;
    public static final int id_share_qq = 0x7F0A0109;
    public static final int id_share_qzone = 0x7F0A0249;
    public static final int id_share_text = 0x7F0A023B;
    public static final int id_share_to_other_app = 0x7F0A024E;
    public static final int id_share_to_other_app_text = 0x7F0A024F;
    public static final int id_share_to_qzone = 0x7F0A023F;
    public static final int id_share_to_sina_weibo = 0x7F0A024B;
    public static final int id_share_to_tencent_weibo = 0x7F0A024A;
    public static final int id_share_to_weibo = 0x7F0A0240;
    public static final int id_share_wechat_friend = 0x7F0A010A;
    public static final int id_share_wechat_friend_cycle = 0x7F0A0248;
    public static final int id_spinner = 0x7F0A0274;
    public static final int id_suite_gridview = 0x7F0A0107;
    public static final int id_text_container = 0x7F0A0197;
    public static final int id_text_list = 0x7F0A0272;
    public static final int id_textview = 0x7F0A0276;
    public static final int id_title_h1 = 0x7F0A0256;
    public static final int id_title_h2 = 0x7F0A0257;
    public static final int id_title_type1 = 0x7F0A0254;
    public static final int id_top_center_container = 0x7F0A01DE;
    public static final int id_tv_resource_center = 0x7F0A0229;
    public static final int id_tv_title = 0x7F0A01E1;
    public static final int id_weixin_circle = 0x7F0A0239;
    public static final int id_weixin_friends = 0x7F0A0238;
    public static final int idemotion_bottom_layout = 0x7F0A0162;
    public static final int idemotion_click_tip = 0x7F0A013B;
    public static final int idemotion_left_model = 0x7F0A0168;
    public static final int idemotion_mid_layout = 0x7F0A0167;
    public static final int idemotion_next_step_btn = 0x7F0A0164;
    public static final int idemotion_qiaomen_tip = 0x7F0A013C;
    public static final int idemotion_right_model = 0x7F0A0169;
    public static final int idemotion_top_layout = 0x7F0A0165;
    public static final int idemotion_update_tv = 0x7F0A016A;
    public static final int image = 0x7F0A0126;
    public static final int imageView1 = 0x7F0A0269;
    public static final int imageview = 0x7F0A015F;
    public static final int imgCode = 0x7F0A0281;
    public static final int img_code = 0x7F0A027E;
    public static final int input_code = 0x7F0A027F;
    public static final int input_layout = 0x7F0A0118;
    public static final int interactive_switch_img = 0x7F0A0142;
    public static final int interdemotion_building_view = 0x7F0A0161;
    public static final int interdemotion_list = 0x7F0A0160;
    public static final int introduce_rl = 0x7F0A000D;
    public static final int ivAlertIcon = 0x7F0A0022;
    public static final int ivCameraFlash = 0x7F0A004B;
    public static final int ivCameraSetting = 0x7F0A0048;
    public static final int ivCameraSwitch = 0x7F0A004D;
    public static final int ivDeco = 0x7F0A0077;
    public static final int ivGallery = 0x7F0A004F;
    public static final int ivLeftEyeMark = 0x7F0A003C;
    public static final int ivMarket = 0x7F0A000F;
    public static final int ivMask = 0x7F0A0045;
    public static final int ivMaskBottom = 0x7F0A0042;
    public static final int ivMaskLeft = 0x7F0A0043;
    public static final int ivMaskRight = 0x7F0A0044;
    public static final int ivMaskTop = 0x7F0A0041;
    public static final int ivRedPoint = 0x7F0A0052;
    public static final int ivRightEyeMark = 0x7F0A003D;
    public static final int iv_arrow = 0x7F0A0231;
    public static final int iv_back_icon = 0x7F0A0253;
    public static final int iv_cloudtitle = 0x7F0A0196;
    public static final int jigsaw_albums = 0x7F0A0177;
    public static final int jigsaw_pic = 0x7F0A017E;
    public static final int launch_rl = 0x7F0A0236;
    public static final int lbs_loc_btn = 0x7F0A0093;
    public static final int leftSpacer = 0x7F0A015D;
    public static final int left_rotate = 0x7F0A0265;
    public static final int left_small_logo = 0x7F0A019F;
    public static final int left_tips_icon = 0x7F0A0068;
    public static final int left_tips_text = 0x7F0A0069;
    public static final int leftbtn = 0x7F0A010D;
    public static final int leftchild_cvsi = 0x7F0A00A6;
    public static final int line1 = 0x7F0A027A;
    public static final int line3 = 0x7F0A0183;
    public static final int line4 = 0x7F0A0182;
    public static final int line6 = 0x7F0A018A;
    public static final int line7 = 0x7F0A018C;
    public static final int line8 = 0x7F0A018E;
    public static final int line9 = 0x7F0A0190;
    public static final int linearLayout1 = 0x7F0A0145;
    public static final int listLayout = 0x7F0A000A;
    public static final int loCameraBottom = 0x7F0A0031;
    public static final int loCameraFlash = 0x7F0A004A;
    public static final int loCameraProp = 0x7F0A0049;
    public static final int loCameraSetting = 0x7F0A0047;
    public static final int loCameraSwitch = 0x7F0A004C;
    public static final int loCameraTop = 0x7F0A0046;
    public static final int loDeco = 0x7F0A0076;
    public static final int loFilter = 0x7F0A0059;
    public static final int loFlashA = 0x7F0A005B;
    public static final int loFlashN = 0x7F0A005D;
    public static final int loFlashY = 0x7F0A005C;
    public static final int loGallery = 0x7F0A004E;
    public static final int loReset = 0x7F0A0058;
    public static final int loResetFrame = 0x7F0A0057;
    public static final int loSuite = 0x7F0A005A;
    public static final int loading_ll = 0x7F0A0155;
    public static final int location_ll = 0x7F0A0081;
    public static final int location_tv = 0x7F0A0082;
    public static final int locker = 0x7F0A00FF;
    public static final int loginButton = 0x7F0A01A4;
    public static final int loginLayout = 0x7F0A019C;
    public static final int loginLine = 0x7F0A01A2;
    public static final int loginPwdEditText = 0x7F0A01A3;
    public static final int loginUinEditText = 0x7F0A01A1;
    public static final int login_container = 0x7F0A019A;
    public static final int loginlogo = 0x7F0A019E;
    public static final int low = 0x7F0A01E7;
    public static final int low_radio = 0x7F0A01E8;
    public static final int main = 0x7F0A0136;
    public static final int mainview = 0x7F0A0017;
    public static final int major_activity_btn_dynamic_expression = 0x7F0A01AB;
    public static final int major_activity_btn_flagface = 0x7F0A01B3;
    public static final int major_activity_btn_free_beautify = 0x7F0A01AF;
    public static final int major_activity_btn_interactive_expression = 0x7F0A01AD;
    public static final int major_activity_btn_interesting_pack = 0x7F0A01B1;
    public static final int major_activity_btn_market = 0x7F0A01B5;
    public static final int major_activity_btn_my_work = 0x7F0A01B9;
    public static final int major_activity_iv_splash_ads = 0x7F0A01BD;
    public static final int major_activity_rl_btm_logo = 0x7F0A01BB;
    public static final int major_activity_rl_splashads = 0x7F0A01BA;
    public static final int major_major_activity_rl_top_ad = 0x7F0A01BC;
    public static final int menuview = 0x7F0A0016;
    public static final int message = 0x7F0A002B;
    public static final int middle = 0x7F0A0001;
    public static final int middleLay = 0x7F0A01A9;
    public static final int middle_radio = 0x7F0A01EA;
    public static final int mmerweima = 0x7F0A01BF;
    public static final int mmsharelayout = 0x7F0A01BE;
    public static final int more_layout = 0x7F0A01C2;
    public static final int more_textview = 0x7F0A01C5;
    public static final int more_tip_img = 0x7F0A01C3;
    public static final int move_tips_rl = 0x7F0A0100;
    public static final int movetips_btn = 0x7F0A0101;
    public static final int mypic_iv = 0x7F0A0092;
    public static final int name = 0x7F0A00BA;
    public static final int navbar = 0x7F0A0014;
    public static final int new_tag_iv = 0x7F0A01C8;
    public static final int no_history_face_tip_iv = 0x7F0A014E;
    public static final int no_history_textview = 0x7F0A00B4;
    public static final int nochange = 0x7F0A0000;
    public static final int nonetgif = 0x7F0A01D0;
    public static final int nonetlayout = 0x7F0A01CE;
    public static final int nonettip = 0x7F0A01CF;
    public static final int notify_new_tag_img = 0x7F0A01C4;
    public static final int ok_bkg = 0x7F0A0163;
    public static final int operate_layout = 0x7F0A006F;
    public static final int operation = 0x7F0A0112;
    public static final int oprationbottom = 0x7F0A010B;
    public static final int oreo_promotion_cancel_btn = 0x7F0A01CC;
    public static final int oreo_promotion_navbar = 0x7F0A01CA;
    public static final int oreo_promotion_title_tv = 0x7F0A01CB;
    public static final int oreo_promotion_wv = 0x7F0A01CD;
    public static final int other_setting_rl = 0x7F0A0233;
    public static final int pageControl = 0x7F0A01DD;
    public static final int pager_tab_view = 0x7F0A0150;
    public static final int parent = 0x7F0A016F;
    public static final int parentPanel = 0x7F0A001F;
    public static final int parent_tcl = 0x7F0A014F;
    public static final int pbUpdate = 0x7F0A025E;
    public static final int pb_action_progress = 0x7F0A0255;
    public static final int photo_adjust_view = 0x7F0A01D5;
    public static final int photo_iv = 0x7F0A00A8;
    public static final int photoeditview = 0x7F0A00F6;
    public static final int pic_bg_img = 0x7F0A01D1;
    public static final int pic_level_rl = 0x7F0A022F;
    public static final int pic_selected = 0x7F0A0180;
    public static final int pic_selected_cover = 0x7F0A017F;
    public static final int piceffects_rl = 0x7F0A00F4;
    public static final int pics = 0x7F0A0217;
    public static final int point_description_tv = 0x7F0A009C;
    public static final int points_ll = 0x7F0A00B0;
    public static final int points_tv = 0x7F0A00B1;
    public static final int position = 0x7F0A0208;
    public static final int position_list = 0x7F0A00B9;
    public static final int position_selected = 0x7F0A00BB;
    public static final int preview_btn_back = 0x7F0A01ED;
    public static final int preview_btn_delete = 0x7F0A01F6;
    public static final int preview_btn_edit = 0x7F0A01F0;
    public static final int preview_glsurface_view = 0x7F0A0032;
    public static final int preview_layout_bottom = 0x7F0A01F4;
    public static final int preview_layout_tab = 0x7F0A0114;
    public static final int preview_layout_top = 0x7F0A01EC;
    public static final int preview_photo_btn_back = 0x7F0A01F9;
    public static final int preview_photo_btn_delete = 0x7F0A01FB;
    public static final int preview_photo_btn_share = 0x7F0A01FD;
    public static final int preview_photo_empty_tips = 0x7F0A0201;
    public static final int preview_photo_layout_empty = 0x7F0A0200;
    public static final int preview_photo_layout_share = 0x7F0A01FC;
    public static final int preview_photo_layout_top = 0x7F0A01F8;
    public static final int preview_photo_text_title = 0x7F0A01FA;
    public static final int preview_photo_touchimageview = 0x7F0A01FF;
    public static final int preview_photo_viewpager = 0x7F0A01FE;
    public static final int preview_surface_view = 0x7F0A0033;
    public static final int preview_tab_cursor = 0x7F0A01F1;
    public static final int preview_tab_gif = 0x7F0A01F2;
    public static final int preview_tab_photo = 0x7F0A01F3;
    public static final int preview_text_select = 0x7F0A01F5;
    public static final int preview_text_title = 0x7F0A01EF;
    public static final int preview_view_pager = 0x7F0A01F7;
    public static final int preview_viewpager_item_btn_more = 0x7F0A0205;
    public static final int preview_viewpager_item_empty = 0x7F0A0207;
    public static final int preview_viewpager_item_gridview = 0x7F0A0206;
    public static final int preview_viewpager_item_layout_more = 0x7F0A0202;
    public static final int preview_viewpager_item_text_more_detail = 0x7F0A0204;
    public static final int preview_viewpager_item_text_more_title = 0x7F0A0203;
    public static final int processing_img = 0x7F0A013F;
    public static final int progress = 0x7F0A006C;
    public static final int qq_account = 0x7F0A021B;
    public static final int qq_account_rl = 0x7F0A0218;
    public static final int qq_account_tip = 0x7F0A021D;
    public static final int qq_friend_info_ll = 0x7F0A00AB;
    public static final int qq_nickname = 0x7F0A00AD;
    public static final int qq_pk_bt = 0x7F0A00A3;
    public static final int qq_portrait_iv = 0x7F0A00AC;
    public static final int qzone = 0x7F0A0224;
    public static final int rank_content_rl = 0x7F0A0089;
    public static final int rank_flag_background_ll = 0x7F0A0078;
    public static final int rank_tv = 0x7F0A0087;
    public static final int rank_value_tv = 0x7F0A0079;
    public static final int report_loadingview_ll = 0x7F0A007E;
    public static final int report_tips_ll = 0x7F0A007C;
    public static final int report_tips_tv = 0x7F0A007D;
    public static final int res_blank = 0x7F0A005E;
    public static final int res_menu1 = 0x7F0A020D;
    public static final int res_menu2 = 0x7F0A020E;
    public static final int res_menu3 = 0x7F0A020F;
    public static final int retaken_btn = 0x7F0A00A2;
    public static final int rightSpacer = 0x7F0A015E;
    public static final int right_rotate = 0x7F0A0266;
    public static final int rightbtn = 0x7F0A010E;
    public static final int rightchild_cvsi = 0x7F0A00A7;
    public static final int rlPreview = 0x7F0A0030;
    public static final int rlVerify = 0x7F0A0280;
    public static final int rl_item_container = 0x7F0A01E3;
    public static final int rl_version_preserved = 0x7F0A000E;
    public static final int rotate = 0x7F0A0102;
    public static final int save = 0x7F0A00FD;
    public static final int save_btn = 0x7F0A01E2;
    public static final int save_to_myprod_tip = 0x7F0A0245;
    public static final int saveerweima = 0x7F0A01C0;
    public static final int scanView = 0x7F0A0036;
    public static final int screen_indicator = 0x7F0A016E;
    public static final int scrollView = 0x7F0A0026;
    public static final int scrollView1 = 0x7F0A0181;
    public static final int scroll_rl = 0x7F0A00F7;
    public static final int scrollview = 0x7F0A0143;
    public static final int select_album_layout_top = 0x7F0A0174;
    public static final int select_img = 0x7F0A00BE;
    public static final int select_pic_info = 0x7F0A0179;
    public static final int select_pic_layout_top = 0x7F0A0216;
    public static final int select_pic_ok = 0x7F0A017A;
    public static final int select_pic_zone = 0x7F0A0178;
    public static final int selected_jigsaw_pic = 0x7F0A017C;
    public static final int selected_pic = 0x7F0A017B;
    public static final int sep_img = 0x7F0A011A;
    public static final int setting_account_sina_weibo = 0x7F0A0225;
    public static final int setting_account_sina_weibo_subtitle = 0x7F0A0227;
    public static final int setting_account_sina_weibo_text = 0x7F0A0226;
    public static final int shareNavBar1 = 0x7F0A0054;
    public static final int share_operate_layout = 0x7F0A0241;
    public static final int share_texttip = 0x7F0A0247;
    public static final int sharelayout = 0x7F0A0108;
    public static final int sharetip = 0x7F0A0111;
    public static final int shotView = 0x7F0A0035;
    public static final int shot_view_background_ll = 0x7F0A00A5;
    public static final int shot_without_pack_btn = 0x7F0A00EB;
    public static final int shot_without_pack_iv = 0x7F0A00E9;
    public static final int shot_without_pack_ll = 0x7F0A00EA;
    public static final int single_model_body_iv = 0x7F0A0262;
    public static final int single_model_head_iv = 0x7F0A0261;
    public static final int smartitem = 0x7F0A0103;
    public static final int split_line = 0x7F0A01E9;
    public static final int statusBar = 0x7F0A0013;
    public static final int sub_xeb_reader_layout = 0x7F0A016B;
    public static final int svContainer = 0x7F0A00F9;
    public static final int tab_icon = 0x7F0A026B;
    public static final int tab_layout = 0x7F0A00FA;
    public static final int tab_select_bg = 0x7F0A026C;
    public static final int tab_text = 0x7F0A0275;
    public static final int tabhost = 0x7F0A01A5;
    public static final int tabs = 0x7F0A00FE;
    public static final int tencentcopr = 0x7F0A0010;
    public static final int test = 0x7F0A026D;
    public static final int test_img = 0x7F0A026E;
    public static final int textWatch = 0x7F0A0271;
    public static final int text_count_tip = 0x7F0A001B;
    public static final int text_font_listview = 0x7F0A00BF;
    public static final int text_input = 0x7F0A0019;
    public static final int text_remind = 0x7F0A01A0;
    public static final int text_title = 0x7F0A0138;
    public static final int themeCover = 0x7F0A0211;
    public static final int themeList = 0x7F0A0210;
    public static final int theme_name = 0x7F0A013D;
    public static final int theme_num = 0x7F0A013E;
    public static final int tips = 0x7F0A0119;
    public static final int titleDivider = 0x7F0A002E;
    public static final int title_rl = 0x7F0A001A;
    public static final int title_template = 0x7F0A0021;
    public static final int title_tv = 0x7F0A0086;
    public static final int titlelayout = 0x7F0A0263;
    public static final int tooltip = 0x7F0A028C;
    public static final int topLay = 0x7F0A01A6;
    public static final int topPanel = 0x7F0A0020;
    public static final int top_bar_id = 0x7F0A0213;
    public static final int totallayout = 0x7F0A0144;
    public static final int transparent = 0x7F0A01C1;
    public static final int tvAlertMessage = 0x7F0A0027;
    public static final int tvAlertTitle = 0x7F0A0023;
    public static final int tvAppName = 0x7F0A0277;
    public static final int tvBacktoWeixin = 0x7F0A01EE;
    public static final int tvLabel = 0x7F0A01E5;
    public static final int tvShowUpdateProgress = 0x7F0A025D;
    public static final int tvShowUpdateTitle = 0x7F0A025C;
    public static final int tvUpdateTime = 0x7F0A027C;
    public static final int tvVersionName = 0x7F0A0278;
    public static final int tv_pic_level_sel = 0x7F0A0230;
    public static final int tv_textview = 0x7F0A0194;
    public static final int undo_effect = 0x7F0A01DF;
    public static final int unlocker_layout = 0x7F0A0074;
    public static final int update_account = 0x7F0A000C;
    public static final int update_rl = 0x7F0A000B;
    public static final int user_avatar = 0x7F0A021A;
    public static final int vDetection = 0x7F0A003A;
    public static final int vPager = 0x7F0A0284;
    public static final int versionName = 0x7F0A0009;
    public static final int view_container = 0x7F0A016C;
    public static final int view_my_prod = 0x7F0A0246;
    public static final int viewpager_widget = 0x7F0A016D;
    public static final int webkit = 0x7F0A0287;
    public static final int webkit_bottom_bar = 0x7F0A0288;
    public static final int webkit_next_btn = 0x7F0A028A;
    public static final int webkit_prev_btn = 0x7F0A0289;
    public static final int webkit_refresh_btn = 0x7F0A028B;
    public static final int webkit_shareNavBar = 0x7F0A0286;
    public static final int webview = 0x7F0A0285;
    public static final int wechat = 0x7F0A0222;
    public static final int weibo = 0x7F0A0223;
    public static final int whole_view = 0x7F0A0091;
    public static final int word_border_img = 0x7F0A0141;
    public static final int xhigh = 0x7F0A0003;
  }

  public static final class layout
  {

    public static final int about = 0x7F030000;
    public static final int action_implement = 0x7F030001;
    public static final int action_implement_1 = 0x7F030002;
    public static final int addtext = 0x7F030003;
    public static final int alert_dialog = 0x7F030004;
    public static final int alert_dialog_message = 0x7F030005;
    public static final int alert_dialog_title = 0x7F030006;
    public static final int bind_sina_weibo = 0x7F030007;
    public static final int camera = 0x7F030008;
    public static final int camera_calib = 0x7F030009;
    public static final int camera_deco_popup = 0x7F03000A;
    public static final int camera_flash_popup = 0x7F03000B;
    public static final int carditem = 0x7F03000C;
    public static final int cardlist = 0x7F03000D;
    public static final int center_fading_big_tips = 0x7F03000E;
    public static final int center_fading_tips = 0x7F03000F;
    public static final int center_loading_tips = 0x7F030010;
    public static final int charm = 0x7F030011;
    public static final int charm_rank_item_layout = 0x7F030012;
    public static final int charm_value_check_big_image = 0x7F030013;
    public static final int charm_value_check_rank_layout = 0x7F030014;
    public static final int charm_value_footer_view_layout = 0x7F030015;
    public static final int charm_value_header_view_layout = 0x7F030016;
    public static final int charm_value_layout = 0x7F030017;
    public static final int charm_value_list_item_layout = 0x7F030018;
    public static final int charm_value_list_layout = 0x7F030019;
    public static final int charm_value_main_layout = 0x7F03001A;
    public static final int charm_value_pic_group_layout = 0x7F03001B;
    public static final int charm_value_pic_item_layout = 0x7F03001C;
    public static final int charm_value_points_show_layout = 0x7F03001D;
    public static final int charm_value_rank_item_layout = 0x7F03001E;
    public static final int charming_pic_group_layout = 0x7F03001F;
    public static final int charming_pic_item_layout = 0x7F030020;
    public static final int cloudtext_history_item = 0x7F030021;
    public static final int cloudtexthistory = 0x7F030022;
    public static final int common_blank_item_layout = 0x7F030023;
    public static final int custom_lbs_position = 0x7F030024;
    public static final int custom_lbs_position_item = 0x7F030025;
    public static final int custom_text_color = 0x7F030026;
    public static final int custom_text_font = 0x7F030027;
    public static final int customtextfontcolor = 0x7F030028;
    public static final int deco_item_container_layout = 0x7F030029;
    public static final int deco_item_list_layout = 0x7F03002A;
    public static final int deco_item_pager_layout = 0x7F03002B;
    public static final int deco_item_theme_layout = 0x7F03002C;
    public static final int demotion_building_view_layout = 0x7F03002D;
    public static final int dialog_gifview_item = 0x7F03002E;
    public static final int dialog_share_emotion = 0x7F03002F;
    public static final int dmotion_resource_center = 0x7F030030;
    public static final int dmotioncarditem = 0x7F030031;
    public static final int dmotioncardlist = 0x7F030032;
    public static final int dmotioncreateview = 0x7F030033;
    public static final int dress = 0x7F030034;
    public static final int dress_item = 0x7F030035;
    public static final int dress_page_view = 0x7F030036;
    public static final int dresstab = 0x7F030037;
    public static final int dynamic_share_popup = 0x7F030038;
    public static final int dynamiccarditem = 0x7F030039;
    public static final int dynamicface = 0x7F03003A;
    public static final int emoji_head_pager_view_tab = 0x7F03003B;
    public static final int emoji_hotword_layout = 0x7F03003C;
    public static final int emotionadjustoperationbottom = 0x7F03003D;
    public static final int event_text_action = 0x7F03003E;
    public static final int facetype1 = 0x7F03003F;
    public static final int facetype2 = 0x7F030040;
    public static final int facetype3 = 0x7F030041;
    public static final int facetype4 = 0x7F030042;
    public static final int facetype5 = 0x7F030043;
    public static final int flag_choose_grid = 0x7F030044;
    public static final int flag_face_crop = 0x7F030045;
    public static final int flag_face_layout = 0x7F030046;
    public static final int flagface_grid_item = 0x7F030047;
    public static final int gif = 0x7F030048;
    public static final int gif_interactive = 0x7F030049;
    public static final int gifcardlist = 0x7F03004A;
    public static final int gifoperationbottom = 0x7F03004B;
    public static final int grid = 0x7F03004C;
    public static final int header_view = 0x7F03004D;
    public static final int history_face_layout = 0x7F03004E;
    public static final int hot_star_activity = 0x7F03004F;
    public static final int hot_star_head_view = 0x7F030050;
    public static final int hot_star_pager_subview = 0x7F030051;
    public static final int hot_stars_view_layout = 0x7F030052;
    public static final int image_action_griditem = 0x7F030053;
    public static final int image_action_text_list = 0x7F030054;
    public static final int image_action_view_grid = 0x7F030055;
    public static final int image_action_view_list = 0x7F030056;
    public static final int imageview_item = 0x7F030057;
    public static final int info_never_remind_dialog = 0x7F030058;
    public static final int input = 0x7F030059;
    public static final int inputcardtext = 0x7F03005A;
    public static final int interdemotion_layout = 0x7F03005B;
    public static final int interdemotion_start_layout = 0x7F03005C;
    public static final int introduce = 0x7F03005D;
    public static final int introduce_view = 0x7F03005E;
    public static final int jigsaw_album_item = 0x7F03005F;
    public static final int jigsaw_select_album = 0x7F030060;
    public static final int jigsaw_selected_pic = 0x7F030061;
    public static final int jigsaw_single_pic = 0x7F030062;
    public static final int launch = 0x7F030063;
    public static final int lbs_text_action = 0x7F030064;
    public static final int login = 0x7F030065;
    public static final int maintab = 0x7F030066;
    public static final int major_activity_layout = 0x7F030067;
    public static final int major_activity_layout_s = 0x7F030068;
    public static final int mm_concern = 0x7F030069;
    public static final int more_tip = 0x7F03006A;
    public static final int navigation_action_item = 0x7F03006B;
    public static final int navigation_item = 0x7F03006C;
    public static final int notification_update = 0x7F03006D;
    public static final int operationbottom = 0x7F03006E;
    public static final int oreo_promotion_layout = 0x7F03006F;
    public static final int photo_edit = 0x7F030070;
    public static final int photoadjust = 0x7F030071;
    public static final int pic_effect_tab = 0x7F030072;
    public static final int pic_show_dialog = 0x7F030073;
    public static final int piceffects = 0x7F030074;
    public static final int piceffects_scrolllayout = 0x7F030075;
    public static final int piceffects_title_layout = 0x7F030076;
    public static final int picture_dressup_item = 0x7F030077;
    public static final int picture_level = 0x7F030078;
    public static final int poi_list = 0x7F030079;
    public static final int preview = 0x7F03007A;
    public static final int preview_photo = 0x7F03007B;
    public static final int preview_viewpager_item = 0x7F03007C;
    public static final int recent_photo_popup_layout = 0x7F03007D;
    public static final int recommend_position_item = 0x7F03007E;
    public static final int resource_center = 0x7F03007F;
    public static final int resource_center_enter = 0x7F030080;
    public static final int resource_center_grid = 0x7F030081;
    public static final int resource_center_griditem = 0x7F030082;
    public static final int resource_center_item = 0x7F030083;
    public static final int resource_center_layout = 0x7F030084;
    public static final int resource_center_menu = 0x7F030085;
    public static final int resource_center_theme = 0x7F030086;
    public static final int resource_center_theme_list = 0x7F030087;
    public static final int resource_center_theme_recommend = 0x7F030088;
    public static final int resource_dmotion_center = 0x7F030089;
    public static final int resource_pack_center = 0x7F03008A;
    public static final int save_to_qqshow_activity_layout = 0x7F03008B;
    public static final int select_pic = 0x7F03008C;
    public static final int setting = 0x7F03008D;
    public static final int shaketext = 0x7F03008E;
    public static final int share2weixin = 0x7F03008F;
    public static final int share_activity_layout = 0x7F030090;
    public static final int share_entrance_layout = 0x7F030091;
    public static final int share_nav_bar = 0x7F030092;
    public static final int show_update = 0x7F030093;
    public static final int single_model = 0x7F030094;
    public static final int smart_crop_img = 0x7F030095;
    public static final int smart_item = 0x7F030096;
    public static final int splashads_layout = 0x7F030097;
    public static final int startlayout = 0x7F030098;
    public static final int suite_download_grid_item = 0x7F030099;
    public static final int tab_indicator = 0x7F03009A;
    public static final int test = 0x7F03009B;
    public static final int test_xml = 0x7F03009C;
    public static final int testimg = 0x7F03009D;
    public static final int testtest = 0x7F03009E;
    public static final int text_action = 0x7F03009F;
    public static final int text_direct_action = 0x7F0300A0;
    public static final int text_item = 0x7F0300A1;
    public static final int text_list_action = 0x7F0300A2;
    public static final int text_spinner_action = 0x7F0300A3;
    public static final int text_tab_indicator = 0x7F0300A4;
    public static final int textfontcolor = 0x7F0300A5;
    public static final int textview_item = 0x7F0300A6;
    public static final int updateinfo_dialog = 0x7F0300A7;
    public static final int upgrade = 0x7F0300A8;
    public static final int upgrade_dialog = 0x7F0300A9;
    public static final int verify_code = 0x7F0300AA;
    public static final int verifycode = 0x7F0300AB;
    public static final int viewpagerview = 0x7F0300AC;
    public static final int web_operation = 0x7F0300AD;
    public static final int webkit = 0x7F0300AE;
    public static final int weixin_uninstall = 0x7F0300AF;
    public static final int wm_chooser_text_editor = 0x7F0300B0;
    public static final int wnsip = 0x7F0300B1;
  }

  public static final class raw
  {

    public static final int amanda = 0x7F050000;
    public static final int angelia = 0x7F050001;
    public static final int brannan = 0x7F050002;
    public static final int camera_focus = 0x7F050003;
    public static final int castle = 0x7F050004;
    public static final int colin = 0x7F050005;
    public static final int country = 0x7F050006;
    public static final int curve = 0x7F050007;
    public static final int danya = 0x7F050008;
    public static final int devicetype = 0x7F050009;
    public static final int eye_mask = 0x7F05000A;
    public static final int f1977 = 0x7F05000B;
    public static final int face_flash_normal = 0x7F05000C;
    public static final int face_flash_strong = 0x7F05000D;
    public static final int face_mask = 0x7F05000E;
    public static final int final1 = 0x7F05000F;
    public static final int flash = 0x7F050010;
    public static final int food = 0x7F050011;
    public static final int gradient = 0x7F050012;
    public static final int gudian = 0x7F050013;
    public static final int huanxiang = 0x7F050014;
    public static final int inkwell = 0x7F050015;
    public static final int instant = 0x7F050016;
    public static final int jingdianheibai = 0x7F050017;
    public static final int june = 0x7F050018;
    public static final int kelvin = 0x7F050019;
    public static final int lake = 0x7F05001A;
    public static final int li = 0x7F05001B;
    public static final int lofi = 0x7F05001C;
    public static final int m_fb_curves_0 = 0x7F05001D;
    public static final int m_fb_curves_5 = 0x7F05001E;
    public static final int m_fb_curves_6 = 0x7F05001F;
    public static final int m_fb_curves_a = 0x7F050020;
    public static final int m_fb_curves_b = 0x7F050021;
    public static final int m_ziran_curves = 0x7F050022;
    public static final int mingliang = 0x7F050023;
    public static final int model = 0x7F050024;
    public static final int moore = 0x7F050025;
    public static final int mouse_mask = 0x7F050026;
    public static final int my_sketch_gd = 0x7F050027;
    public static final int my_sketch_gd_qb = 0x7F050028;
    public static final int my_sketch_gd_table = 0x7F050029;
    public static final int my_sketch_xs = 0x7F05002A;
    public static final int my_sketch_xs_qb = 0x7F05002B;
    public static final int my_sketch_xs_table = 0x7F05002C;
    public static final int newbeauty = 0x7F05002D;
    public static final int partmatch = 0x7F05002E;
    public static final int people = 0x7F05002F;
    public static final int portraitbeauty = 0x7F050030;
    public static final int qingxiheibai = 0x7F050031;
    public static final int shenchen = 0x7F050032;
    public static final int shishang = 0x7F050033;
    public static final int sierra = 0x7F050034;
    public static final int sketch = 0x7F050035;
    public static final int susan = 0x7F050036;
    public static final int sutro = 0x7F050037;
    public static final int theodre = 0x7F050038;
    public static final int tim = 0x7F050039;
    public static final int toaster = 0x7F05003A;
    public static final int valencia = 0x7F05003B;
    public static final int walden = 0x7F05003C;
    public static final int wangshi = 0x7F05003D;
    public static final int xpro2 = 0x7F05003E;
    public static final int yangguangwuyu = 0x7F05003F;
    public static final int yinzhuang = 0x7F050040;
    public static final int ziluolan = 0x7F050041;
  }

  public static final class string
  {

    public static final int I_recommend_head_pic_too = 0x7F07023E;
    public static final int about = 0x7F0700B3;
    public static final int actionname_chapter = 0x7F070157;
    public static final int actionname_cloud = 0x7F070156;
    public static final int actionname_disent = 0x7F070155;
    public static final int actionname_event = 0x7F070154;
    public static final int actionname_img = 0x7F070153;
    public static final int actionname_lbs = 0x7F070151;
    public static final int actionname_txt = 0x7F070152;
    public static final int add_faces_tip = 0x7F070217;
    public static final int add_faces_title = 0x7F070216;
    public static final int already_login_uin = 0x7F0700CC;
    public static final int app_exit = 0x7F070138;
    public static final int app_name = 0x7F07008B;
    public static final int beautify_next_photo = 0x7F07016B;
    public static final int bind_sina_weibo_text_failure = 0x7F070227;
    public static final int bind_sina_weibo_text_prompt = 0x7F070228;
    public static final int bind_sina_weibo_text_success = 0x7F070226;
    public static final int bind_sina_weibo_text_title = 0x7F070225;
    public static final int binded = 0x7F07022A;
    public static final int btn_i_know = 0x7F07012F;
    public static final int btn_upgrade_qqshow = 0x7F07012E;
    public static final int calib_btn_cancel = 0x7F07015C;
    public static final int calib_btn_close = 0x7F070163;
    public static final int calib_btn_confirm = 0x7F070164;
    public static final int calib_btn_no = 0x7F070162;
    public static final int calib_btn_start = 0x7F07015B;
    public static final int calib_btn_yes = 0x7F070161;
    public static final int calib_complete_msg = 0x7F070166;
    public static final int calib_complete_title = 0x7F070165;
    public static final int calib_guide = 0x7F07015A;
    public static final int calib_step1_msg = 0x7F07015E;
    public static final int calib_step1_title = 0x7F07015D;
    public static final int calib_step2_msg = 0x7F070160;
    public static final int calib_step2_title = 0x7F07015F;
    public static final int calib_title_back = 0x7F070159;
    public static final int calib_title_front = 0x7F070158;
    public static final int camera_op_exception = 0x7F07014B;
    public static final int camera_open_failed = 0x7F07014A;
    public static final int camera_shot_failed = 0x7F070123;
    public static final int cancel = 0x7F0700A9;
    public static final int cancel_recommend = 0x7F070243;
    public static final int change_face_content = 0x7F070219;
    public static final int charm_cannot_join_ranking = 0x7F07019A;
    public static final int charm_champion = 0x7F070180;
    public static final int charm_check_rank_in_qqfriend = 0x7F0701D2;
    public static final int charm_check_rank_more_point_tip = 0x7F0701D3;
    public static final int charm_check_rank_nearby = 0x7F0701D1;
    public static final int charm_my_charm_value = 0x7F070195;
    public static final int charm_myself = 0x7F070183;
    public static final int charm_point_0 = 0x7F070199;
    public static final int charm_point_0_10_a = 0x7F07019E;
    public static final int charm_point_0_10_b = 0x7F07019F;
    public static final int charm_point_0_10_c = 0x7F0701A0;
    public static final int charm_point_0_10_d = 0x7F0701A1;
    public static final int charm_point_0_10_e = 0x7F0701A2;
    public static final int charm_point_0_10_f = 0x7F0701A3;
    public static final int charm_point_0_10_g = 0x7F0701A4;
    public static final int charm_point_10_20_a = 0x7F0701A5;
    public static final int charm_point_10_20_b = 0x7F0701A6;
    public static final int charm_point_10_20_c = 0x7F0701A7;
    public static final int charm_point_10_20_d = 0x7F0701A8;
    public static final int charm_point_10_20_e = 0x7F0701A9;
    public static final int charm_point_10_20_f = 0x7F0701AA;
    public static final int charm_point_10_20_g = 0x7F0701AB;
    public static final int charm_point_20_30_a = 0x7F0701AC;
    public static final int charm_point_20_30_b = 0x7F0701AD;
    public static final int charm_point_20_30_c = 0x7F0701AE;
    public static final int charm_point_20_30_d = 0x7F0701AF;
    public static final int charm_point_20_30_e = 0x7F0701B0;
    public static final int charm_point_30_40_a = 0x7F0701B1;
    public static final int charm_point_30_40_b = 0x7F0701B2;
    public static final int charm_point_30_40_c = 0x7F0701B3;
    public static final int charm_point_30_40_d = 0x7F0701B4;
    public static final int charm_point_40_50_a = 0x7F0701B5;
    public static final int charm_point_40_50_b = 0x7F0701B6;
    public static final int charm_point_40_50_c = 0x7F0701B7;
    public static final int charm_point_40_50_d = 0x7F0701B8;
    public static final int charm_point_40_50_e = 0x7F0701B9;
    public static final int charm_point_50_60_a = 0x7F0701BA;
    public static final int charm_point_50_60_b = 0x7F0701BB;
    public static final int charm_point_50_60_c = 0x7F0701BC;
    public static final int charm_point_50_60_d = 0x7F0701BD;
    public static final int charm_point_50_60_e = 0x7F0701BE;
    public static final int charm_point_60_70_a = 0x7F0701BF;
    public static final int charm_point_60_70_b = 0x7F0701C0;
    public static final int charm_point_60_70_c = 0x7F0701C1;
    public static final int charm_point_60_70_d = 0x7F0701C2;
    public static final int charm_point_60_70_e = 0x7F0701C3;
    public static final int charm_point_70_80_a = 0x7F0701C4;
    public static final int charm_point_70_80_b = 0x7F0701C5;
    public static final int charm_point_70_80_c = 0x7F0701C6;
    public static final int charm_point_80_90_a = 0x7F0701C7;
    public static final int charm_point_80_90_b = 0x7F0701C8;
    public static final int charm_point_80_90_c = 0x7F0701C9;
    public static final int charm_point_80_90_d = 0x7F0701CA;
    public static final int charm_point_80_90_e = 0x7F0701CB;
    public static final int charm_point_90_100_a = 0x7F0701CC;
    public static final int charm_point_90_100_b = 0x7F0701CD;
    public static final int charm_point_90_100_c = 0x7F0701CE;
    public static final int charm_point_90_100_d = 0x7F0701CF;
    public static final int charm_point_90_100_e = 0x7F0701D0;
    public static final int charm_qq_friend_load_pic_failure = 0x7F0701D7;
    public static final int charm_qq_friend_rank_never_remind = 0x7F0701D6;
    public static final int charm_qq_friend_rank_remind_message = 0x7F0701D5;
    public static final int charm_qq_friend_rank_remind_title = 0x7F0701D4;
    public static final int charm_rank_in_qq_friend = 0x7F070196;
    public static final int charm_rank_lbs_failure = 0x7F07019B;
    public static final int charm_rank_network_failed = 0x7F070197;
    public static final int charm_rank_only_me = 0x7F070198;
    public static final int charm_sec_place = 0x7F070181;
    public static final int charm_show_attack_friend_count_0 = 0x7F070193;
    public static final int charm_show_attack_lbs_count_0 = 0x7F070194;
    public static final int charm_show_date = 0x7F070185;
    public static final int charm_show_friend_attack_count = 0x7F070192;
    public static final int charm_show_friend_rank = 0x7F070188;
    public static final int charm_show_lbs_attack_count = 0x7F070191;
    public static final int charm_show_lbs_rank = 0x7F070187;
    public static final int charm_show_no_poi = 0x7F07018F;
    public static final int charm_show_no_poi_attack_count = 0x7F07018E;
    public static final int charm_show_no_poi_no_network_attack_count = 0x7F070190;
    public static final int charm_show_point = 0x7F070186;
    public static final int charm_show_title = 0x7F070184;
    public static final int charm_third_place = 0x7F070182;
    public static final int charm_value_at = 0x7F07018C;
    public static final int charm_value_check_rank = 0x7F07018A;
    public static final int charm_value_friend_rank = 0x7F070189;
    public static final int charm_value_no_rank = 0x7F07018D;
    public static final int charm_value_point = 0x7F07018B;
    public static final int charm_value_repot_tip_content = 0x7F07019D;
    public static final int charm_value_repot_tip_title = 0x7F07019C;
    public static final int checking = 0x7F070125;
    public static final int close_hotstar_recommend_func = 0x7F070244;
    public static final int cloudtext_orientation = 0x7F07014D;
    public static final int cloudtext_orientation_pre_name = 0x7F07014C;
    public static final int confirm = 0x7F0700E9;
    public static final int confirm_delete_file = 0x7F0700E6;
    public static final int customlbs = 0x7F0700B4;
    public static final int db_load_progress = 0x7F07014E;
    public static final int deco_items = 0x7F07022C;
    public static final int delete = 0x7F0700E7;
    public static final int dialog_pic_title = 0x7F070209;
    public static final int dialog_share_emotion_cancel = 0x7F07020B;
    public static final int dialog_share_emotion_other = 0x7F070212;
    public static final int dialog_share_emotion_pengyouquan = 0x7F070211;
    public static final int dialog_share_emotion_qq = 0x7F07020D;
    public static final int dialog_share_emotion_qqshow = 0x7F070214;
    public static final int dialog_share_emotion_qqzone = 0x7F07020E;
    public static final int dialog_share_emotion_save = 0x7F070210;
    public static final int dialog_share_emotion_sina_weibo = 0x7F07020F;
    public static final int dialog_share_emotion_tencent_weibo = 0x7F070213;
    public static final int dialog_share_emotion_title = 0x7F07020A;
    public static final int dialog_share_emotion_wechat = 0x7F07020C;
    public static final int download_failed_text_template = 0x7F07011A;
    public static final int dynamic_expression = 0x7F0701F0;
    public static final int dynamic_gif_cannotshare_onloading = 0x7F0701E0;
    public static final int dynamic_gif_create_fail_1 = 0x7F0701E3;
    public static final int dynamic_gif_create_fail_100 = 0x7F0701E7;
    public static final int dynamic_gif_create_fail_2 = 0x7F0701E4;
    public static final int dynamic_gif_create_fail_3 = 0x7F0701E5;
    public static final int dynamic_gif_create_fail_4 = 0x7F0701E6;
    public static final int dynamic_gif_get_erro = 0x7F0701DF;
    public static final int dynamic_gif_save_fail = 0x7F0701E2;
    public static final int dynamic_gif_save_ok = 0x7F0701E1;
    public static final int dynamic_not_perfect_insomephone = 0x7F0701E8;
    public static final int dynamic_sharetip = 0x7F0701DA;
    public static final int dynamic_source_decode_erro = 0x7F0701DC;
    public static final int dynamic_source_face_notfound = 0x7F0701DD;
    public static final int dynamic_source_get_erro = 0x7F0701DB;
    public static final int dynamic_source_processing = 0x7F0701DE;
    public static final int edit = 0x7F07013D;
    public static final int emoji_head_tab_history = 0x7F07023A;
    public static final int emoji_head_tab_hotstar = 0x7F070239;
    public static final int emoji_head_title = 0x7F07023C;
    public static final int emoji_recommend_head = 0x7F07023B;
    public static final int err_fail_select_picture = 0x7F070122;
    public static final int err_loadsuite = 0x7F07014F;
    public static final int err_not_exist_image = 0x7F070121;
    public static final int err_sina_auth_failed = 0x7F07021F;
    public static final int error_get_lbs = 0x7F07016C;
    public static final int error_qzone_notreg = 0x7F070105;
    public static final int error_share_frequently = 0x7F070104;
    public static final int error_weibo_notreg = 0x7F070103;
    public static final int face_building = 0x7F07021A;
    public static final int face_not_exist_please_redownload = 0x7F07023D;
    public static final int fail_share_to_sina_weibo = 0x7F070221;
    public static final int fail_sina_weibo_not_auth = 0x7F070220;
    public static final int fail_to_get_face_img = 0x7F070218;
    public static final int fail_unlogin_login_retry = 0x7F07013C;
    public static final int filter_beauty = 0x7F070012;
    public static final int filter_beauty_fresh = 0x7F070013;
    public static final int filter_beauty_fresh_des = 0x7F070014;
    public static final int filter_beauty_freshwhitening = 0x7F070021;
    public static final int filter_beauty_freshwhitening_des = 0x7F070022;
    public static final int filter_beauty_lips = 0x7F07001D;
    public static final int filter_beauty_lips_des = 0x7F07001E;
    public static final int filter_beauty_smallfresh = 0x7F070017;
    public static final int filter_beauty_smallfresh_des = 0x7F070018;
    public static final int filter_beauty_smoothskin = 0x7F070015;
    public static final int filter_beauty_smoothskin_des = 0x7F070016;
    public static final int filter_beauty_sunshine = 0x7F07001F;
    public static final int filter_beauty_sunshine_des = 0x7F070020;
    public static final int filter_beauty_sweet = 0x7F070019;
    public static final int filter_beauty_sweet_des = 0x7F07001A;
    public static final int filter_beauty_tender = 0x7F07001B;
    public static final int filter_beauty_tender_des = 0x7F07001C;
    public static final int filter_black_white = 0x7F07006E;
    public static final int filter_black_white_classical = 0x7F07006F;
    public static final int filter_black_white_classical_des = 0x7F070070;
    public static final int filter_black_white_clear = 0x7F070071;
    public static final int filter_black_white_clear_des = 0x7F070072;
    public static final int filter_black_white_dryink = 0x7F070073;
    public static final int filter_black_white_dryink_des = 0x7F070074;
    public static final int filter_classical = 0x7F07002E;
    public static final int filter_classical_brightness = 0x7F07002F;
    public static final int filter_classical_brightness_des = 0x7F070030;
    public static final int filter_classical_deep = 0x7F070031;
    public static final int filter_classical_deep_des = 0x7F070032;
    public static final int filter_classical_violet = 0x7F070033;
    public static final int filter_classical_violet_des = 0x7F070034;
    public static final int filter_color = 0x7F070075;
    public static final int filter_color_babypink = 0x7F070080;
    public static final int filter_color_babypink_des = 0x7F070081;
    public static final int filter_color_blue = 0x7F070076;
    public static final int filter_color_blue_des = 0x7F070077;
    public static final int filter_color_iceblue = 0x7F07007A;
    public static final int filter_color_iceblue_des = 0x7F07007B;
    public static final int filter_color_mossgreen = 0x7F070078;
    public static final int filter_color_mossgreen_des = 0x7F070079;
    public static final int filter_color_sunglow = 0x7F07007C;
    public static final int filter_color_sunglow_des = 0x7F07007D;
    public static final int filter_color_yellow = 0x7F07007E;
    public static final int filter_color_yellow_des = 0x7F07007F;
    public static final int filter_food = 0x7F070083;
    public static final int filter_fun = 0x7F070035;
    public static final int filter_fun_fisheye = 0x7F070036;
    public static final int filter_fun_fisheye_des = 0x7F070037;
    public static final int filter_fun_kaleidoscope = 0x7F070040;
    public static final int filter_fun_kaleidoscope_des = 0x7F070041;
    public static final int filter_fun_mirroh = 0x7F07003A;
    public static final int filter_fun_mirroh_des = 0x7F07003B;
    public static final int filter_fun_mirrov = 0x7F070038;
    public static final int filter_fun_mirrov_des = 0x7F070039;
    public static final int filter_fun_stretch = 0x7F07003C;
    public static final int filter_fun_stretch_des = 0x7F07003D;
    public static final int filter_fun_thermoinduction = 0x7F070046;
    public static final int filter_fun_thermoinduction_des = 0x7F070047;
    public static final int filter_fun_timechannel = 0x7F070042;
    public static final int filter_fun_timechannel_des = 0x7F070043;
    public static final int filter_fun_twist = 0x7F07003E;
    public static final int filter_fun_twist_des = 0x7F07003F;
    public static final int filter_fun_xray = 0x7F070044;
    public static final int filter_fun_xray_des = 0x7F070045;
    public static final int filter_lomo = 0x7F070001;
    public static final int filter_lomo_california = 0x7F070010;
    public static final int filter_lomo_california_des = 0x7F070011;
    public static final int filter_lomo_classic = 0x7F070002;
    public static final int filter_lomo_classic_des = 0x7F070003;
    public static final int filter_lomo_commamour = 0x7F07000A;
    public static final int filter_lomo_commamour_des = 0x7F07000B;
    public static final int filter_lomo_full = 0x7F070006;
    public static final int filter_lomo_full_des = 0x7F070007;
    public static final int filter_lomo_summer = 0x7F070004;
    public static final int filter_lomo_summer_des = 0x7F070005;
    public static final int filter_lomo_talecolor = 0x7F07000C;
    public static final int filter_lomo_talecolor_des = 0x7F07000D;
    public static final int filter_lomo_twilight = 0x7F070008;
    public static final int filter_lomo_twilight_des = 0x7F070009;
    public static final int filter_lomo_wheat = 0x7F07000E;
    public static final int filter_lomo_wheat_des = 0x7F07000F;
    public static final int filter_none = 0x7F070000;
    public static final int filter_old = 0x7F070055;
    public static final int filter_old_beyond = 0x7F07006A;
    public static final int filter_old_beyond_des = 0x7F07006B;
    public static final int filter_old_classicpaper = 0x7F07005E;
    public static final int filter_old_classicpaper_des = 0x7F07005F;
    public static final int filter_old_deskmate = 0x7F070066;
    public static final int filter_old_deskmate_des = 0x7F070067;
    public static final int filter_old_instance = 0x7F070058;
    public static final int filter_old_instance_des = 0x7F070059;
    public static final int filter_old_lowpaper = 0x7F070060;
    public static final int filter_old_lowpaper_des = 0x7F070061;
    public static final int filter_old_movie = 0x7F07005A;
    public static final int filter_old_movie_des = 0x7F07005B;
    public static final int filter_old_native = 0x7F070068;
    public static final int filter_old_native_des = 0x7F070069;
    public static final int filter_old_past = 0x7F07006C;
    public static final int filter_old_past_des = 0x7F07006D;
    public static final int filter_old_plate = 0x7F070064;
    public static final int filter_old_plate_des = 0x7F070065;
    public static final int filter_old_polaroid = 0x7F07005C;
    public static final int filter_old_polaroid_des = 0x7F07005D;
    public static final int filter_old_resincoated = 0x7F070062;
    public static final int filter_old_resincoated_des = 0x7F070063;
    public static final int filter_old_vamelia = 0x7F070056;
    public static final int filter_old_vamelia_des = 0x7F070057;
    public static final int filter_paint = 0x7F070048;
    public static final int filter_paint_crayon = 0x7F07004B;
    public static final int filter_paint_crayon_des = 0x7F07004C;
    public static final int filter_paint_delicate = 0x7F070049;
    public static final int filter_paint_delicate_des = 0x7F07004A;
    public static final int filter_paint_my_sketch_gd = 0x7F070053;
    public static final int filter_paint_my_sketch_gd_des = 0x7F070054;
    public static final int filter_paint_my_sketch_xs = 0x7F070051;
    public static final int filter_paint_my_sketch_xs_des = 0x7F070052;
    public static final int filter_paint_pastel = 0x7F07004D;
    public static final int filter_paint_pastel_des = 0x7F07004E;
    public static final int filter_paint_sketch = 0x7F07004F;
    public static final int filter_paint_sketch_des = 0x7F070050;
    public static final int filter_portray = 0x7F070023;
    public static final int filter_portray_blanketed = 0x7F07002C;
    public static final int filter_portray_blanketed_des = 0x7F07002D;
    public static final int filter_portray_classical = 0x7F07002A;
    public static final int filter_portray_classical_des = 0x7F07002B;
    public static final int filter_portray_elegant = 0x7F070026;
    public static final int filter_portray_elegant_des = 0x7F070027;
    public static final int filter_portray_fantasy = 0x7F070028;
    public static final int filter_portray_fantasy_des = 0x7F070029;
    public static final int filter_portray_fashion = 0x7F070024;
    public static final int filter_portray_fashion_des = 0x7F070025;
    public static final int filter_scene1 = 0x7F070084;
    public static final int filter_scene2 = 0x7F070085;
    public static final int filter_scene3 = 0x7F070086;
    public static final int filter_scene4 = 0x7F070087;
    public static final int filter_scene5 = 0x7F070088;
    public static final int filter_scene6 = 0x7F070089;
    public static final int filter_scene7 = 0x7F07008A;
    public static final int filter_snap = 0x7F070082;
    public static final int flag_adjust_face = 0x7F0701EC;
    public static final int flag_cancel = 0x7F0701EE;
    public static final int flag_choose = 0x7F0701EF;
    public static final int flag_crop_text_title = 0x7F07022D;
    public static final int flag_face_text_out_of_memory = 0x7F070230;
    public static final int flag_face_text_tips_shot = 0x7F07022E;
    public static final int flag_face_text_title = 0x7F07022F;
    public static final int flag_finish_adjust = 0x7F0701ED;
    public static final int flag_retake = 0x7F0701EB;
    public static final int free_beautify = 0x7F0701F3;
    public static final int gallery_name = 0x7F0700AF;
    public static final int game_list_request_content = 0x7F0700C8;
    public static final int go_on = 0x7F0700EA;
    public static final int hase_save_to_xiangji = 0x7F070141;
    public static final int hello_world = 0x7F0700B0;
    public static final int hint_already_exceed = 0x7F0700D8;
    public static final int hint_can_input = 0x7F0700D7;
    public static final int hint_network_not_available = 0x7F0700DD;
    public static final int hint_please_input_passwd = 0x7F0700D5;
    public static final int hint_please_input_qqnum = 0x7F0700D4;
    public static final int hint_please_input_share_content = 0x7F0700DB;
    public static final int hint_please_select_platform = 0x7F0700DA;
    public static final int hint_please_write_some = 0x7F0700E2;
    public static final int hint_share_content_exceed = 0x7F0700DC;
    public static final int hint_word = 0x7F0700D9;
    public static final int id_resource_center = 0x7F070128;
    public static final int interactive_expression = 0x7F0701F4;
    public static final int interesting_pack = 0x7F0701F1;
    public static final int jigsaw_directory_no_pics = 0x7F070174;
    public static final int jigsaw_directory_not_exists = 0x7F070173;
    public static final int jigsaw_empty_directory = 0x7F070172;
    public static final int jigsaw_enough_pic = 0x7F070175;
    public static final int jigsaw_select_album = 0x7F070170;
    public static final int jigsaw_select_pic = 0x7F07016F;
    public static final int jigsaw_select_pic_not_enough = 0x7F070177;
    public static final int jigsaw_select_pic_ok = 0x7F070171;
    public static final int jigsaw_select_pic_please = 0x7F070176;
    public static final int label_back = 0x7F070096;
    public static final int label_cancel = 0x7F07008E;
    public static final int label_close = 0x7F07009E;
    public static final int label_confirm = 0x7F070093;
    public static final int label_copy = 0x7F07009B;
    public static final int label_current_login_account = 0x7F070139;
    public static final int label_delete = 0x7F070095;
    public static final int label_done = 0x7F070098;
    public static final int label_edit = 0x7F07009A;
    public static final int label_favorite = 0x7F07009C;
    public static final int label_new = 0x7F070097;
    public static final int label_no = 0x7F070091;
    public static final int label_ok = 0x7F07008D;
    public static final int label_open = 0x7F07009F;
    public static final int label_qzone = 0x7F0700FD;
    public static final int label_refresh = 0x7F07008C;
    public static final int label_replace_account = 0x7F07013B;
    public static final int label_reply = 0x7F070094;
    public static final int label_save = 0x7F07008F;
    public static final int label_save_qqshow = 0x7F0700E8;
    public static final int label_send = 0x7F07009D;
    public static final int label_setting = 0x7F070099;
    public static final int label_share_to = 0x7F0700E3;
    public static final int label_submit = 0x7F070092;
    public static final int label_upgrade_toqqshow = 0x7F07012A;
    public static final int label_weibo = 0x7F0700FE;
    public static final int label_yes = 0x7F070090;
    public static final int lockscreen_access_pattern_cell_added = 0x7F0700AD;
    public static final int lockscreen_access_pattern_cleared = 0x7F0700AC;
    public static final int lockscreen_access_pattern_detected = 0x7F0700AE;
    public static final int lockscreen_access_pattern_start = 0x7F0700AB;
    public static final int login_error_account_forbidden_login = 0x7F0700C1;
    public static final int login_error_account_freeze = 0x7F0700BF;
    public static final int login_error_account_in_blacklist = 0x7F0700C2;
    public static final int login_error_good_number_expire = 0x7F0700C0;
    public static final int login_error_name_not_exist = 0x7F0700BD;
    public static final int login_error_qquin_not_exist = 0x7F0700BC;
    public static final int login_error_verify_code_wrong = 0x7F0700BE;
    public static final int login_failed = 0x7F0700C4;
    public static final int login_input_password = 0x7F0700BA;
    public static final int login_input_qq = 0x7F0700B7;
    public static final int login_input_right_password = 0x7F0700BB;
    public static final int login_input_right_qq = 0x7F0700B9;
    public static final int login_login = 0x7F0700B6;
    public static final int login_logout = 0x7F0700CE;
    public static final int login_no_login = 0x7F0700C9;
    public static final int login_overdue = 0x7F0700C7;
    public static final int login_password = 0x7F0700CA;
    public static final int login_please_input_verifycode = 0x7F0700CF;
    public static final int login_please_wait = 0x7F0700B8;
    public static final int login_qq_content = 0x7F07016E;
    public static final int login_qq_title = 0x7F07016D;
    public static final int login_set_title = 0x7F0700CD;
    public static final int login_share2qz_wb_desc = 0x7F0700D1;
    public static final int login_share_qq_friend_charm_rank_remind = 0x7F0700D2;
    public static final int login_success = 0x7F0700C6;
    public static final int network_invalid_broadcast = 0x7F0700C5;
    public static final int login_title = 0x7F0700B5;
    public static final int login_toast_network_failed = 0x7F0700C3;
    public static final int login_uin = 0x7F0700CB;
    public static final int login_verify_title = 0x7F0700D0;
    public static final int loginning = 0x7F070126;
    public static final int logout_cancel = 0x7F07017E;
    public static final int logout_ok = 0x7F07017D;
    public static final int logout_tip = 0x7F07017B;
    public static final int logout_title = 0x7F07017C;
    public static final int menu_settings = 0x7F0700B1;
    public static final int mobile_qq_not_installed = 0x7F0700E1;
    public static final int mobile_qq_version_too_low = 0x7F0700E0;
    public static final int msg_cannotFoundPhoto = 0x7F0700A0;
    public static final int msg_cant_save_no_room = 0x7F070106;
    public static final int msg_file_not_avaibale = 0x7F0700F7;
    public static final int msg_http_err_connection_error = 0x7F0700A4;
    public static final int msg_http_err_connection_time_out = 0x7F0700A5;
    public static final int msg_http_err_download_error = 0x7F0700A7;
    public static final int msg_http_err_network_not_available = 0x7F0700A3;
    public static final int msg_http_err_save_download_error = 0x7F0700A8;
    public static final int msg_http_err_server_error = 0x7F0700A6;
    public static final int msg_loading = 0x7F0700A2;
    public static final int msg_login_loading = 0x7F0700F5;
    public static final int msg_network_not_good = 0x7F0700DE;
    public static final int msg_notSupportOperation = 0x7F0700A1;
    public static final int msg_sd_umount = 0x7F070137;
    public static final int msg_verify_code_empty = 0x7F0700F6;
    public static final int my_work = 0x7F0701F2;
    public static final int network_is_weak = 0x7F070245;
    public static final int next_step = 0x7F070215;
    public static final int no_net = 0x7F070127;
    public static final int not_enough_space_tips = 0x7F070112;
    public static final int open_bitmap_file_error = 0x7F070135;
    public static final int or = 0x7F070168;
    public static final int pic_level_high = 0x7F070178;
    public static final int pic_level_low = 0x7F07017A;
    public static final int pic_level_middle = 0x7F070179;
    public static final int preview_btn_cancel = 0x7F0701FB;
    public static final int preview_btn_delete = 0x7F0701FD;
    public static final int preview_btn_edit = 0x7F0701FA;
    public static final int preview_btn_major = 0x7F0701FC;
    public static final int preview_btn_more = 0x7F070208;
    public static final int preview_btn_return = 0x7F0701F7;
    public static final int preview_btn_return_qzone = 0x7F0701F9;
    public static final int preview_btn_return_weixin = 0x7F0701F8;
    public static final int preview_no_selectfile = 0x7F0700FF;
    public static final int preview_photo_text_myworks = 0x7F070224;
    public static final int preview_photo_text_share = 0x7F070223;
    public static final int preview_photo_text_template = 0x7F070222;
    public static final int preview_tab_expression = 0x7F070204;
    public static final int preview_tab_photo = 0x7F070205;
    public static final int preview_text_delete_file = 0x7F070201;
    public static final int preview_text_delete_file_finish = 0x7F070202;
    public static final int preview_text_more_detail = 0x7F070207;
    public static final int preview_text_more_title = 0x7F070206;
    public static final int preview_text_please_select_files = 0x7F070203;
    public static final int preview_text_select = 0x7F0701FE;
    public static final int preview_text_select_expression = 0x7F0701FF;
    public static final int preview_text_select_photo = 0x7F070200;
    public static final int preview_text_title = 0x7F0701F6;
    public static final int product = 0x7F07013E;
    public static final int recommend_failure = 0x7F070242;
    public static final int recommend_success = 0x7F070241;
    public static final int recommended_by_others_tip = 0x7F07023F;
    public static final int recommending_please_wait = 0x7F070240;
    public static final int repic = 0x7F0701E9;
    public static final int report_failure = 0x7F0701D9;
    public static final int report_success = 0x7F0701D8;
    public static final int resource_loading = 0x7F07017F;
    public static final int save_as_qqshow = 0x7F0700EB;
    public static final int save_sucess = 0x7F07013F;
    public static final int save_to_qqshow = 0x7F070146;
    public static final int saveqqshow_frequency_limit = 0x7F07012D;
    public static final int sdcard_not_avaibale = 0x7F0700F8;
    public static final int select_picture = 0x7F0700D6;
    public static final int set = 0x7F0700AA;
    public static final int setting = 0x7F0700B2;
    public static final int share = 0x7F0700E5;
    public static final int share2blog_demoji_product_square = 0x7F0700F2;
    public static final int share2blog_demoji_txt = 0x7F0700F0;
    public static final int share2blog_demoji_txt_unlock = 0x7F0700F1;
    public static final int share2blog_photo_product_square = 0x7F0700F3;
    public static final int share2blog_photo_txt = 0x7F0700F4;
    public static final int share2weixin_circle = 0x7F0700ED;
    public static final int share2weixin_circle_description = 0x7F0700EF;
    public static final int share2weixin_circle_description_unlock = 0x7F0700EE;
    public static final int share2weixin_friends = 0x7F0700EC;
    public static final int share_content_have_sensitive_code = 0x7F0700F9;
    public static final int share_fail_retry = 0x7F0700FA;
    public static final int share_fail_templet = 0x7F0700FC;
    public static final int share_qzone_gif_nosupport = 0x7F070150;
    public static final int share_success = 0x7F0700FB;
    public static final int share_to = 0x7F070140;
    public static final int share_to_friend = 0x7F070149;
    public static final int share_to_other_app = 0x7F070148;
    public static final int share_to_qq = 0x7F070143;
    public static final int share_to_qzone = 0x7F070142;
    public static final int share_to_sina_weibo = 0x7F07021E;
    public static final int share_to_tencent_weibo = 0x7F070147;
    public static final int share_to_wechat_friend = 0x7F070144;
    public static final int share_to_wechat_friend_cycle = 0x7F070145;
    public static final int share_to_weibo = 0x7F0700E4;
    public static final int switchtheme = 0x7F0701EA;
    public static final int take_another_pack = 0x7F07016A;
    public static final int take_another_photo = 0x7F070169;
    public static final int taost_crop_img_fail = 0x7F070136;
    public static final int tips_not_support_phone_red_diamond_save = 0x7F07012B;
    public static final int tips_saveqqshow_need_qqshow = 0x7F07012C;
    public static final int title_edititem = 0x7F070167;
    public static final int title_recommended = 0x7F070229;
    public static final int title_verify_code = 0x7F0700D3;
    public static final int title_weixin_share2who = 0x7F070102;
    public static final int title_weixin_uninstall = 0x7F070100;
    public static final int toast_cant_get_file = 0x7F070133;
    public static final int toast_login_expired = 0x7F070129;
    public static final int toast_network_not_stable = 0x7F07013A;
    public static final int toast_save_to_qqshow_fail = 0x7F070130;
    public static final int toast_save_to_qqshow_success = 0x7F070132;
    public static final int unbinded = 0x7F07022B;
    public static final int unlogin_please_login = 0x7F0700DF;
    public static final int update = 0x7F070113;
    public static final int update_cancel_update = 0x7F07010E;
    public static final int update_current_version = 0x7F07010A;
    public static final int update_dialog_never_update = 0x7F070116;
    public static final int update_download_failed = 0x7F070119;
    public static final int update_downloading = 0x7F070117;
    public static final int update_error_try_again = 0x7F070115;
    public static final int update_force_udpate_content = 0x7F070111;
    public static final int update_force_udpate_title = 0x7F070110;
    public static final int update_found_new_version = 0x7F07010D;
    public static final int update_had_download = 0x7F07011B;
    public static final int update_latest_version = 0x7F07010B;
    public static final int update_materials_content = 0x7F07021C;
    public static final int update_materials_downloaded_size = 0x7F07021D;
    public static final int update_materials_title = 0x7F07021B;
    public static final int update_no_new_version_available = 0x7F070114;
    public static final int update_show_cancel_update = 0x7F07011F;
    public static final int update_show_content = 0x7F07011E;
    public static final int update_show_min_update = 0x7F070120;
    public static final int update_show_title = 0x7F07011D;
    public static final int update_software = 0x7F07011C;
    public static final int update_start_download = 0x7F070118;
    public static final int update_time = 0x7F07010C;
    public static final int update_update_now = 0x7F07010F;
    public static final int upload_pic_fail_please_retry = 0x7F070131;
    public static final int wait_for_saving_qqshow = 0x7F070134;
    public static final int web_operation = 0x7F0701F5;
    public static final int weixin_install = 0x7F070101;
    public static final int wo_argserro = 0x7F070235;
    public static final int wo_dataget_erro = 0x7F070236;
    public static final int wo_page_loading = 0x7F070237;
    public static final int wo_qr_save_fail = 0x7F070234;
    public static final int wo_qr_save_ok = 0x7F070233;
    public static final int wo_save_ok = 0x7F070238;
    public static final int wo_thks_concern = 0x7F070232;
    public static final int wo_title = 0x7F070231;
    public static final int wx_content = 0x7F070107;
    public static final int wx_desc = 0x7F070108;
    public static final int wx_uninstall = 0x7F070109;
    public static final int wx_unsupport_circle = 0x7F070124;
  }

  public static final class style
  {

    public static final int AppBaseTheme = 0x7F0B0013;
    public static final int AppTheme = 0x7F0B0014;
    public static final int CommonTheme = 0x7F0B0000;
    public static final int CommonTheme_AlertDialogStyle = 0x7F0B0001;
    public static final int CommonTheme_AlertDialogStyle_NoTitle = 0x7F0B0002;
    public static final int CommonTheme_AlertDialogTheme = 0x7F0B0003;
    public static final int CommonTheme_AlertDialogTheme_Button = 0x7F0B0004;
    public static final int CommonTheme_AlertDialogTheme_ButtonBarStyle = 0x7F0B0006;
    public static final int CommonTheme_AlertDialogTheme_NoTitle = 0x7F0B0005;
    public static final int CommonTheme_AlertDialogTheme_TextAppearanceLarge = 0x7F0B0007;
    public static final int CommonTheme_AlertDialogTheme_TextAppearanceMedium = 0x7F0B0008;
    public static final int CommonTheme_Button = 0x7F0B0009;
    public static final int CommonTheme_CheckBox = 0x7F0B000B;
    public static final int CommonTheme_ImageButton = 0x7F0B000A;
    public static final int CommonTheme_ListView = 0x7F0B000E;
    public static final int CommonTheme_RadioButton = 0x7F0B000C;
    public static final int CommonTheme_TextView = 0x7F0B000D;
    public static final int CustomCheckboxTheme = 0x7F0B0022;
    public static final int DefaultAlertDialog = 0x7F0B001C;
    public static final int DefaultButton = 0x7F0B001D;
    public static final int DefaultButtonBlue = 0x7F0B001E;
    public static final int DefaultListView = 0x7F0B001B;
    public static final int MyDialogActivityStyle = 0x7F0B0015;
    public static final int NavBar = 0x7F0B000F;
    public static final int NavBarLeftButton = 0x7F0B0011;
    public static final int NavBarRightButton = 0x7F0B0012;
    public static final int NavBarTitle = 0x7F0B0010;
    public static final int SettingListText = 0x7F0B001F;
    public static final int ShowNavBar = 0x7F0B0016;
    public static final int animBottomInAndOut = 0x7F0B0025;
    public static final int animTopInAndOut = 0x7F0B0026;
    public static final int borderlessButtonStyle = 0x7F0B0027;
    public static final int download_grid_view = 0x7F0B0020;
    public static final int resource_center_gridview = 0x7F0B0021;
    public static final int share_btn_long = 0x7F0B001A;
    public static final int share_btn_long_center = 0x7F0B0019;
    public static final int share_text_available_count = 0x7F0B0018;
    public static final int share_text_exceed_count = 0x7F0B0017;
    public static final int styleableDialogLeftRightTheme = 0x7F0B0024;
    public static final int styleableDialogTheme = 0x7F0B0023;
  }

  public static final class update_id
  {

    public static final int ivLogo = 0x7F0C0000;
    public static final int pbDownload = 0x7F0C0002;
    public static final int tvProcess = 0x7F0C0003;
    public static final int tvTitle = 0x7F0C0001;
  }

  public static final class styleable
  {

    /** Attributes that can be used with a AsyncImageView. */
    public static final int[] AsyncImageView = {
      0x7F01000A, 0x7F01000B, 0x7F01000C, 0x7F01000D,
      0x7F01000E, 0x7F01000F
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#boundHeight}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:boundHeight
    */
    public static final int AsyncImageView_boundHeight = 3;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#boundWidth}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:boundWidth
    */
    public static final int AsyncImageView_boundWidth = 2;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#density}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:density
    */
    public static final int AsyncImageView_density = 4;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#failedDrawable}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:failedDrawable
    */
    public static final int AsyncImageView_failedDrawable = 1;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#loadingDrawable}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:loadingDrawable
    */
    public static final int AsyncImageView_loadingDrawable = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#progressView}
      attribute's value can be found in the {@link #AsyncImageView} array.
      @attr name com.tencent.qqpicshow:progressView
    */
    public static final int AsyncImageView_progressView = 5;
    /** Attributes that can be used with a CommonTheme_AlertDialogTheme_Button. */
    public static final int[] CommonTheme_AlertDialogTheme_Button = {
      0x7F01001F, 0x7F010020
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#positiveButtonBackground}
      attribute's value can be found in the {@link #CommonTheme_AlertDialogTheme_Button} array.
      @attr name com.tencent.qqpicshow:positiveButtonBackground
    */
    public static final int CommonTheme_AlertDialogTheme_Button_positiveButtonBackground = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#positiveButtonTextColor}
      attribute's value can be found in the {@link #CommonTheme_AlertDialogTheme_Button} array.
      @attr name com.tencent.qqpicshow:positiveButtonTextColor
    */
    public static final int CommonTheme_AlertDialogTheme_Button_positiveButtonTextColor = 1;
    /** Attributes that can be used with a DateTimePicker. */
    public static final int[] DateTimePicker = {
      0x7F010010
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#textSize}
      attribute's value can be found in the {@link #DateTimePicker} array.
      @attr name com.tencent.qqpicshow:textSize
    */
    public static final int DateTimePicker_textSize = 0;
    /** Attributes that can be used with a GridLayout. */
    public static final int[] GridLayout = {
      0x010100c4, 0x7F010015, 0x7F010016, 0x7F010017,
      0x7F010018, 0x7F010019, 0x7F01001A, 0x7F01001B
    };
    /** Attributes that can be used with a GridLayout_Layout. */
    public static final int[] GridLayout_Layout = {
      0x010100b3, 0x0101014c, 0x7F01001C, 0x7F01001D,
      0x7F01001E
    };
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_column}
      attribute's value can be found in the {@link #GridLayout_Layout} array.
      @attr name android:layout_column
    */
    public static final int GridLayout_Layout_android_layout_column = 1;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_gravity}
      attribute's value can be found in the {@link #GridLayout_Layout} array.
      @attr name android:layout_gravity
    */
    public static final int GridLayout_Layout_android_layout_gravity = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#layout_columnSpan}
      attribute's value can be found in the {@link #GridLayout_Layout} array.
      @attr name com.tencent.qqpicshow:layout_columnSpan
    */
    public static final int GridLayout_Layout_layout_columnSpan = 4;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#layout_row}
      attribute's value can be found in the {@link #GridLayout_Layout} array.
      @attr name com.tencent.qqpicshow:layout_row
    */
    public static final int GridLayout_Layout_layout_row = 2;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#layout_rowSpan}
      attribute's value can be found in the {@link #GridLayout_Layout} array.
      @attr name com.tencent.qqpicshow:layout_rowSpan
    */
    public static final int GridLayout_Layout_layout_rowSpan = 3;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#alignmentMode}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:alignmentMode
    */
    public static final int GridLayout_alignmentMode = 1;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#orientation}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name android:orientation
    */
    public static final int GridLayout_android_orientation = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#columnCount}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:columnCount
    */
    public static final int GridLayout_columnCount = 3;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#columnOrderPreserved}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:columnOrderPreserved
    */
    public static final int GridLayout_columnOrderPreserved = 6;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#defaultGap}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:defaultGap
    */
    public static final int GridLayout_defaultGap = 7;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#rowCount}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:rowCount
    */
    public static final int GridLayout_rowCount = 2;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#rowOrderPreserved}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:rowOrderPreserved
    */
    public static final int GridLayout_rowOrderPreserved = 5;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#useDefaultMargins}
      attribute's value can be found in the {@link #GridLayout} array.
      @attr name com.tencent.qqpicshow:useDefaultMargins
    */
    public static final int GridLayout_useDefaultMargins = 4;
    /** Attributes that can be used with a HorizontalListView. */
    public static final int[] HorizontalListView = {
      0x010100e0, 0x01010129, 0x010103a5, 0x7F010014
    };
    /**
      <p>This symbol is the offset where the {@link android.R.attr#divider}
      attribute's value can be found in the {@link #HorizontalListView} array.
      @attr name android:divider
    */
    public static final int HorizontalListView_android_divider = 1;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#fadingEdgeLength}
      attribute's value can be found in the {@link #HorizontalListView} array.
      @attr name android:fadingEdgeLength
    */
    public static final int HorizontalListView_android_fadingEdgeLength = 0;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#requiresFadingEdge}
      attribute's value can be found in the {@link #HorizontalListView} array.
      @attr name android:requiresFadingEdge
    */
    public static final int HorizontalListView_android_requiresFadingEdge = 2;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#dividerWidth}
      attribute's value can be found in the {@link #HorizontalListView} array.
      @attr name com.tencent.qqpicshow:dividerWidth
    */
    public static final int HorizontalListView_dividerWidth = 3;
    /** Attributes that can be used with a ImageViewRound. */
    public static final int[] ImageViewRound = {
      0x7F010008, 0x7F010009
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#roundHeight}
      attribute's value can be found in the {@link #ImageViewRound} array.
      @attr name com.tencent.qqpicshow:roundHeight
    */
    public static final int ImageViewRound_roundHeight = 1;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#roundWidth}
      attribute's value can be found in the {@link #ImageViewRound} array.
      @attr name com.tencent.qqpicshow:roundWidth
    */
    public static final int ImageViewRound_roundWidth = 0;
    /** Attributes that can be used with a NavBar. */
    public static final int[] NavBar = {
      0x7F010011, 0x7F010012
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#leftBtnLabel}
      attribute's value can be found in the {@link #NavBar} array.
      @attr name com.tencent.qqpicshow:leftBtnLabel
    */
    public static final int NavBar_leftBtnLabel = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#rightBtnLabel}
      attribute's value can be found in the {@link #NavBar} array.
      @attr name com.tencent.qqpicshow:rightBtnLabel
    */
    public static final int NavBar_rightBtnLabel = 1;
    /** Attributes that can be used with a PatternLockView. */
    public static final int[] PatternLockView = {
      0x7F010013
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#aspect}
      attribute's value can be found in the {@link #PatternLockView} array.
      @attr name com.tencent.qqpicshow:aspect
    */
    public static final int PatternLockView_aspect = 0;
    /** Attributes that can be used with a ShowNavBar. */
    public static final int[] ShowNavBar = {
      0x7F010000, 0x7F010001, 0x7F010002, 0x7F010003,
      0x7F010004, 0x7F010005, 0x7F010006, 0x7F010007
    };
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#actionDrawable}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:actionDrawable
    */
    public static final int ShowNavBar_actionDrawable = 5;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#actionIcon}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:actionIcon
    */
    public static final int ShowNavBar_actionIcon = 0;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#actionIcon2}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:actionIcon2
    */
    public static final int ShowNavBar_actionIcon2 = 2;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#actionText}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:actionText
    */
    public static final int ShowNavBar_actionText = 1;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#actionText2}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:actionText2
    */
    public static final int ShowNavBar_actionText2 = 3;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#bgDrawable}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:bgDrawable
    */
    public static final int ShowNavBar_bgDrawable = 6;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#subTitle}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:subTitle
    */
    public static final int ShowNavBar_subTitle = 7;
    /**
      <p>This symbol is the offset where the {@link com.tencent.qqpicshow.R.attr#title}
      attribute's value can be found in the {@link #ShowNavBar} array.
      @attr name com.tencent.qqpicshow:title
    */
    public static final int ShowNavBar_title = 4;
    /** Attributes that can be used with a ViewGroup_MarginLayout. */
    public static final int[] ViewGroup_MarginLayout = {
      0x010100f6, 0x010100f7, 0x010100f8, 0x010100f9,
      0x010100fa
    };
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_margin}
      attribute's value can be found in the {@link #ViewGroup_MarginLayout} array.
      @attr name android:layout_margin
    */
    public static final int ViewGroup_MarginLayout_android_layout_margin = 0;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_marginBottom}
      attribute's value can be found in the {@link #ViewGroup_MarginLayout} array.
      @attr name android:layout_marginBottom
    */
    public static final int ViewGroup_MarginLayout_android_layout_marginBottom = 4;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_marginLeft}
      attribute's value can be found in the {@link #ViewGroup_MarginLayout} array.
      @attr name android:layout_marginLeft
    */
    public static final int ViewGroup_MarginLayout_android_layout_marginLeft = 1;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_marginRight}
      attribute's value can be found in the {@link #ViewGroup_MarginLayout} array.
      @attr name android:layout_marginRight
    */
    public static final int ViewGroup_MarginLayout_android_layout_marginRight = 3;
    /**
      <p>This symbol is the offset where the {@link android.R.attr#layout_marginTop}
      attribute's value can be found in the {@link #ViewGroup_MarginLayout} array.
      @attr name android:layout_marginTop
    */
    public static final int ViewGroup_MarginLayout_android_layout_marginTop = 2;
  };
}
