/*
 * Opens a URL's content from a bundled asset when URLAssetsMapper lists it, otherwise from the
 * file HashCacheStorage keeps for that URL; returns null when that file cannot be opened.
 */
package com.tencent.qqpicshow.util;

import com.tencent.snslib.cache.storage.HashCacheStorage;

import java.io.FileInputStream;
import java.io.InputStream;

public class URLMapper
{
	public static InputStream open(String url)
	{
		InputStream inputStream = null;
		if (URLAssetsMapper.exists(url))
		{
			inputStream = URLAssetsMapper.open(url);
		} else
		{
			HashCacheStorage cs = new HashCacheStorage(url);
			try
			{
				inputStream = new FileInputStream(cs.getFile());
			} catch (Exception e)
			{
			}
		}
		return inputStream;
	}
}
