/*
 * Gives the Robolectric tests a shared fixture. Each test gets its own Backend on a free port, and
 * the JVM-wide http.proxyHost and http.proxyPort properties send the app's HTTP traffic to it. The
 * static helpers play the phone's part: a media provider, a camera that writes a Code 128 PNG, a
 * login as the seed user, and starting or finding activities and views the way a user would reach
 * them. waitFor joins worker threads to the main looper, because answers posted to main-looper
 * Handlers only arrive while it idles the looper.
 */
package com.cytalia.express;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.cytalia.express.action.PersonAction;
import com.cytalia.express.activity.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.Backend;

/** Starts the backend's stand-in on a free loopback port; the app reaches it through the JVM's proxy setting. Also the phone's part the tests share. */
public abstract class AppTest {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		// Port 0 asks for any free port. The real port is read back through port() when the proxy
		// is set.
		backend = Backend.start(0);
		// These properties are process-wide, so every later request in the test run goes through
		// this Backend until the next test replaces the port.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(backend.port()));
	}

	@After
	public void stopBackend() {
		// Runs after every test, including a failed one, so the next test's start(0) gets its own
		// server.
		backend.stop();
	}

	/** Runs the main looper until the condition holds, as the phone would while worker threads answer. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is ten seconds. The condition is checked before the deadline, so it always
		// gets at least one try, and a condition that holds on the third pass returns after about
		// 40 ms of sleep.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first delivers whatever worker threads posted to the main Handler since the
			// last pass, so the condition sees their effect.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The pause lets background threads progress between passes. At 20 ms a pass, a
			// condition that never holds is polled about 500 times before the AssertionError.
			Thread.sleep(20);
		}
	}

	/** The phone's media store, which turns the camera's file:// output into a stream. */
	public static class Media extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}

		/**
		 * The other ContentProvider operations do nothing and return null or 0, which is all the
		 * abstract contract needs.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	protected static void mediaStore() {
		// Registers Media under the authority "media". Call this before the app makes its first
		// call to that authority.
		Robolectric.setupContentProvider(Media.class, "media");
	}

	/** The camera's part: a photo of the number's barcode. */
	protected static void photograph(String number, File to) throws Exception {
		// Asks for a 400×120 module matrix; the image below takes the matrix's real width and
		// height.
		BitMatrix m = new Code128Writer().encode(number, BarcodeFormat.CODE_128, 400, 120);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				// Set modules become black and unset ones white, giving a two-tone image that a
				// barcode reader can decode.
				img.setRGB(x, y, m.get(x, y) ? 0 : 0xffffff);
			}
		}
		ImageIO.write(img, "png", to);
	}

	/** Logs the seed user in, for the jobs that need one. */
	protected static void login() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// PersonAction posts its answer to a main-looper Handler, so the login only completes
		// while waitFor idles that looper.
		new PersonAction(app, new Handler(Looper.getMainLooper())).login("13800000001", "123456");
		// The login counts as done once user_id in the "config" preferences is non-empty. If it
		// stays empty, the test ends in the ten-second timeout.
		waitFor(() -> !app.getSharedPreferences("config", 0).getString("user_id", "").isEmpty());
	}

	/** MainActivity's tab, started from its spec. */
	protected static <T extends Activity> ActivityController<T> tab(Class<T> type, String tag) {
		// A whole MainActivity is built only to reach its TabHost; TabActivityShadow makes
		// getTabHost return the content view's tab host. The spec's content intent then starts the
		// tab's activity on its own, outside the host.
		TabHost tabs = Robolectric.buildActivity(MainActivity.class).setup().get().getTabHost();
		return Robolectric.buildActivity(type, shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent()).setup();
	}

	protected static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T start(Intent intent) throws Exception {
		// The class comes from the intent's component and must be an Activity subclass. The
		// unchecked cast relies on the caller asking for the matching T.
		return (T) start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
	}

	/** Starts the activity that from started last, as the phone does. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails when nothing was started ("started null") or when another class was started, and
		// prints the intent.
		if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
			throw new AssertionError("started " + intent);
		}
		return start(type, intent);
	}

	protected static View row(ListView lv, int position) {
		// Builds a new row view with no convertView, so it works whether or not the ListView has
		// been laid out.
		return lv.getAdapter().getView(position, null, lv);
	}

	/** The view showing the given text (buttons wired by android:onClick have no id). */
	protected static View byText(View v, String text) {
		// Depth-first and pre-order: a view is tested before its children, children in index
		// order, and the whole text must match exactly.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the view showing text, or the nearest ancestor that takes clicks. */
	protected static void click(Activity a, String text) {
		View v = byText(a.getWindow().getDecorView(), text);
		// The text must be on screen. The walk goes up from the matching view until some ancestor
		// accepts clicks, for rows whose label sits inside a clickable layout.
		while (!v.isClickable()) {
			v = (View) v.getParent();
		}
		v.performClick();
	}

	/**
	 * The id must name a TextView or a subclass such as EditText; setText goes through the view's
	 * own listeners, as typing would.
	 */
	protected static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Taking a View lets tests read list rows built by row() as well as whole activities.
	 */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
