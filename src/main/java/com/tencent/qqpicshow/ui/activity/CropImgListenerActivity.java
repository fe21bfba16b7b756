package com.tencent.qqpicshow.ui.activity;

import java.util.ArrayList;

/**
 * Activity that tells registered listeners when it starts, stops and is destroyed.
 */
public class CropImgListenerActivity extends BaseActivity {

	private final ArrayList<LifeCycleAdapter> mListeners = new ArrayList<LifeCycleAdapter>();

	public void addLifeCycleListener(LifeCycleAdapter listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeLifeCycleListener(LifeCycleAdapter listener) {
		mListeners.remove(listener);
	}

	// Listeners are called over a copy, as they may remove themselves.
	@Override
	protected void onStart() {
		super.onStart();
		for (LifeCycleAdapter l : new ArrayList<LifeCycleAdapter>(mListeners)) {
			l.onActivityStarted(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		for (LifeCycleAdapter l : new ArrayList<LifeCycleAdapter>(mListeners)) {
			l.onActivityStopped(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (LifeCycleAdapter l : new ArrayList<LifeCycleAdapter>(mListeners)) {
			l.onActivityDestroyed(this);
		}
	}

	/**
	 * Lifecycle listener whose calls do nothing until a subclass overrides them.
	 */
	public static class LifeCycleAdapter {
		public void onActivityStarted(CropImgListenerActivity activity) {
		}

		public void onActivityStopped(CropImgListenerActivity activity) {
		}

		public void onActivityDestroyed(CropImgListenerActivity activity) {
		}
	}
}
