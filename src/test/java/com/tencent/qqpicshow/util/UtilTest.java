package com.tencent.qqpicshow.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.tencent.snslib.cache.storage.HashCacheStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {
	/** A theme zip unpacks entry by entry under the folder, as DEmotionUnzipThread then reads it; a broken one fails. */
	@Test
	public void unzipsAThemeZip() throws Exception {
		File zip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "theme.zip"), dir = new File(zip.getParent(), "theme");
		Files.write(zip.toPath(), RuntimeEnvironment.getApplication().getAssets().open("httplocal/res/demoji/1.zip").readAllBytes());
		assertTrue(ZipUtil.upZipFile(zip, dir.getPath()));
		try (ZipFile z = new ZipFile(zip)) {
			for (Enumeration<? extends ZipEntry> e = z.entries(); e.hasMoreElements();) {
				ZipEntry entry = e.nextElement();
				assertArrayEquals(z.getInputStream(entry).readAllBytes(), Files.readAllBytes(new File(dir, entry.getName()).toPath()));
			}
		}
		assertTrue(new File(dir, "item_conf.txt").exists() && new File(dir, "desc.txt").exists());
		Files.write(zip.toPath(), new byte[] { 'P', 'K', 3, 4 });
		assertFalse(ZipUtil.upZipFile(zip, dir.getPath()));
	}

	/** A cached picture decodes subsampled by a power of 2 to fit the 800 x 800 that the editor's save asks. */
	@Test
	public void decodesWithinTheAskedSize() throws Exception {
		String url = "http://img.example/item/big.png";
		File f = new HashCacheStorage(url).getFile();
		f.getParentFile().mkdirs();
		ImageIO.write(new BufferedImage(1700, 900, BufferedImage.TYPE_INT_RGB), "png", f);
		Bitmap b = BitmapUtil.getBitmapFromLocalWithUrl(url, 800, 800, false);
		assertEquals(425, b.getWidth());
		assertEquals(225, b.getHeight());
	}

	/** The editor's photo gets an even width (the filters need one): an odd width loses its last column. */
	@Test
	public void makesTheWidthEven() {
		Bitmap odd = Bitmap.createBitmap(425, 225, Bitmap.Config.RGB_565);
		assertEquals(424, BitmapUtil.makeEvenWidthBitmap(odd).getWidth());
		assertEquals(225, BitmapUtil.makeEvenWidthBitmap(odd).getHeight());
	}
}
