/*
 * Shared helpers for the tracking tests: reading the next started intent, tapping and
 * long-pressing list rows, listing an adapter's string items, and asking the backend which numbers
 * user 10001 is subscribed to.
 */
package com.cytalia.express.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.cytalia.express.AppTest;
import com.cytalia.express.util.HttpHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/** The phone's part in the parcel jobs: starting screens from the intents the app gives, tapping rows. */
public abstract class JobTest extends AppTest {
	protected static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	protected static void tap(ListView lv, int position) {
		// Passes the position as the row id as well.
		lv.performItemClick(row(lv, position), position, position);
	}

	protected static void press(ListView lv, int position) {
		// Calls the long-click listener directly, so a list without one throws
		// NullPointerException.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, position), position, position);
	}

	protected static List<String> items(ListView lv) {
		List<String> items = new ArrayList<String>();
		// A list with no adapter gives an empty list, and every item is cast to String.
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			items.add((String) lv.getAdapter().getItem(i));
		}
		return items;
	}

	/** What the stand-in keeps followed for user 10001, asked the way the app asks. */
	protected static String subscriptions(Activity a) throws Exception {
		// Builds the same request shape the app uses, with action selectByRegister; the raw reply
		// is returned so callers can search it for a number.
		JSONObject para = new JSONObject().put("pname", a.getPackageName()).put("sname", "express.ExpressSearch")
				.put("action", "selectByRegister").put("user_id", "10001");
		return new HttpHelper(a).getHttp(para);
	}
}
