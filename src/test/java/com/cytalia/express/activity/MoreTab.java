package com.cytalia.express.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Opens tab 2 from MainActivity's tab spec, clicks views by their text and starts the screens an activity opened. */
final class MoreTab {
	static ActivityController<MoreActivity> open() {
		TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		Intent intent = shadowOf(shadowOf(tabs).getSpecByTag("还有更多")).getContentAsIntent();
		return Robolectric.buildActivity(MoreActivity.class, intent).setup();
	}

	/** Clicks the view showing text, or the nearest ancestor that takes clicks. */
	static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	private static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Starts the activity that from started last, as the phone does. */
	static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (!type.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("started " + intent.getComponent());
		}
		return Robolectric.buildActivity(type, intent).setup();
	}
}
