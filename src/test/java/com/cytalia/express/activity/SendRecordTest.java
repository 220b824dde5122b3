/*
 * Follows sent orders through the records list and the details screen. The records helper opens
 * the list from the More tab, details opens a row's details and keeps the started intent in
 * detailsIntent, and back finishes details and reports RESULT_CANCELED with that intent so the
 * list reloads. Orders move from pending to awaiting pickup when urged, to sent when completed by
 * scanning a waybill, or to cancelled. The tests also cover urging from the list, sending through
 * an outlet that uses the app, and the limit of two cancellations a day.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cytalia.express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SendRecordTest extends SendScreens {
	/**
	 * Summarises a row as receiver, status text and "urge" when the urge icon shows, else "-".
	 */
	private static String state(ListView lv, int i) {
		View r = row(lv, i);
		return text(r, R.id.tv_getexpress_item_getName) + " " + text(r, R.id.tv_sendrecorditem_waitgetexp) + " "
				+ (r.findViewById(R.id.iv_sendrecorditem_urge).getVisibility() == View.VISIBLE ? "urge" : "-");
	}

	/**
	 * Set by details and read by back, so back must follow the details call it belongs to.
	 */
	private Intent detailsIntent;

	private SendrecordActivity records() {
		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		more.sendrecord(null);
		return next(more, SendrecordActivity.class);
	}

	/** Opens the details of row i, after the list has loaded; back to the list when done. */
	private SendexpressDetailsActivity details(SendrecordActivity records, int i) throws Exception {
		ListView lv = (ListView) records.findViewById(R.id.lv_sendrecord);
		lv.performItemClick(row(lv, i), i, 0);
		row(lv, i).findViewById(R.id.v_details).performClick();
		detailsIntent = shadowOf(records).getNextStartedActivityForResult().intent;
		SendexpressDetailsActivity d = start(SendexpressDetailsActivity.class, detailsIntent);
		waitFor(() -> text(d, R.id.tv_sendexpress_orderstatus).startsWith("订单状态"));
		return d;
	}

	private void back(SendrecordActivity records, Activity details) {
		// The list reloads only after it is handed the result for the intent that started details.
		details.finish();
		shadowOf(records).receiveResult(detailsIntent, Activity.RESULT_CANCELED, null);
	}

	@Test
	public void urgesAndCompletesAnOrderFromTheList() throws Exception {
		login();
		order("小红");
		order("小刚");
		SendrecordActivity records = records();
		ListView lv = (ListView) records.findViewById(R.id.lv_sendrecord);
		waitFor(() -> count(lv) == 2);
		assertEquals("小刚 待受理 -", state(lv, 0));
		String redId = text(row(lv, 1), R.id.tv_orderNo);
		// 小红's details: hurrying it, the courier takes it up
		SendexpressDetailsActivity details = details(records, 1);
		details.findViewById(R.id.b_urge).performClick();
		waitFor(() -> records.getString(R.string.order_press_msg).equals(toast()));
		back(records, details);
		waitFor(() -> state(lv, 1).equals("小红 等待取件 urge"));

		row(lv, 1).findViewById(R.id.iv_sendrecorditem_urge).performClick();
		waitFor(() -> "我们已经催过快递哥了，请耐心等候哟".equals(toast()));
		// Clears toasts so the wait after the next tap sees only a fresh one.
		ShadowToast.reset();
		// The last urge time is stored under the order number; backdating it by 16 minutes lets
		// the next urge through, while the tap just before was refused.
		records.getSharedPreferences("config", 0).edit().putLong(redId, System.currentTimeMillis() - 16 * 60 * 1000).commit();
		row(lv, 1).findViewById(R.id.iv_sendrecorditem_urge).performClick();
		waitFor(() -> records.getString(R.string.order_press_msg).equals(toast()));

		row(lv, 1).findViewById(R.id.v_complete).performClick();
		// Completing asks for a waybill scan, here supplying 592000000001.
		scan(records, "592000000001");
		// the screens started earlier stay listed, so wait for the one the completion starts
		waitFor(() -> new ComponentName(records, CommentActivity.class).equals(shadowOf(records).peekNextStartedActivity().getComponent()));
		Intent comment = shadowOf(records).getNextStartedActivityForResult().intent;
		assertEquals(CommentActivity.class.getName(), comment.getComponent().getClassName());
		// The comment screen gets the waybill, the courier id and the sender's mobile.
		assertEquals("592000000001 1001 13800000001", comment.getStringExtra("expressNo") + " "
				+ comment.getStringExtra("courier_id") + " " + comment.getStringExtra("send_moblie"));
		shadowOf(records).receiveResult(comment, Activity.RESULT_CANCELED, null);
		waitFor(() -> state(lv, 1).startsWith("小红 已发出"));
	}

	@Test
	public void sendsThroughAnOutletThatUsesTheApp() throws Exception {
		login();
		SendExpFragmentActivity tab = sendTab();
		tab.findViewById(R.id.iv_tab_sendexp_collection).performClick();
		waitFor(() -> byText(tab.getWindow().getDecorView(), "EMS望京营业厅") != null);
		ListView sites = (ListView) tab.findViewById(R.id.lv);
		// 圆通五道口网点 uses the app, 顺丰中关村营业点 does not
		assertEquals(View.GONE, sites.getChildAt(0).findViewById(R.id.iv_findexpresshistory_item_send).getVisibility());
		View send = sites.getChildAt(1).findViewById(R.id.iv_findexpresshistory_item_send);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		assertEquals(2002L, next(tab, SendExpActivity.class).getIntent().getLongExtra("courierId", -1));
		// order returns an empty string on success and the refusal text otherwise, as at the end
		// of the next test.
		assertEquals("", order(2002L, "小红"));
		ListView lv = (ListView) records().findViewById(R.id.lv_sendrecord);
		waitFor(() -> count(lv) == 1);
		assertEquals("圆通 小红 待受理 -", text(row(lv, 0), R.id.tv_brand) + " " + state(lv, 0));
	}

	@Test
	public void detailsUrgeCancelAndCompleteAPickup() throws Exception {
		login();
		order("小红");
		order("小刚");
		order("小丽");
		SendrecordActivity records = records();
		ListView lv = (ListView) records.findViewById(R.id.lv_sendrecord);
		waitFor(() -> count(lv) == 3);
		SendexpressDetailsActivity details = details(records, 0);
		assertEquals("订单状态：待受理 小丽 张三 1.0KG", text(details, R.id.tv_sendexpress_orderstatus) + " "
				+ text(details, R.id.tv_receiveUsername) + " " + text(details, R.id.tv_courierName) + " " + text(details, R.id.tv_weight));
		// Completion is hidden while the order is pending and shows once it awaits pickup.
		assertEquals(View.GONE, details.findViewById(R.id.b_complete).getVisibility());
		details.findViewById(R.id.b_urge).performClick();
		waitFor(() -> records.getString(R.string.order_press_msg).equals(toast()));
		back(records, details);
		waitFor(() -> state(lv, 0).equals("小丽 等待取件 urge"));

		SendexpressDetailsActivity accepted = details(records, 0);
		assertEquals("订单状态：待取件", text(accepted, R.id.tv_sendexpress_orderstatus));
		assertEquals(View.VISIBLE, accepted.findViewById(R.id.b_complete).getVisibility());
		accepted.findViewById(R.id.b_complete).performClick();
		scan(accepted, "592000000002");
		waitFor(accepted::isFinishing);
		Intent comment = shadowOf(accepted).getNextStartedActivity();
		assertEquals("592000000002 1001", comment.getStringExtra("expressNo") + " " + comment.getStringExtra("courier_id"));
		back(records, accepted);
		waitFor(() -> state(lv, 0).startsWith("小丽 已发出"));

		// Cancels rows 1 and 2, the two orders still pending after row 0 was sent.
		for (int i = 1; i <= 2; i++) {
			SendexpressDetailsActivity cancel = details(records, i);
			cancel.findViewById(R.id.b_cancel).performClick();
			waitFor(cancel::isFinishing);
			assertEquals("成功取消该订单了", toast());
			back(records, cancel);
		}
		waitFor(() -> state(lv, 2).equals("小红 已取消 -"));
		// the row view of a cancelled order, reused for the sent one
		ImageView sent = lv.getAdapter().getView(0, row(lv, 1), lv).findViewById(R.id.iv_sendrecorditem_finish);
		assertEquals(R.drawable.finish_icon, shadowOf(sent.getDrawable()).getCreatedFromResId());
		// After two cancellations today a new order is refused with this message.
		assertEquals("今天您已经取消两次订单了 不能继续发件", order("小美"));
	}
}
