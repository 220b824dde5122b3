/*
 * Tests the more tab's settings and links. The push switch stores close or open in preferences and
 * sends the matching flag to the backend under the device id, which the screen first saves as
 * channelId. The update check first reports up to date; with the stub.update property set, it
 * shows a dialog naming the newer version. The property is cleared in finally so no other test
 * sees it. The last test opens feedback, the two-page function guide, and about, whose links open
 * a web view or a browser intent.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.umeng.fb.ConversationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MoreTest extends AppTest {
	@Test
	public void pushSwitchTurnsPushOffAndOnAtTheBackend() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		SharedPreferences sp = more.getSharedPreferences("config", 0);
		// The device id is saved as channelId after the screen starts, so the wait makes sure it
		// is there before toggling.
		waitFor(() -> "860000000000001".equals(sp.getString("channelId", "")));
		View push = more.findViewById(R.id.iv_more_pushmessage);

		push.performClick();
		// Preferences change at once, while the backend sees the flag later, so backend.push is
		// polled.
		assertEquals("close", sp.getString("ispushmessage", ""));
		waitFor(() -> Boolean.FALSE.equals(backend.push("860000000000001")));
		push.performClick();
		assertEquals("open", sp.getString("ispushmessage", ""));
		waitFor(() -> Boolean.TRUE.equals(backend.push("860000000000001")));
	}

	@Test
	public void checksForUpdateAndMarksTheBackendsNewerVersion() throws Exception {
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		View marker = more.findViewById(R.id.iv_more_center_courier);
		// The marker appears once the screen learns of a newer backend version, before any update
		// check is clicked.
		waitFor(() -> marker.getVisibility() == View.VISIBLE);
		more.findViewById(R.id.ll_more_versions).performClick();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("当前已是最新版.", ShadowToast.getTextOfLatestToast());
		// Setting stub.update to 1.2 makes the next check find version 1.2.
		System.setProperty("stub.update", "1.2");
		try {
			more.findViewById(R.id.ll_more_versions).performClick();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertEquals("最新版本：1.2", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		} finally {
			System.clearProperty("stub.update");
		}
	}

	@Test
	public void opensFeedbackFunctionAndAbout() throws Exception {
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		more.findViewById(R.id.ll_more_feedback).performClick();
		// Only checks that the feedback screen was started.
		next(more, ConversationActivity.class);

		click(more, "功能介绍");
		FunctionActivity function = next(more, FunctionActivity.class);
		assertEquals(2, ((ViewPager) function.findViewById(R.id.vp_function)).getAdapter().getCount());

		more.findViewById(R.id.ll_more_about).performClick();
		AboutUsActivity about = next(more, AboutUsActivity.class);
		assertEquals("消费者端    版本: 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
		click(about, "新浪微博");
		LoadWebActivity sina = next(about, LoadWebActivity.class);
		assertEquals("新浪微博", ((TextView) sina.findViewById(R.id.title_name)).getText().toString());
		assertEquals("http://weibo.com", shadowOf((WebView) sina.findViewById(R.id.web_information)).getLastLoadedUrl());
		click(about, "官方网站");
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.parcel-service.example", site.getDataString());
	}
}
