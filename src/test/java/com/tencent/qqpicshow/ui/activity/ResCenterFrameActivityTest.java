/*
 * Checks that the frame picker, opened the way the editor opens it with show_title set, returns
 * the tapped built-in frame 1 as its result. The test polls until FrameManager holds frame 1 and
 * then builds the activity. It polls again until the grid has a clickable cell for frame 1, clicks
 * it, and reads the result code and result_decoid from the activity's shadow.
 */
package com.tencent.qqpicshow.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.model.Frame;
import com.tencent.qqpicshow.model.FrameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ResCenterFrameActivityTest {
	/**
	 * Polls up to 200 rounds, each running 100 ms of main-looper time and then sleeping 50 ms of
	 * real time so background threads can post. On timeout it returns quietly, and the assertion
	 * that follows fails instead.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	/** The cell of the built-in frame 1. */
	static View frameCell(Activity a) {
		GridView grid = (GridView) a.findViewById(R.id.id_grid_view);
		// Adapter item i is matched with grid child i. The loop returns null when the grid is
		// missing or frame 1 has no laid-out cell.
		for (int i = 0; grid != null && i < grid.getChildCount(); i++)
			if (((Frame) grid.getAdapter().getItem(i)).id == 1)
				return grid.getChildAt(i);
		return null;
	}

	@Test
	public void aChosenFrameComesBackAsTheResult() throws Exception {
		waitFor(() -> FrameManager.getInstance().getFrame(1) != null);
		// as the editor opens it
		ResCenterFrameActivity a = Robolectric.buildActivity(ResCenterFrameActivity.class, new Intent().putExtra("show_title", true)).setup().get();
		// The listener check matters because a cell can be laid out before its click handler is
		// attached.
		waitFor(() -> frameCell(a) != null && frameCell(a).hasOnClickListeners());
		frameCell(a).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(1, shadowOf(a).getResultIntent().getIntExtra("result_decoid", 0));
	}
}
