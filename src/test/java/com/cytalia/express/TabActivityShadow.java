/*
 * Shadows TabActivity so that getTabHost returns the view with id android.R.id.tabhost from the
 * activity's content view, and getTabWidget returns that host's widget. Tests can then read tab
 * specs from any set-up TabActivity.
 */
package com.cytalia.express;

import android.app.TabActivity;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityGroup;

/** The host's TabActivity: hands out the TabHost of the content view, as the phone does. */
@Implements(TabActivity.class)
public class TabActivityShadow extends ShadowActivityGroup {
	@RealObject
	private TabActivity activity;

	@Implementation
	protected TabHost getTabHost() {
		return (TabHost) activity.findViewById(android.R.id.tabhost);
	}

	@Implementation
	protected TabWidget getTabWidget() {
		return getTabHost().getTabWidget();
	}
}
