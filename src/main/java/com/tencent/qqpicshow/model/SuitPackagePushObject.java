/*
 * Plain holder for one push message: its id, the related suite id, title, text, message type and
 * optional rich text and picture URL. TYPE_EVENT and TYPE_ACTIVE are two msg_type values, but
 * nothing here checks msg_type against them.
 */
package com.tencent.qqpicshow.model;

public class SuitPackagePushObject {

    public static final String TYPE_EVENT = "event";
    public static final String TYPE_ACTIVE = "active";


    public int id;              ///< 推送消息id
    public int suite;              ///< 相关的美图id
    public String title;
    public String content;         ///< 推送文本消息
    public String msg_type;         ///< 消息类型（string）
    public String richTxt;        ///< 富媒体文本消息
    public String richPicURL;     ///< 富媒体图片URL

}
