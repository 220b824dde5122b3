/*
 * Base class for the shop import tests. It reaches a shop's import screen from the first tab and
 * then acts as the phone for each page the app loads. Each page() call sets the shop's cookies,
 * reports the last real page as finished, lets the app load its extraction script, and answers
 * that script by calling the named local_obj method with the given html. page() reads screen, web
 * and cookies, which are set by open or by the test, so open must come first, or the test must set
 * web itself.
 */
package com.cytalia.express.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.activity.SearchExpressActivity;

import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Drives a shop screen from tab 0 and does the phone's part: cookies, the page the app loaded, its script. */
public abstract class ShopTest extends AppTest {
	/**
	 * The config preferences that the tests read to check shops, history and remarks after an
	 * import.
	 */
	protected SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("config", 0);
	protected Activity screen;
	protected WebView web;
	/** The shop's cookies in the phone's WebView. */
	protected String[] cookies = {};
	/**
	 * The last loaded address that was not a javascript: one. Cookies and onPageFinished use it
	 * even after the app has loaded a script.
	 */
	private String url;

	/** Logs in and opens tab 0 (SearchExpressActivity). */
	protected SearchExpressActivity tab() throws Exception {
		login();
		return Robolectric.buildActivity(SearchExpressActivity.class, new Intent()).setup().get();
	}

	/** Tab 0 → import → the shop's button → the shop's screen. */
	protected void open(String shop) throws Exception {
		SearchExpressActivity tab = tab();
		tab.findViewById(R.id.iv_more).performClick();
		// The import list and the shop screen are started from the intents each screen launched,
		// not built directly.
		Activity list = start(shadowOf(tab).getNextStartedActivity());
		click(list, shop);
		screen = start(shadowOf(list).getNextStartedActivity());
		web = (WebView) screen.findViewById(R.id.wv_loadtaobao);
	}

	/** The user is on the page the app loaded last (or still on it): it finishes, and the script the app then loads hands html to local_obj. */
	protected void page(String html) throws Exception {
		// A javascript: load is the app's script and not a page, so the earlier page address is
		// kept.
		if (!shadowOf(web).getLastLoadedUrl().startsWith("javascript:")) {
			url = shadowOf(web).getLastLoadedUrl();
		}
		for (String c : cookies) {
			CookieManager.getInstance().setCookie(url, c);
		}
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		// Three seconds of looper time let any loads the app delays after page finish run before
		// the script address is read.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// For example, a last load of javascript:window.local_obj.f( gives group 1 f, and f is
		// then called by reflection with html as its only String argument. If the last load is no
		// such script, html is ignored.
		Matcher m = Pattern.compile("^javascript:window\\.local_obj\\.(\\w+)\\(").matcher(shadowOf(web).getLastLoadedUrl());
		if (m.find()) {
			Object js = shadowOf(web).getJavascriptInterface("local_obj");
			js.getClass().getMethod(m.group(1), String.class).invoke(js, html);
		}
		// Runs whatever the interface method posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
