/*
 * Runs face detection on a bitmap as a delayed task and yields a charm score: the first detected
 * face's beauty value divided by 100, so 85 becomes 0.85. A null or recycled bitmap, or a bitmap
 * with no face found, yields the detection view's default score.
 */
package com.tencent.qqpicshow.task;

import android.graphics.Bitmap;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.ui.view.DetectionView;
import com.tencent.snslib.statistics.TSLog;

public class CalCharmDelayTask extends DelayTask<Float> {

	private Bitmap mBitmap;

	public CalCharmDelayTask(Bitmap bitmap) {
		mBitmap = bitmap;
	}

	@Override
	protected void preTask() {
	}

	@Override
	protected Float runTask() {
		float score = DetectionView.defaultScore;
		if (mBitmap != null && !mBitmap.isRecycled()) {
			// Only the first face is used when several are found.
			QQFaceNode[] faceNode = QQFace.FaceAttribute(mBitmap);
			TSLog.d("faceNode:" + faceNode);
			if (faceNode != null && faceNode.length >= 1) {
				TSLog.v("gender：" + faceNode[0].gender + " sense of happiness："
						+ faceNode[0].expression + " charm value："
						+ faceNode[0].beauty);
				TSLog.v("x：" + faceNode[0].x + " y：" + faceNode[0].y + " w:"
						+ faceNode[0].w + " h:" + faceNode[0].h);
				// 是个有效人脸,计算魅力值
				score = faceNode[0].beauty/100.0f;
			} else {
				// 这个位图没有人脸
				score = DetectionView.defaultScore;
			}
		} else {
			return score;
		}
		return score;
	}
}
