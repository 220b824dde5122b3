/*
 * Shared steps for the send-flow tests: placing an order through the item screen, passing a
 * barcode result back through the capture screen, and opening a courier's detail screen from a row
 * of the send tab. The order helpers fill in every sender and receiver extra themselves, so a test
 * only chooses the courier and the receiver name. Each helper takes the intent its caller has just
 * started, so the helpers must be called in the same order the app opens its screens.
 */
package com.cytalia.express.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;

import java.io.File;

import org.robolectric.shadows.ShadowToast;

/** Steps the send and courier screens share: order, scan, open a courier's profile. */
abstract class SendScreens extends AppTest {
	/** One order to courier 张三 through the item screen, as the receiver screen hands it on; returns the toast or "". */
	String order(String receiver) throws Exception {
		// Always uses courier id 1001.
		return order(1001L, receiver);
	}

	/** One order to the courier or outlet courierId. */
	String order(long courierId, String receiver) throws Exception {
		Intent intent = new Intent().putExtra("courierId", courierId).putExtra("userid", "10001").putExtra("sendname", "小明")
				.putExtra("sendMoblie", "13800000001").putExtra("sendDistrict", "北京市-海淀区").putExtra("sendDetailAddr", "中关村大街27号")
				.putExtra("receivename", receiver).putExtra("receiveMoblie", "13900000002")
				.putExtra("receiveDistrict", "上海市-浦东新区").putExtra("receiveDetailAddr", "世纪大道100号");
		SendExpPostActivity post = start(SendExpPostActivity.class, intent);
		set(post, R.id.postname, "书");
		// Clears earlier toasts, so any toast read after the click comes from this submit and not
		// from an earlier step.
		ShadowToast.reset();
		click(post, "提交");
		// The wait ends on either outcome. If the screen finishes, the order went through and the
		// result is an empty string; otherwise the latest toast is the failure message.
		waitFor(() -> post.isFinishing() || toast() != null);
		return post.isFinishing() ? "" : toast();
	}

	/** Takes the scan screen its caller started through the camera's picture of a barcode, and hands its result back. */
	static void scan(Activity from, String code) throws Exception {
		mediaStore();
		// The scan screen's intent is taken from the last activity the caller started for a
		// result, so scan must run right after the step that opens the scanner.
		Intent scanIntent = shadowOf(from).getNextStartedActivityForResult().intent;
		CaptureActivity capture = start(CaptureActivity.class, scanIntent);
		Intent camera = shadowOf(capture).getNextStartedActivityForResult().intent;
		photograph(code, new File(Environment.getExternalStorageDirectory(), "wode/capture.jpg"));
		// Returning RESULT_OK for the camera intent lets the capture screen read the picture
		// written just above. Its result code and intent then go back to the caller unchanged.
		shadowOf(capture).receiveResult(camera, Activity.RESULT_OK, new Intent());
		shadowOf(from).receiveResult(scanIntent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** The send tab as MainActivity specs it. */
	static SendExpFragmentActivity sendTab() {
		return tab(SendExpFragmentActivity.class, "发快递").get();
	}

	/** Courier row i of the send tab: its panel's details, with the comments loaded. */
	CourierDetailActivity profile(SendExpFragmentActivity tab, int i) throws Exception {
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		// The row is clicked first, then its details panel; the row is looked up again after the
		// click.
		lv.performItemClick(row(lv, i), i, 0);
		row(lv, i).findViewById(R.id.ll_expcourieritem_details).performClick();
		CourierDetailActivity p = next(tab, CourierDetailActivity.class);
		// The profile is returned only once the comment list has an adapter.
		waitFor(() -> ((ListView) p.findViewById(R.id.lv_mycourier_usercomment)).getAdapter() != null);
		return p;
	}

	/** The texts of view id in each row, joined by spaces. */
	static String names(ListView lv, int id) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < count(lv); i++) {
			b.append(text(row(lv, i), id)).append(' ');
		}
		// trim drops the last separator, and a list with no rows gives an empty string.
		return b.toString().trim();
	}

	static int count(ListView lv) {
		// A list with no adapter counts as having no rows, so names gives an empty string instead
		// of throwing.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
