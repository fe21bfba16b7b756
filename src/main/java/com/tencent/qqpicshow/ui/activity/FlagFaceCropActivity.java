/*
 * Lets the user crop a loaded photo, then finds a face in the crop and passes it on to
 * FlagFaceActivity. The base class loads the bitmap and the crop view, which asks cropRectComputer
 * for the frame; center keeps the image aligned inside the crop layout. Saving runs on a worker
 * thread: crop, rescale into a file, decode that file and detect faces. The largest face's box and
 * landmarks, with the file path, are then posted back to the UI thread for onGetCropImage.
 */
package com.tencent.qqpicshow.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;

import com.tencent.qqface.QQFace;
import com.tencent.qqface.QQFaceNode;
import com.tencent.qqpicshow.R;
import com.tencent.qqpicshow.ui.view.CropRectView;
import com.tencent.qqpicshow.util.Util;
import com.tencent.snslib.statistics.TSLog;

import java.io.File;

public class FlagFaceCropActivity extends CropBaseActivity implements
		View.OnClickListener {

	// 各个控件
	private View mLayoutCrop;

	private CropRectView.CropViewConfiguration cropRectComputer = new CropRectView.CropViewConfiguration() {
		@Override
		public boolean useMaxScale() {
			return true;
		}

		@Override
		public Rect computeCropRect(int contentWidth, int contentHeight) {
			return computeCurrentRect(contentWidth, contentHeight);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flag_face_crop);
		initData();
		initViews();
		loadImage();
	}

	private void initData() {
	}

	private void initViews() {
		mLayoutCrop = findViewById(R.id.flag_crop_layout_crop);
	}

	private void loadImage() {
		showLoadingView("加载图片...");
		// If the bitmap or crop view cannot be set up, a toast is shown and the screen closes
		// instead of showing an empty crop.
		boolean success = initBitmapAndCropView();
		if (!success) {
			Util.showToast(this, "加载图片失败.");
			finish();
		}

	}

	@Override
	public CropRectView.CropViewConfiguration getCropRectComputer() {
		return cropRectComputer;
	}

	/**
	 * The frame spans 90% of the width, with a height of 1.2 times the width, centred vertically;
	 * that is a 3:4 box. For 720x1280: left 36, top 640-432=208, right 684, bottom 1072. When the
	 * content is too short, e.g. 720x800 giving top -32, the frame uses the full height, 0 to 800.
	 */
	private Rect computeCurrentRect(int contentWidth, int contentHeight) {
		TSLog.d("width:" + contentWidth + "height:" + contentHeight);
		int left = (int) (contentWidth / 20f);
		int top = (int) (contentHeight / 2f - contentWidth * 9f / 15f);
		int right = (int) (contentWidth * 19f / 20f);
		int bottom = (int) (contentHeight / 2f + contentWidth * 9f / 15f);
		if (top < 0) {
			top = 0;
			bottom = top + contentHeight;
		}
		return new Rect(left, top, right, bottom);
	}

	private void onGetCropImage(String strFilePath, QQFaceNode faceNode) {
		// A null or empty path shows a toast and keeps the user on this screen.
		if (strFilePath == null || strFilePath.length() <= 0) {
			Util.showToast(FlagFaceCropActivity.this, "截图失败!");
			return;
		}

		Intent intent = new Intent(this, FlagFaceActivity.class);
		intent.putExtra("tempfilename", strFilePath);
		intent.putExtra("IsFromOtherApp", getIntent().getBooleanExtra(
				"IsFromOtherApp", false));

		// 变脸识别所需要的结点
		intent.putExtra("FlagChooseActivity.face.rect.x", faceNode.x);
		intent.putExtra("FlagChooseActivity.face.rect.y", faceNode.y);
		intent.putExtra("FlagChooseActivity.face.rect.w", faceNode.w);
		intent.putExtra("FlagChooseActivity.face.rect.h", faceNode.h);

		intent.putExtra("FlagChooseActivity.face.eye.left.x",
				faceNode.leftEye.x);
		intent.putExtra("FlagChooseActivity.face.eye.left.y",
				faceNode.leftEye.y);

		intent.putExtra("FlagChooseActivity.face.eye.right.x",
				faceNode.rightEye.x);
		intent.putExtra("FlagChooseActivity.face.eye.right.y",
				faceNode.rightEye.y);

		intent.putExtra("FlagChooseActivity.face.eye.mouth.x",
				faceNode.midMouth.x);
		intent.putExtra("FlagChooseActivity.face.eye.mouth.y",
				faceNode.midMouth.y);

		gotoActivity(intent);
		// Finishes so that going back from the face-swap screen skips the crop screen.
		finish();
	}

	@Override
	protected void center() {
		// The bitmap bounds are mapped through the current matrix to get the on-screen image
		// rectangle.
		if (mBitmap != null) {
			RectF r = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());

			matrix.mapRect(r);

			float deltaX = 0f;
			float deltaY = 0f;

			final float rectWidth = r.width();
			final float rectHeight = r.height();

			final int width = mScreenWidth;
			// An image narrower than the screen is centred; a wider one is only pulled back so no
			// gap shows at either edge. Example: width 500 on a 720 screen with left 50 gives
			// deltaX = 110 - 50 = 60.
			if (rectWidth < width) {
				deltaX = (width - rectWidth) / 2 - r.left;
			} else if (r.left > 0) {
				deltaX = -r.left;
			} else if (r.right < width) {
				deltaX = width - r.right;
			}

			// Vertical alignment uses the crop layout's height rather than the screen's, with the
			// same centre-or-close-gap rules.
			final int height = mLayoutCrop.getHeight();
			if (rectHeight < height) {
				deltaY = (height - rectHeight) / 2 - r.top;
			} else if (r.top > 0) {
				deltaY = -r.top;
			} else if (r.bottom < height) {
				deltaY = height - r.bottom;
			}
			postTran(deltaX, deltaY + 0.5f);
		}
	}

	@Override
	protected void onDestroy() {
		// Recycles the bitmap held by the base class before the base cleanup runs.
		if (null != mBitmap && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.flag_crop_btn_back:
			finish();
			break;
		case R.id.flag_crop_btn_save:
			showLoadingView("分析中");
			Thread newThread = new Thread() {
				@Override
				public void run() {
					// The crop and face detection run off the UI thread; all UI work afterwards
					// goes through runOnUiThread.
					Bitmap fianBitmap = getCropBitmap(0);
					String strScaleFile = FlagFaceActivity
							.switchImageSizeForFlagFace(
									FlagFaceCropActivity.this, fianBitmap);
					// When a rescaled file was written, the cropped bitmap is swapped for a decode
					// of that file. An OutOfMemoryError leaves it null and ends in the crop-failed
					// message.
					if (strScaleFile != null && strScaleFile.length() > 0) {
						fianBitmap.recycle();
						fianBitmap = null;
						try {
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inJustDecodeBounds = false;
							options.inPreferredConfig = Bitmap.Config.ARGB_8888;

							fianBitmap = BitmapFactory.decodeFile(
									strScaleFile, options);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
						}
					}
					if (fianBitmap != null) {
						final QQFaceNode[] faces = QQFace
								.DetectFaceWithEyes(fianBitmap);
						if (faces != null && faces.length > 0) {
							String strPath = null;
							// The rescaled file is reused as the result path when it exists;
							// otherwise the cropped bitmap is saved to the cache.
							if (strScaleFile != null && strScaleFile.length() > 0)
								strPath = strScaleFile;
							else {
								strPath = saveDrawableToCache(fianBitmap);
							}
							// 已得到文件路径，回收Bitmap
							fianBitmap.recycle();
							// When several faces are found, the one with the largest w*h box is
							// kept.
							QQFaceNode faceNode = faces[0];
							for (int i = 1; i < faces.length; i++) {
								if (faces[i].w * faces[i].h > faceNode.w
										* faceNode.h) {
									faceNode = faces[i];
								}
							}
							final QQFaceNode finalFaceNode = faceNode;
							final String strFinalPath = strPath;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLoadingView();
									onGetCropImage(strFinalPath, finalFaceNode);
								}
							});
						} else {
							// With no face found, the rescaled file is deleted, so no unused file
							// is left behind.
							fianBitmap.recycle();
							if (strScaleFile != null
									&& strScaleFile.length() > 0) {
								File file = new File(strScaleFile);
								if (file.exists())
									file.delete();
							}
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissLoadingView();
									getCenterTips().showFail("未检测到人脸！");
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								dismissLoadingView();
								getCenterTips().showFail("裁剪图片失败！");
							}
						});
					}
				}
			};
			newThread.start();
			break;
		default:
			break;
		}

	}
}
