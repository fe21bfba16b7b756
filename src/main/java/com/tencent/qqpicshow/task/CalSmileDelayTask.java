/*
 * Runs face detection on a bitmap as a delayed task and yields the first detected face's
 * expression value as an integer happiness score.
 */
package com.tencent.qqpicshow.task;

import android.graphics.Bitmap;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.snslib.statistics.TSLog;

public class CalSmileDelayTask extends DelayTask<Integer> {

	private Bitmap mBitmap;

	public CalSmileDelayTask(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	protected void preTask() {
	}

	@Override
	protected Integer runTask() {
		// The default score is returned for a null or recycled bitmap, whereas a bitmap with no
		// detected face returns -1, so callers can tell the two cases apart.
		int score = DetectionView.defaultScore;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			QQFaceNode[] faceNode = QQFace.FaceAttribute(mBitmap);
			if (faceNode != null && faceNode.length >= 1) {
				TSLog.v("gender：" + faceNode[0].gender + " sense of happiness："
						+ faceNode[0].expression + " charm value："
						+ faceNode[0].beauty);
				TSLog.v("x：" + faceNode[0].x + " y：" + faceNode[0].y + " w:"
						+ faceNode[0].w + " h:" + faceNode[0].h);
				// 是个有效人脸,计算开心度
				score = faceNode[0].expression;
			} else {
				// 这个位图没有人脸
				score = -1;
			}
		} else {
			return score;
		}
		return score;
	}
}
