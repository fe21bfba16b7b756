/*
 * Chooses and prepares a directory for update files and offers storage helpers.
 * getUpdateFileDirPath prefers an update folder under the app's internal data directory when the
 * data partition has more than 10000 KB free, creating that folder and running chmod 755 on it. If
 * the space check or the chmod fails, it falls back to the external storage root. The static
 * helpers measure free space through StatFs and check whether external storage is mounted.
 * makeSureDiskStorageAvailable reports whether either location passes the space check.
 */
package com.tencent.qqpicshow.server.upgrade;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.snslib.statistics.TSLog;

import java.io.File;

public class FilePathProvider
{
	private Context context;

	public FilePathProvider(Context context)
	{
		this.context = context;
	}

	private String getDataDirPath()
	{
		// The path is composed by hand, so a data directory of /data gives /data/data/ followed by
		// the package name. The Context must be non-null.
		return Environment.getDataDirectory() + File.separator + "data" + File.separator + context.getPackageName();
	}

	public String getUpdateFileDirPath()
	{
		String dirPath;
		if (isInternalStorageAvailable())
		{
			dirPath = getDataDirPath() + File.separator + "files" + File.separator +"update" ;
			makeSureDirExists(dirPath);
			// If chmod exits non-zero or throws, the external root is used instead, and that root
			// is neither created nor checked for space here.
			if(!makeFileExcutable(dirPath))
				dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else
		{
			dirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return dirPath;
	}

	/**
	 * 
	 * @param dirPath
	 * @return some times will be fail
	 */
	public boolean makeFileExcutable(String dirPath)
	{
		boolean bChmodSuccess = false;
		Process process = null;
		try
		{
			// Runs chmod as a separate process and waits for it. Exit status 0 is the only
			// success, and any exception leaves the result false. destroy in the finally block
			// releases the process in every case.
			process = Runtime.getRuntime().exec("chmod 755 " + dirPath);
			int iResult = process.waitFor();
			if (0 == iResult)
			{
				bChmodSuccess = true;
			}

		} catch (Exception e)
		{

		} finally
		{
			if (process != null)
				process.destroy();
		}
		return bChmodSuccess;
	}

	public void clearFilesInDir(String path)
	{
		TSLog.d("clear:" + path);
		File rcDir = new File(path);

		// listFiles returns null when the path is missing or is not a directory, and nothing is
		// deleted then. Only direct entries are targeted, and the delete results are ignored.
		File[] files = rcDir.listFiles();
		if (files == null)
			return;
		for (File f : files)
		{
			f.delete();
		}
	}

	public static boolean checkExists(String filePath)
	{

		File f = new File(filePath);

		return f.exists();
	}

	public static boolean isInternalStorageAvailable()
	{
		File dataDir = Environment.getDataDirectory();
		return checkDiskSpace(dataDir);
	}

	private static boolean checkDiskSpace(File dir)
	{
		boolean isSDCardSufficientSpace = false;

		// 所需的最小可用空间，单位KB
		final long sufficientSpace = 10000;
		isSDCardSufficientSpace = checkDiskSpace(dir, sufficientSpace);
		
		return isSDCardSufficientSpace;

	}

	private static boolean checkDiskSpace(File dir,long sufficientSpace)
	{
		StatFs sf = new StatFs(dir.getPath());
		// Free space is blocks times block size. For example, 5000 blocks of 4096 bytes is
		// 20480000 bytes, or 20000 KB, which is above 10000 and passes. The comparison is strictly
		// greater-than.
		long blockSize = sf.getBlockSize();
		long availableBlocks = sf.getAvailableBlocks();
		long availableSpace = availableBlocks * blockSize;
		long availableSpaceKb = availableSpace / 1024;
		return availableSpaceKb > sufficientSpace ? true : false;
	}
	
	public static boolean isExternalStorageAvailable()
	{
		// Returns false without measuring space when external storage is not mounted.
		if (!isSDCardAvailable())
		{
			return false;
		}

		File dataDir = Environment.getExternalStorageDirectory();
		return checkDiskSpace(dataDir);
	}

	private static void makeSureDirExists(String dir)
	{
		File file = new File(dir);
		if (!file.exists())
			file.mkdirs();
	}

	/**
	 * 判断SDCard是否存在
	 */
	public static boolean isSDCardAvailable()
	{
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public static boolean makeSureDiskStorageAvailable()
	{
		return isInternalStorageAvailable() || isExternalStorageAvailable();
	}

}
