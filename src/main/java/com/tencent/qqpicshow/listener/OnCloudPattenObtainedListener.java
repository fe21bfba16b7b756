/*
 * Reports an obtained result as an int range and a file path.
 */
package com.tencent.qqpicshow.listener;

public interface OnCloudPattenObtainedListener
{
	public void OnCloudPattenObtained(int range , String filePath);
}
