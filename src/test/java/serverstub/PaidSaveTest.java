/*
 * Replaces the server's picshow.save command with one that accepts every request and records its
 * picurl. It then runs the save flow from SaveToQQShowActivityTest and waits for the success toast
 * text. Finally it downloads the recorded picture and checks that it is 270 by 435 pixels. The
 * unpaid handler goes back in finally, so later tests in the JVM see the normal behaviour.
 */
package serverstub;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.activity.SaveToQQShowActivity;
import com.tencent.qqpicshow.ui.activity.SaveToQQShowActivityTest;
import com.tencent.qqpicshow.ui.activity.ShareActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** The avatar save with the privilege set paid here, among the tests alone. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PaidSaveTest {
	@Test
	public void paidSaveSucceedsWithTheCroppedPicture() throws Exception {
		PicShowServer.start();
		PicShowServer.Command unpaid = PicShowServer.COMMANDS.get("picshow.save");
		// A mutable holder the lambda can set, since the handler cannot assign a local variable.
		AtomicReference<String> saved = new AtomicReference<>();
		PicShowServer.COMMANDS.put("picshow.save", c -> {
			saved.set(c.p("picurl"));
			return Commands.ok(new JsonObject());
		});
		try {
			SaveToQQShowActivity s = SaveToQQShowActivityTest.save();
			ShareActivityTest.await(() -> s.getString(R.string.toast_save_to_qqshow_success).equals(ShareActivityTest.tip(s)));
			// If the handler never ran, saved.get() is null and the URL constructor throws before
			// any size is checked.
			BufferedImage img = ImageIO.read(new URL(saved.get()));
			assertEquals(270, img.getWidth());
			assertEquals(435, img.getHeight());
		} finally {
			PicShowServer.COMMANDS.put("picshow.save", unpaid);
		}
	}
}
