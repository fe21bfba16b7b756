/*
 * Declares an activity that adds nothing to what BaseActivity provides.
 */
package com.tencent.qqpicshow.ui.activity;

public class DMotionCreateActivity extends BaseActivity{
}
