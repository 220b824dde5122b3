/*
 * Runs the app from its launcher intent to MainActivity against a Backend on a free port, printing
 * each screen's visible text. It then prints every tab tag, the current tag and the current tab's
 * screen. Each step opens the intent that the last activity started, and open idles the main
 * looper for 1.5 s so delayed work posted during setup runs first. main runs the class through
 * JUnitCore and exits with 0 or 1 by the result.
 */
package com.cytalia.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.cytalia.express.activity.MainActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stub.server.Backend;

/** Starts the app from its launcher intent under Robolectric, with the backend's stand-in, and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start {
	public static void main(String[] args) {
		// Every failure's stack trace is printed before the exit code is chosen.
		Result r = new JUnitCore().run(Start.class);
		r.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	private static Activity open(Intent intent) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		// 1500 ms of looper time lets messages posted with a delay during setup fire, so any
		// activity they start is recorded before the caller looks.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		return a;
	}

	private static void print(View v, String indent) {
		// An invisible view hides its whole subtree. Buttons print in brackets, and the indent
		// never grows, so the output is a flat list.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + (v instanceof Button ? "[" + ((TextView) v).getText() + "]" : ((TextView) v).getText()));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	@Test
	public void run() throws Exception {
		Backend backend = Backend.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0).get(0);
		Activity a = open(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
		// Stops only once a MainActivity is reached; each screen in between is printed with its
		// simple class name.
		while (!(a instanceof MainActivity)) {
			System.out.println("== " + a.getClass().getSimpleName());
			print(a.getWindow().getDecorView(), "  ");
			Intent next = shadowOf(a).getNextStartedActivity();
			if (next == null) {
				// the guide waits for its button on the last page
				View last = ((ViewGroup) a.findViewById(R.id.vp_guide)).getChildAt(1);
				((ViewGroup) last).getChildAt(1).performClick();
				// The click on the second page's second child is expected to start the next
				// activity, so the started intent is read again.
				next = shadowOf(a).getNextStartedActivity();
			}
			a = open(next);
		}
		TabHost tabs = ((MainActivity) a).getTabHost();
		// The shadow keeps every spec in its private tabSpecs field, read by reflection because
		// only the current spec has a getter.
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(shadowOf(tabs), "tabSpecs");
		System.out.println("== MainActivity, tabs: " + specs.stream().map(TabHost.TabSpec::getTag).collect(Collectors.joining(" | "))
				+ "; current: " + tabs.getCurrentTabTag());
		// The current tab's content intent is opened as a standalone activity, as AppTest.tab
		// does.
		Activity tab = open(shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent());
		System.out.println("== " + tab.getClass().getSimpleName());
		print(tab.getWindow().getDecorView(), "  ");
		// Reached only on success. The proxy properties stay set for the rest of the process.
		backend.stop();
	}
}
