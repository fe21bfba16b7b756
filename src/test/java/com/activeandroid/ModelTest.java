package com.activeandroid;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.tencent.qqpicshow.model.FrameHistory;
import com.tencent.qqpicshow.model.db.CommonDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ModelTest {
	@Test
	public void savesSelectsAndDeletesRows() {
		Application app = RuntimeEnvironment.getApplication();
		ActiveAndroid.initialize(app, false);
		ActiveAndroid.registerDbMetaData(app, new CommonDb());
		save(7, 1000);
		save(9, 2000);

		List<FrameHistory> rows = new Select().from(FrameHistory.class).where("use_time >= ?", 1000)
				.orderBy("use_time", true).execute();
		assertEquals(2, rows.size());
		assertEquals(9, rows.get(0).id);
		assertEquals(7, rows.get(1).id);

		new Delete().from(FrameHistory.class).where("sid = ?", 9).execute();
		List<FrameHistory> left = new Select().from(FrameHistory.class).execute();
		assertEquals(1, left.size());
		assertEquals(7, left.get(0).id);
		assertEquals(1000, left.get(0).useTime);
	}

	private static void save(int id, long useTime) {
		FrameHistory row = new FrameHistory();
		row.id = id;
		row.useTime = useTime;
		row.save();
	}
}
