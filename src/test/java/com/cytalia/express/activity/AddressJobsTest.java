/*
 * Drives the address screens end to end against a Backend on a free port. A run starts
 * SplashActivity so the region database is copied, then opens each screen from the intent the
 * previous one started and hands results back by hand with receiveResult. pick, fill and saved
 * chain these steps so one call covers a whole region choice or form save. The tests check both
 * the screens and the "sendshistory_address" cache in the "config" preferences, and clearing that
 * cache makes the lists load from the Backend again.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cytalia.express.AppTest;
import com.cytalia.express.R;
import com.cytalia.express.action.PersonContacts;
import com.cytalia.express.entity.Contacts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The address book, the contact picker, the region picker, the pickup address and the county search. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest extends AppTest {
	/**
	 * Set by start() and read by cache(). Tests write to it to clear the address cache.
	 */
	private SharedPreferences sp;

	/** The launcher copies the shipped region database as on a phone; then the user logs in if asked. */
	private void start(boolean login) throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		sp = splash.getSharedPreferences("config", 0);
		// Idles 1.5 s of main-looper time so the splash's delayed work runs.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		File db = splash.getDatabasePath("a_local.db");
		long size = new File("src/main/assets/a_local.png").length();
		// The copy is done once the database file has as many bytes as the shipped asset. The
		// asset path is relative, so tests must run from the module directory, and a slower copy
		// fails after ten seconds.
		waitFor(() -> db.length() == size);
		if (login) {
			login();
		}
	}

	private static <T extends Activity> T opened(Activity from) throws Exception {
		// from must have just called startActivityForResult. Reading the intent consumes it, so
		// the next call sees the one after.
		return start(shadowOf(from).getNextStartedActivityForResult().intent);
	}

	private static void back(Activity to, Activity from) {
		// Robolectric finds the request code by the intent from was started with, so from must
		// have been opened from to for a result. from's result code and data then reach to's
		// onActivityResult.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	private static View cell(ListView lv, String text) {
		// Builds every row with row() and returns the first view whose whole text matches;
		// otherwise the test fails, naming the cell.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = byText(row(lv, i), text);
			if (v != null) {
				return v;
			}
		}
		throw new AssertionError("no cell " + text);
	}

	/** Taps one cell on each screen of the region picker the caller has just opened; hands the result back. */
	private static String pick(Activity caller, String... cells) throws Exception {
		// chain is kept newest first, so chain.get(0) is the last screen opened and the last
		// element is the first.
		List<Activity> chain = new ArrayList<Activity>();
		Activity at = caller;
		// Each tap starts the next picker screen for a result, so opened() finds it on the
		// following pass. pick(receive, "四川", "成都市", "武侯区") opens three screens.
		for (String cell : cells) {
			at = opened(at);
			chain.add(0, at);
			cell((ListView) at.findViewById(R.id.lv_list), cell).performClick();
		}
		for (int i = 0; i < chain.size(); i++) {
			// Results go back from the innermost screen outwards: with three screens, the district
			// screen's result reaches the city screen, the city screen's reaches the province
			// screen, and the province screen's reaches the caller. Each screen therefore holds
			// its child's result before its own is delivered.
			back(i + 1 < chain.size() ? chain.get(i + 1) : caller, chain.get(i));
		}
		// The first-opened screen's result is what the caller received. Its "district" extra is
		// dash-joined, for example "四川省-成都市-武侯区".
		return shadowOf(chain.get(chain.size() - 1)).getResultIntent().getStringExtra("district");
	}

	private String cache() {
		return sp.getString("sendshistory_address", "");
	}

	@Test
	public void regionPickerGoesThroughProvinceCityAndDistrict() throws Exception {
		start(false);
		// Started directly with the courierId and sendname extras that the sender step passes on.
		SendExpReceiveActivity receive = start(new Intent().setClassName("com.cytalia.express",
				SendExpReceiveActivity.class.getName()).putExtra("courierId", 1001L).putExtra("sendname", "小明"));
		set(receive, R.id.receivename, "李雷");
		set(receive, R.id.receiveMoblie, "13912345678");
		set(receive, R.id.receiveDetailAddr, "文三路90号");
		click(receive, "下一步");
		// Going on before a region is chosen is refused with a toast.
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());

		receive.findViewById(R.id.receiveDistrict).performClick();
		assertEquals("四川省-成都市-武侯区", pick(receive, "四川", "成都市", "武侯区"));
		assertEquals("四川省 成都市 武侯区", text(receive, R.id.receiveDistrict));
		receive.findViewById(R.id.receiveDistrict).performClick();
		// For this choice the second screen lists districts directly, yet the result still has
		// three dash-joined parts, while the screen shows only two words.
		assertEquals("重庆-重庆市-巫山县", pick(receive, "重庆", "巫山县"));
		assertEquals("重庆市 巫山县", text(receive, R.id.receiveDistrict));
		receive.findViewById(R.id.receiveDistrict).performClick();
		// The first screen also accepts a city cell, and the province is filled into the result.
		assertEquals("江苏省-苏州市-姑苏区", pick(receive, "苏州市", "姑苏区"));

		click(receive, "下一步");
		Intent post = shadowOf(receive).getNextStartedActivityForResult().intent;
		assertEquals(SendExpPostActivity.class.getName(), post.getComponent().getClassName());
		// The district goes to SendExpPostActivity dash-joined, while the form shows it with
		// spaces.
		assertEquals("江苏省-苏州市-姑苏区", post.getStringExtra("receiveDistrict"));
	}

	private static AppendAddressActivity fill(Activity from, String name, String mobile, String detail, String... cells)
			throws Exception {
		// The region is picked before the text fields are typed. The form is returned even when
		// the save is refused, so callers can check the toast and retry.
		AppendAddressActivity form = opened(from);
		if (cells.length > 0) {
			form.findViewById(R.id.e_sendDistrict).performClick();
			pick(form, cells);
		}
		set(form, R.id.e_sendname, name);
		set(form, R.id.e_sendmobile, mobile);
		set(form, R.id.e_sendDetailAddr, detail);
		form.findViewById(R.id.b_save).performClick();
		return form;
	}

	private static void saved(AddressActivity book, AppendAddressActivity form) throws Exception {
		// The form only finishes once its save is answered, and only then is its result handed to
		// the book.
		waitFor(form::isFinishing);
		back(book, form);
	}

	@Test
	public void addressBookAddsEditsAndDeletesContacts() throws Exception {
		start(true);
		// The "more" tab is reached through MainActivity's tab spec.
		Activity more = tab(MoreActivity.class, "还有更多").get();
		click(more, "常用地址");
		AddressActivity book = start(shadowOf(more).getNextStartedActivity());
		ListView lv = (ListView) book.findViewById(R.id.lv_address);

		book.findViewById(R.id.b_add).performClick();
		// The ten-digit mobile is refused with a toast. The form stays open with its region kept,
		// so only the mobile is corrected before saving again.
		AppendAddressActivity form = fill(book, "李雷", "1391234567", "体育西路1号", "广东", "广州市", "天河区");
		assertEquals("手机号是十一位哦", ShadowToast.getTextOfLatestToast());
		assertEquals("广东省 广州市 天河区", text(form, R.id.e_sendDistrict));
		set(form, R.id.e_sendmobile, "13912345678");
		form.findViewById(R.id.b_save).performClick();
		saved(book, form);
		assertEquals("添加地址成功", ShadowToast.getTextOfLatestToast());
		book.findViewById(R.id.b_add).performClick();
		saved(book, fill(book, "韩梅梅", "13812345678", "中关村大街27号", "北京", "海淀区"));
		assertEquals(2, lv.getAdapter().getCount());
		// Rows show the dash-joined district, a space and the detail. The two-cell Beijing pick
		// still yields three parts.
		assertEquals("北京-北京市-海淀区 中关村大街27号", text(row(lv, 1), R.id.tv_address));

		// A long press opens a dialog with edit and delete buttons; edit opens the form for a
		// result, filled with the row's region.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_edit_address).performClick();
		form = opened(book);
		assertEquals("广东省 广州市 天河区", text(form, R.id.e_sendDistrict));
		set(form, R.id.e_sendDetailAddr, "体育西路2号");
		form.findViewById(R.id.b_save).performClick();
		saved(book, form);
		assertEquals("李雷", text(row(lv, 0), R.id.tv_name));
		assertEquals("广东省-广州市-天河区 体育西路2号", text(row(lv, 0), R.id.tv_address));
		// The cache is updated in place: the new detail replaces the old one rather than adding a
		// second entry.
		assertTrue(cache().contains("体育西路2号") && !cache().contains("体育西路1号"));

		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_del_address).performClick();
		// the other row is long-clicked before the stand-in answers the delete
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		// The row count only drops once the delete is answered, and the long press in between must
		// not undo it.
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertFalse(cache().contains("韩梅梅"));
		assertEquals("李雷", text(row(lv, 0), R.id.tv_name));

		// without the cache the book comes from the stand-in
		sp.edit().putString("sendshistory_address", "").commit();
		// Opens a second AddressActivity from the same tab, now with an empty cache.
		click(more, "常用地址");
		AddressActivity again = start(shadowOf(more).getNextStartedActivity());
		ListView lv2 = (ListView) again.findViewById(R.id.lv_address);
		waitFor(() -> lv2.getAdapter().getCount() == 1);
		assertEquals("13912345678", text(row(lv2, 0), R.id.tv_mobile));
		assertEquals("广东省-广州市-天河区 体育西路2号", text(row(lv2, 0), R.id.tv_address));
		// Loading from the Backend fills the cache again.
		assertTrue(cache().contains("体育西路2号"));
	}

	private void saveContact(Activity context, String name, String phone, String district, String detail)
			throws Exception {
		// -1 marks the ids as not yet assigned. add is asynchronous, so completion is detected by
		// the detail showing up in the cache.
		Contacts c = new Contacts(-1, name, district, detail, phone, -1);
		new PersonContacts(context, new Handler(Looper.getMainLooper())).add(c);
		waitFor(() -> cache().contains(detail));
	}

	@Test
	public void sendingFillsSenderAndReceiverFromSavedContacts() throws Exception {
		start(true);
		SendExpActivity send = start(new Intent().setClassName("com.cytalia.express", SendExpActivity.class.getName())
				.putExtra("courierId", 1001L).putExtra("address", "中关村大街27号").putExtra("district", "北京市-海淀区")
				.putExtra("userid", "10001"));
		saveContact(send, "李雷", "13912345678", "广东省-广州市-天河区", "体育西路1号");
		saveContact(send, "韩梅梅", "13812345678", "上海市-浦东新区", "世纪大道100号");
		// Clearing the cache makes the contact list below load from the Backend.
		sp.edit().putString("sendshistory_address", "").commit();

		set(send, R.id.sendname, "");
		click(send, "下一步");
		assertEquals("发件人姓名不能为空哦", ShadowToast.getTextOfLatestToast());
		send.findViewById(R.id.iv_check).performClick();
		AddressListActivity list = opened(send);
		ListView lv = (ListView) list.findViewById(R.id.lv_address);
		// Both saved contacts arrive from the Backend in the order they were saved, so row 1 is
		// the second one.
		waitFor(() -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(row(lv, 1), 1, 0);
		back(send, list);
		assertEquals("韩梅梅", text(send, R.id.sendname));
		assertEquals("13812345678", text(send, R.id.sendMoblie));
		// The district shows with spaces here and is passed on dash-joined, as sendDistrict shows
		// below.
		assertEquals("上海市 浦东新区", text(send, R.id.sendDistrict));
		assertEquals("世纪大道100号", text(send, R.id.sendDetailAddr));

		click(send, "下一步");
		SendExpReceiveActivity receive = opened(send);
		receive.findViewById(R.id.iv_check).performClick();
		list = opened(receive);
		ListView lv2 = (ListView) list.findViewById(R.id.lv_address);
		// The list was just loaded and cached, so row 0 can be tapped without waiting.
		lv2.performItemClick(row(lv2, 0), 0, 0);
		back(receive, list);
		assertEquals("李雷", text(receive, R.id.receivename));
		assertEquals("广东省 广州市 天河区", text(receive, R.id.receiveDistrict));
		click(receive, "下一步");
		Intent post = shadowOf(receive).getNextStartedActivityForResult().intent;
		assertEquals("上海市-浦东新区", post.getStringExtra("sendDistrict"));
		assertEquals("13912345678", post.getStringExtra("receiveMoblie"));
	}

	/** Waits until the loading dialog of the last request is gone, its answer handled. */
	private static void settled() throws Exception {
		// The latest dialog is taken before waiting, so this must run right after the request
		// shows its loading dialog; otherwise an older dialog is watched.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void pickupAddressIsMatchedSavedAndItsHistoryRemoved() throws Exception {
		start(true);
		SendExpFragmentActivity tab = tab(SendExpFragmentActivity.class, "发快递").get();
		String[][] places = { { "广东省-广州市-天河区", "体育西路1号" }, { "浙江省-杭州市-西湖区", "文三路90号" },
				{ "上海-上海市-浦东新区", "世纪大道100号" }, { "广东省-深圳市-南山区", "科技园1号" } };
		for (String[] p : places) {
			// Name and phone are null; the pickup history here is kept by district and detail.
			saveContact(tab, null, null, p[0], p[1]);
		}
		sp.edit().putString("sendshistory_address", "").commit();

		tab.findViewById(R.id.tv_tab_sendexp_expaddr).performClick();
		SendExpressAddressActivity search = opened(tab);
		ListView lv = (ListView) search.findViewById(R.id.lv_sendsexpressaddress);
		// Four saved addresses plus a final row for removing them all gives 5.
		waitFor(() -> lv.getAdapter().getCount() == 5);
		assertEquals("这些地址都不要了", text(row(lv, 4), R.id.tv_sendexpress_addresslib_address));
		set(search, R.id.et_sendsexpressaddress, "望京街9号");
		// An address without a county level is refused with a toast. The full one is accepted, and
		// its district is split out as "吉林省-长春市-朝阳区".
		search.findViewById(R.id.tv_sendsexpressaddress).performClick();
		assertEquals("给个区县（市）呗！", ShadowToast.getTextOfLatestToast());
		set(search, R.id.et_sendsexpressaddress, "吉林省长春市朝阳区人民大街9号");
		search.findViewById(R.id.tv_sendsexpressaddress).performClick();
		back(tab, search);
		assertEquals("吉林省长春市朝阳区人民大街9号", text(tab, R.id.tv_tab_sendexp_expaddr));
		assertEquals("吉林省-长春市-朝阳区", tab.district);
		// The save to the Backend is asynchronous, and the cache holds JSON with a "district" key.
		waitFor(() -> cache().contains("\"district\":\"吉林省-长春市-朝阳区\""));

		tab.findViewById(R.id.tv_tab_sendexp_expaddr).performClick();
		search = opened(tab);
		ListView lv2 = (ListView) search.findViewById(R.id.lv_sendsexpressaddress);
		// Five addresses plus the remove-all row gives 6. Each row joins district and detail
		// without separators.
		assertEquals(6, lv2.getAdapter().getCount());
		assertEquals("广东省广州市天河区体育西路1号", text(row(lv2, 0), R.id.tv_sendexpress_addresslib_address));
		lv2.getOnItemLongClickListener().onItemLongClick(lv2, row(lv2, 0), 0, 0);
		// Confirming the dialog deletes row 0, and settled() waits for that answer.
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_customdialog_positive).performClick();
		settled();
		assertEquals(5, lv2.getAdapter().getCount());
		assertFalse(cache().contains("体育西路1号"));

		// After the delete, row 4 is the remove-all row (four addresses before it). Confirming it
		// empties both the list and the cache.
		lv2.performItemClick(row(lv2, 4), 4, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_customdialog_positive).performClick();
		settled();
		assertEquals(0, lv2.getAdapter().getCount());
		assertEquals("", cache());
		// the stand-in holds none either
		tab.findViewById(R.id.tv_tab_sendexp_expaddr).performClick();
		search = opened(tab);
		settled();
		// A fresh search screen loads nothing from the Backend either.
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_sendsexpressaddress)).getAdapter().getCount());
	}

	@Test
	public void countySearchListsMatchesAndStoresTheChosenCounty() throws Exception {
		start(false);
		// Searches counties through the et_phone field.
		ChooseCountyActivity county = Robolectric.buildActivity(ChooseCountyActivity.class,
				new Intent().putExtra("IsPickupExpress", false)).setup().get();
		assertEquals("区域选择", text(county, R.id.title_name));
		set(county, R.id.et_phone, "天安门");
		// A search with no match shows tv_empty.
		assertEquals(View.VISIBLE, county.findViewById(R.id.tv_empty).getVisibility());
		set(county, R.id.et_phone, "西湖");
		ListView lv = (ListView) county.findViewById(R.id.lv);
		// Three matches; row 1 holds the one that is tapped below.
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals(View.GONE, county.findViewById(R.id.tv_empty).getVisibility());
		// Tapping the province cell does not finish the screen; tapping the district cell in the
		// same row does.
		byText(row(lv, 1), "江西省").performClick();
		assertFalse(county.isFinishing());
		byText(row(lv, 1), "西湖区").performClick();
		assertTrue(county.isFinishing());
		assertEquals("pickup", shadowOf(county).getResultIntent().getStringExtra("type"));
		assertEquals("江西省南昌市西湖区", sp.getString("savepickupexpress", ""));
		// The county id stored is the one the region database holds for the match.
		assertEquals("1298", sp.getString("savepickupcountyid", ""));
	}

	@Test
	public void countySearchStoresTheAgingChoiceOutsidePickup() throws Exception {
		start(false);
		ChooseCountyActivity county = Robolectric.buildActivity(ChooseCountyActivity.class,
				new Intent().putExtra("isAgingPrice", "1")).setup().get();
		set(county, R.id.et_phone, "西湖");
		byText(row((ListView) county.findViewById(R.id.lv), 1), "西湖区").performClick();
		assertTrue(county.isFinishing());
		assertEquals("aging", shadowOf(county).getResultIntent().getStringExtra("type"));
		// With isAgingPrice "1" the result type is "aging" and the id goes to aging_countyid.
		assertEquals("1298", sp.getString("aging_countyid", ""));
	}
}
