/*
 * Checks the start-up path. On the first run the splash screen leads to the two-page guide, and
 * the guide's button opens the tab host on the parcel-search tab. A second splash launch in the
 * same test goes straight to the tab host. Both launches share app state, and that shared state is
 * what makes the second run differ from the first.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {
	private static Intent afterSplash() {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Moving the main looper ahead by 1.5 seconds lets the splash screen's delayed start run,
		// so the started activity can be read from the shadow.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return shadowOf(splash).getNextStartedActivity();
	}

	/**
	 * Depth-first search that returns the first Button in the tree, or null if the tree has none.
	 */
	private static Button button(View v) {
		if (v instanceof Button) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = button(((ViewGroup) v).getChildAt(i));
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	@Test
	public void firstRunGoesThroughTheGuideAndLaterRunsStraightToTheTabs() {
		Intent guideIntent = afterSplash();
		assertEquals(GuideActivity.class.getName(), guideIntent.getComponent().getClassName());
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
		ViewPager pages = (ViewPager) guide.findViewById(R.id.vp_guide);
		assertEquals(2, pages.getAdapter().getCount());
		// The button is looked for only after the pager has moved to its last page.
		pages.setCurrentItem(1);
		button(pages).performClick();
		Intent mainIntent = shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), mainIntent.getComponent().getClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, mainIntent).setup().get();
		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "我的快递", "发快递", "还有更多" }) {
			assertNotNull(tag, shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals(SearchExpressActivity.class.getName(),
				shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());

		// Runs after the guide has been passed once, so the splash now skips the guide.
		assertEquals(MainActivity.class.getName(), afterSplash().getComponent().getClassName());
	}
}
