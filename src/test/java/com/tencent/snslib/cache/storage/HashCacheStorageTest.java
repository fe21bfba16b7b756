package com.tencent.snslib.cache.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.snslib.Configuration;
import com.tencent.snslib.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HashCacheStorageTest {

	@Test
	public void putsAndGetsAFileByUrl() throws Exception {
		Configuration.init(RuntimeEnvironment.getApplication());
		String url = "http://img.example/pack/1.zip";
		// stored the way a download is: written to a random file, then moved to the URL's file
		RandomStorage download = new RandomStorage("download_", "temp");
		FileOutputStream out = new FileOutputStream(download.getFile());
		out.write("zip data".getBytes("UTF-8"));
		out.close();
		assertNotNull(download.convertToHashCacheStorage(url));

		File cached = new HashCacheStorage(url).getFile();
		assertTrue(cached.getPath().startsWith(Configuration.getInstance().getStorageHome().getPath()));
		assertEquals("zip data", new String(FileUtil.fileToBytes(cached), "UTF-8"));
		assertFalse(download.getFile().exists());
		assertFalse(new HashCacheStorage("http://img.example/pack/2.zip").getFile().exists());
	}
}
