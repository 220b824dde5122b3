package com.cytalia.express.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.AppTest;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.util.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The phone's part in the parcel jobs: starting screens from the intents the app gives, tapping rows. */
public abstract class JobTest extends AppTest {
	/** Tab 0 as MainActivity's tab spec starts it. */
	protected static ActivityController<SearchExpressActivity> tab0() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag("我的快递")).getContentAsIntent();
		return Robolectric.buildActivity(SearchExpressActivity.class, intent).setup();
	}

	protected static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static View row(ListView lv, int position) {
		return lv.getAdapter().getView(position, null, lv);
	}

	protected static void tap(ListView lv, int position) {
		lv.performItemClick(row(lv, position), position, position);
	}

	protected static void press(ListView lv, int position) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
	}

	protected static List<String> items(ListView lv) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			items.add((String) lv.getAdapter().getItem(i));
		}
		return items;
	}

	/** The view showing the given text (buttons wired by android:onClick have no id). */
	protected static View byText(View v, String text) {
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

	protected static void click(Activity a, String text) {
		byText(a.getWindow().getDecorView(), text).performClick();
	}

	/** What the stand-in keeps followed for user 10001, asked the way the app asks. */
	protected static String subscriptions(Activity a) throws Exception {
		JSONObject para = new JSONObject().put("pname", a.getPackageName()).put("sname", "express.ExpressSearch")
				.put("action", "selectByRegister").put("user_id", "10001");
		return new HttpHelper(a).getHttp(para);
	}

	protected static void login(Activity a) throws Exception {
		new PersonAction(a, new Handler(Looper.getMainLooper())).login("13800000001", "123456");
		waitFor(() -> !a.getSharedPreferences("config", 0).getString("user_id", "").isEmpty());
	}
}
