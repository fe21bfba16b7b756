// Stands in for the device's tab framework under Robolectric, whose own TabHost, TabSpec and TabActivity shadows
// keep tabs in a list and never start a tab's activity: these let the framework's TabHost, TabSpec and TabActivity
// run, and LocalActivityManager runs each tab's activity through an ActivityController, following its parent's
// state (in single mode only the current tab's activity is resumed), as the device's activity thread does.
package hoststub;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class TabShadows {
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivity {
	}

	@Implements(LocalActivityManager.class)
	public static class Manager {
		private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
		private final Map<String, ActivityController<Activity>> children = new LinkedHashMap<>();
		private final Map<String, Integer> states = new LinkedHashMap<>();
		private boolean single;
		private int state;
		private String current;

		@Implementation
		protected void __constructor__(Activity parent, boolean singleMode) {
			single = singleMode;
		}

		@Implementation
		protected Window startActivity(String id, Intent intent) {
			ActivityController<Activity> c = children.get(id);
			// Intent flags are not consulted. An equal intent always keeps the running activity
			// and any other intent replaces it, while the framework also acts on the single-top
			// and clear-top flags.
			if (c != null && !c.getIntent().filterEquals(intent)) {
				move(id, 0);
				c = null;
			}
			if (single && current != null && !current.equals(id))
				move(current, Math.min(state, CREATED));
			if (c == null) {
				try {
					Activity a = (Activity) Class.forName(intent.getComponent().getClassName()).getDeclaredConstructor().newInstance();
					children.put(id, ActivityController.of(a, intent));
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
				states.put(id, 0);
			}
			current = id;
			move(id, Math.max(state, CREATED));
			return children.get(id).get().getWindow();
		}

		/** Brings the activity of id up or down to state; 0 destroys it. */
		private void move(String id, int to) {
			ActivityController<Activity> c = children.get(id);
			int from = states.get(id);
			if (from < CREATED && to >= CREATED)
				c.create();
			if (from < STARTED && to >= STARTED)
				c.start().postCreate(null);
			if (from < RESUMED && to >= RESUMED)
				c.resume().postResume();
			if (from >= RESUMED && to < RESUMED)
				c.pause();
			if (from >= STARTED && to < STARTED)
				c.stop();
			if (from >= CREATED && to < CREATED) {
				c.destroy();
				children.remove(id);
				states.remove(id);
				if (id.equals(current))
					current = null;
				return;
			}
			states.put(id, to);
		}

		private void moveAll(int to) {
			for (String id : new ArrayList<>(children.keySet()))
				move(id, single && !id.equals(current) ? Math.min(states.get(id), to) : to);
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current == null ? null : children.get(current).get();
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			ActivityController<Activity> c = children.get(id);
			return c == null ? null : c.get();
		}

		@Implementation
		protected void dispatchCreate(Bundle state) {
			// The Bundle is ignored, so children get no saved state back, unlike in the framework.
			this.state = CREATED;
		}

		@Implementation
		protected Bundle saveInstanceState() {
			// This always returns null, where the framework returns a Bundle of the children's
			// saved states when there are any.
			return null;
		}

		@Implementation
		protected void dispatchResume() {
			state = RESUMED;
			moveAll(RESUMED);
		}

		@Implementation
		protected void dispatchPause(boolean finishing) {
			state = STARTED;
			moveAll(STARTED);
		}

		@Implementation
		protected void dispatchStop() {
			state = CREATED;
			moveAll(CREATED);
		}

		@Implementation
		protected void removeAllActivities() {
			moveAll(0);
		}

		@Implementation
		protected void dispatchDestroy(boolean finishing) {
			moveAll(0);
		}
	}
}
