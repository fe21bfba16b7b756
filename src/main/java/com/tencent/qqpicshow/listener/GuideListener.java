/*
 * Guide callbacks: one for when no guide is needed, and hooks before display and after hiding.
 */
package com.tencent.qqpicshow.listener;

public interface GuideListener
{
	public void noNeedGuide();
	public void beforeDisplayGuid();
	public void afterHideGuide();
}
