/*
 * Walks the send tab from its lists to a finished order. The courier, outlet and company lists
 * must be nearest first and limited to the current position's range, and sending through a courier
 * needs login before the sender, receiver and parcel steps open. Each step validates its input
 * through toasts and passes its started intent on, ending in a record listed as pending. Further
 * cases check that overlapping loads list each courier once and that an address naming an unknown
 * place lists no couriers.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.NearbyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SendParcelTest extends SendScreens {
	@Test
	public void sendsAParcelThroughTheNearestCourier() throws Exception {
		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) > 0);
		// With no address chosen, the field shows the current location's street address.
		assertEquals("中关村大街27号", text(tab, R.id.tv_tab_sendexp_expaddr));
		// nearest first; 钱七 works in Shanghai, out of range
		assertEquals("张三 李四 王五 赵六", names((ListView) tab.findViewById(R.id.lv), R.id.tv_expcourieritem_name));

		tab.findViewById(R.id.iv_tab_sendexp_collection).performClick();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		assertEquals("顺丰中关村营业点 圆通五道口网点 中通西直门网点 EMS望京营业厅", names((ListView) tab.findViewById(R.id.lv), R.id.tv_findexpresshistory_item_firmname));
		tab.findViewById(R.id.iv_tab_sendexp_company).performClick();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 8);
		View zhang = row((ListView) tab.findViewById(R.id.lv), 1);
		// Row 1 of the eight-row company list is 张三, 130 m away, with the send icon showing.
		assertEquals("张三 距离130m", text(zhang, R.id.tv_sendsexpress_item_name) + " " + text(zhang, R.id.tv_sendsexpress_item_distance));
		assertEquals(View.VISIBLE, zhang.findViewById(R.id.iv_sendsexpress_item_send).getVisibility());
		// a company the app has no icon for still shows its courier
		((NearbyInfo) ((ListView) tab.findViewById(R.id.lv)).getAdapter().getItem(1)).setBrand("xyz");
		View unknown = row((ListView) tab.findViewById(R.id.lv), 1);
		assertEquals("张三 距离130m", text(unknown, R.id.tv_sendsexpress_item_name) + " " + text(unknown, R.id.tv_sendsexpress_item_distance));

		tab.findViewById(R.id.iv_tab_sendexp_courier).performClick();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		View send = row((ListView) tab.findViewById(R.id.lv), 0).findViewById(R.id.iv_expcourieritem_directsend);
		send.performClick();
		// Without login the send icon only opens the login screen; after login the same icon opens
		// the form.
		next(tab, LoginActivity.class);
		login();
		send.performClick();
		SendExpActivity sender = next(tab, SendExpActivity.class);
		// Row 0 is 张三, so the form receives courier id 1001 and is prefilled with the logged-in
		// sender.
		assertEquals(1001L, sender.getIntent().getLongExtra("courierId", -1));
		assertEquals("小明 13800000001 北京市 海淀区", text(sender, R.id.sendname) + " " + text(sender, R.id.sendMoblie) + " "
				+ text(sender, R.id.sendDistrict));
		set(sender, R.id.sendMoblie, "1380000000");
		click(sender, "下一步");
		assertEquals("电话号码格式不正确", toast());
		set(sender, R.id.sendMoblie, "13800000001");
		click(sender, "下一步");
		// The sender is saved to the "sendshistory_address" preference as JSON including the name.
		waitFor(() -> tab.getSharedPreferences("config", 0).getString("sendshistory_address", "").contains("\"name\":\"小明\""));

		SendExpReceiveActivity receiver = start(SendExpReceiveActivity.class, shadowOf(sender).getNextStartedActivityForResult().intent);
		set(receiver, R.id.receivename, "小红");
		set(receiver, R.id.receiveMoblie, "13900000002");
		set(receiver, R.id.receiveDetailAddr, "世纪大道100号");
		receiver.findViewById(R.id.receiveDistrict).performClick();
		shadowOf(receiver).receiveResult(shadowOf(receiver).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("district", "上海-上海市-浦东新区"));
		click(receiver, "下一步");

		SendExpPostActivity post = start(SendExpPostActivity.class, shadowOf(receiver).getNextStartedActivityForResult().intent);
		set(post, R.id.postname, "书");
		set(post, R.id.postweight, "12.25");
		click(post, "提交");
		assertEquals("物品重量只支持小数点后一位哦", toast());
		set(post, R.id.postweight, ".");
		click(post, "提交");
		assertEquals("物品重量只能是数字哦", toast());
		set(post, R.id.postweight, "100");
		click(post, "提交");
		assertEquals("物品重量不能超过100kg哦", toast());
		set(post, R.id.postweight, "2.5");
		post.findViewById(R.id.tv1).performClick();
		post.findViewById(R.id.tv1).performClick();
		// After two taps on tv1, the remark holds its text once followed by ";".
		assertEquals(((TextView) post.findViewById(R.id.tv1)).getText() + ";", text(post, R.id.postremark));
		click(post, "提交");
		waitFor(post::isFinishing);
		// The parcel step finishes with result code 1 and opens the send records, where the order
		// shows as pending.
		assertEquals(1, shadowOf(post).getResultCode());
		SendrecordActivity records = next(post, SendrecordActivity.class);
		waitFor(() -> count((ListView) records.findViewById(R.id.lv_sendrecord)) == 1);
		View order = row((ListView) records.findViewById(R.id.lv_sendrecord), 0);
		assertEquals("顺丰 小红 待受理", text(order, R.id.tv_brand) + " " + text(order, R.id.tv_getexpress_item_getName) + " "
				+ text(order, R.id.tv_sendrecorditem_waitgetexp));
	}

	@Test
	public void overlappingLoadsListEachCourierOnce() throws Exception {
		ActivityController<SendExpFragmentActivity> tab = tab(SendExpFragmentActivity.class, "发快递");
		ListView lv = (ListView) tab.get().findViewById(R.id.lv);
		waitFor(() -> count(lv) == 4);
		// each resume of the courier list loads it again; the stand-in answers once both are sent
		synchronized (backend) {
			tab.pause().resume().pause().resume();
		}
		// The check waits until no dialog shows; the list must then hold the four names once each.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing) && count(lv) > 0);
		assertEquals("张三 李四 王五 赵六", names(lv, R.id.tv_expcourieritem_name));
	}

	@Test
	public void listsTheCouriersOfTheMostSpecificPlaceTheAddressNames() throws Exception {
		// The property gives latitude, longitude, city, district, street and number of the
		// position; it is cleared in finally so later tests see the default position.
		System.setProperty("stub.location", "31.2400,121.5120,上海市,浦东新区,世纪大道,88号");
		try {
			SendExpFragmentActivity tab = sendTab();
			waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) > 0);
			assertEquals("钱七", names((ListView) tab.findViewById(R.id.lv), R.id.tv_expcourieritem_name));
			tab.findViewById(R.id.tv_tab_sendexp_expaddr).performClick();
			// an address that names no place the backend knows: no couriers, not another city's
			shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().putExtra("address", "深圳市南山区科技园"));
			waitFor(() -> ((ListView) tab.findViewById(R.id.lv)).getAdapter() != null && count((ListView) tab.findViewById(R.id.lv)) == 0);
		} finally {
			System.clearProperty("stub.location");
		}
	}
}
