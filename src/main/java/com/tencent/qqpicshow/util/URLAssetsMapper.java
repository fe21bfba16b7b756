/*
 * Maps http URLs to files bundled under the "httplocal" asset folder, laid out as host followed by
 * path. When the class loads, the static block reads the asset list file line by line into
 * assetsHttpLocal. isInAssets matches a URL against that list, exists memoises that answer per URL
 * in mExistCache, and open reads the asset itself. In test builds every method first rewrites part
 * of the URL with String.replace before mapping it.
 */
package com.tencent.qqpicshow.util;

import android.content.Context;

import com.tencent.qqpicshow.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class URLAssetsMapper
{
    private static final String BASE_URL_AT_ASSETS = "httplocal";
    /**
     * Holds isInAssets answers keyed by URL string, guarded by its own monitor; entries are never
     * removed.
     */
    private static Map<String, Boolean> mExistCache = new HashMap<String, Boolean>(
            100);
    private static final String HTTP_LOCAL_LIST_FILE = "httplocallist.txt";
    private static List<String> assetsHttpLocal = new ArrayList<String>();
    /**
     * Runs once per class load and needs Configuration.getApplication() to return a context by
     * then. If reading fails, the exception is printed and the list stays empty, so every lookup
     * reports false.
     */
    static
    {
        getAssetHttpLocalFile();
    }

    /**
     * Appends each line as-is without clearing the list, so a repeat call adds duplicates; this
     * does not change isInAssets results.
     */
    public static void getAssetHttpLocalFile()
    {
        Context context = Configuration.getApplication();
        try
        {
            InputStream inputStream = context.getAssets().open(HTTP_LOCAL_LIST_FILE);
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(inputStream));
            String line = "";
            while (true)
            {
                line = bufferedReader.readLine();
                if (line == null)
                {
                    break;
                }
                assetsHttpLocal.add(line);
            }
            bufferedReader.close();
            inputStream.close();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static InputStream open(String httpUrl)
    {
        if (Configuration.isTestBuild())
        {
            httpUrl = httpUrl.replace("203.0.113.10/appimg", "appimg.example");
        }
        InputStream ins = null;
        URL url = null;
        try
        {
            url = new URL(httpUrl);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (url != null)
        {
            String host = url.getHost();
            String path = url.getPath();
            String localPath = BASE_URL_AT_ASSETS + File.separator + host
                    + path;
            try
            {
                Context context = Configuration.getApplication();
                ins = context.getAssets().open(localPath);
            } catch (Exception e)
            {
            }
        }
        return ins;
    }

    public static boolean isInAssets(String httpUrl)
    {
        boolean result = false;
        if (Configuration.isTestBuild())
        {
            httpUrl = httpUrl.replace("203.0.113.10/appimg", "appimg.example");
        }
        URL url = null;
        try
        {
            url = new URL(httpUrl);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        if (url != null)
        {
            String host = url.getHost();
            String path = url.getPath();

            for (String res : assetsHttpLocal)
            {
                // An entry matches either exactly or with leading folders: for host "h" and path
                // "/img/a.png", both "h/img/a.png" and "httplocal/h/img/a.png" match.
                if (res.equals(host + path) || res.endsWith("/" + host + path))
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    public static boolean exists(String httpUrl)
    {
        if (Configuration.isTestBuild())
        {
            httpUrl = httpUrl.replace("203.0.113.10/appimg", "appimg.example");
        }
        Boolean cacheHit;
        // The lock covers only the map access, so two threads that miss at once may both run
        // isInAssets; they store the same answer.
        synchronized (mExistCache)
        {
            cacheHit = mExistCache.get(httpUrl);
        }
        boolean hit = false;
        if (cacheHit != null)
        {
            hit = cacheHit;
        } else
        {
            hit = isInAssets(httpUrl);
            synchronized (mExistCache)
            {
                mExistCache.put(httpUrl, hit);
            }
        }
        return hit;
    }
}
