package com.tencent.qqpicshow.camera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * The surface the camera previews into. Shrunk to one pixel while the GL preview shows the
 * filtered frames, since the camera still needs a surface.
 */
public class PreviewSurfaceView extends SurfaceView {

	public PreviewSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void expand() {
		setSize(ViewGroup.LayoutParams.MATCH_PARENT);
	}

	public void shrink() {
		setSize(1);
	}

	private void setSize(int size) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		lp.width = size;
		lp.height = size;
		setLayoutParams(lp);
	}
}
