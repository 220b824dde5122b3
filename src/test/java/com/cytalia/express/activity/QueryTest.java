/*
 * Exercises tracking by waybill number. Typing a number fills the rule list with carrier guesses,
 * searching starts the result screen with the carrier code in "express_no" and the number in
 * "order_number", and that screen loads steps, a status and a carrier hotline. Other cases cover a
 * number with no record, choosing a company from the full firm list and returning, the separate
 * rule screen, shop and courier dialogs raised through the result screen's handler, and a locked
 * company in the firm list. Tests pass the started intents between activities by hand.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.view.CourierInfoDialog;
import com.cytalia.express.view.ExpressInfoDialog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QueryTest extends JobTest {
	@Test
	public void suggestedNumberIsTrackedNewestFirstAndCallsItsCarrier() throws Exception {
		SearchExpressActivity search = tab(SearchExpressActivity.class, "我的快递").get();
		EditText no = search.findViewById(R.id.tv_order_number);
		ListView rule = search.findViewById(R.id.lv_findexpress_rule);
		search.findViewById(R.id.btn_search).performClick();
		// An empty number is refused with a toast before any screen starts.
		assertEquals("请输入运单号!", ShadowToast.getTextOfLatestToast());

		// An eight-digit prefix is typed first; inside the wait the full number is set again on
		// every poll, so the lookup reruns until row 0 reads carrier, number and state joined by
		// "--".
		no.setText("59123456");
		waitFor(() -> {
			no.setText("591234567890");
			return items(rule).get(0).equals("sf--591234567890--已签收");
		});
		List<String> rows = items(rule);
		// The last rule row is the select-company entry, the same row the third test taps to reach
		// the firm list.
		assertEquals(search.getString(R.string.i_select_com), rows.get(rows.size() - 1));
		search.findViewById(R.id.btn_search).performClick();
		Intent intent = next(search);
		assertEquals("sf", intent.getStringExtra("express_no"));
		assertEquals("591234567890", intent.getStringExtra("order_number"));

		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, intent);
		ListView steps = result.findViewById(R.id.lv_findexpress_result);
		waitFor(() -> steps.getAdapter() != null);
		// This number has four steps with the signed one in row 0, so the list runs newest first.
		assertEquals(4, steps.getAdapter().getCount());
		assertTrue(items(steps).get(0).endsWith("已签收，签收人是 本人"));
		assertEquals("已签收", ((TextView) result.findViewById(R.id.tv_findexpress_result_status)).getText().toString());

		// The service row dials the carrier's hotline directly with ACTION_CALL.
		result.findViewById(R.id.ll_findexpress_result_service).performClick();
		Intent call = next(result);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4008-111-111", call.getDataString());
	}

	@Test
	public void unknownNumberShowsTheCarrierPanelAndItsSite() throws Exception {
		SearchExpressActivity search = tab(SearchExpressActivity.class, "我的快递").get();
		((EditText) search.findViewById(R.id.tv_order_number)).setText("591234567899");
		ListView rule = search.findViewById(R.id.lv_findexpress_rule);
		// Unlike the known number in the first test, this guess row is the bare carrier code with
		// no number or state.
		assertEquals("sf", items(rule).get(0));
		tap(rule, 0);
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, next(search));
		TextView status = result.findViewById(R.id.tv_findexpress_result_status);
		// The status stays empty until the answer arrives, so its length is what the wait checks.
		waitFor(() -> status.getText().length() > 0);
		assertEquals("查询失败", status.getText().toString());
		assertEquals(View.VISIBLE, result.findViewById(R.id.sv_findexpress_notfind).getVisibility());
		// The web row opens LoadWebActivity, whose title and loaded URL are the carrier's name and
		// site.
		result.findViewById(R.id.ll_findexpress_result_web_express).performClick();

		LoadWebActivity web = start(LoadWebActivity.class, next(result));
		assertEquals("顺丰官网", ((TextView) web.findViewById(R.id.title_name)).getText().toString());
		assertEquals("http://www.sf-express.com", shadowOf((WebView) web.findViewById(R.id.web_information)).getLastLoadedUrl());
	}

	@Test
	public void companyChosenFromTheListIsSearchedOnReturn() throws Exception {
		ActivityController<SearchExpressActivity> tab = tab(SearchExpressActivity.class, "我的快递");
		SearchExpressActivity search = tab.get();
		((EditText) search.findViewById(R.id.tv_order_number)).setText("268012345678");
		ListView rule = search.findViewById(R.id.lv_findexpress_rule);
		// Tapping the last row, the select-company entry, starts the firm list with type "rule".
		tap(rule, rule.getAdapter().getCount() - 1);
		Intent firms = next(search);
		assertEquals("rule", firms.getStringExtra("type"));

		ExpressFirmActivity firm = start(ExpressFirmActivity.class, firms);
		ListView lv = firm.findViewById(R.id.lv_expressfirm);
		// Firm rows read name, "-", code; choosing one finishes the list at once.
		tap(lv, items(lv).indexOf("申通快递-sto"));
		assertTrue(firm.isFinishing());
		// The choice is picked up only when the search tab pauses and resumes, after which it
		// starts the search with "sto".
		tab.pause().resume();
		Intent intent = next(search);
		assertEquals("sto", intent.getStringExtra("express_no"));
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, intent);
		ListView steps = result.findViewById(R.id.lv_findexpress_result);
		waitFor(() -> steps.getAdapter() != null);
		assertEquals(2, steps.getAdapter().getCount());
	}

	@Test
	public void ruleScreenSearchesTheFirstGuess() {
		SearchExpressRuleActivity screen = start(SearchExpressRuleActivity.class, new Intent());
		((EditText) screen.findViewById(R.id.et_findexpressrule_order_number)).setText("268012345678");
		// The guess panel becomes visible as soon as a number is typed.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.view_findexpress_rule).getVisibility());
		screen.findViewById(R.id.tv_findexpress_rule_find).performClick();
		Intent intent = next(screen);
		assertEquals(SearchExpressResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("sto", intent.getStringExtra("express_no"));
		assertEquals("268012345678", intent.getStringExtra("order_number"));
	}

	@Test
	public void shopAndCourierAskedFromTheResultShowTheirDetails() throws Exception {
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class,
				new Intent().putExtra("express_no", "sf").putExtra("order_number", "591234567890"));
		// Message 7 carries a shop id and must raise an ExpressInfoDialog whose call button dials
		// that shop.
		result.handler.obtainMessage(7, "2001").sendToTarget();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExpressInfoDialog);
		Dialog shop = ShadowDialog.getLatestDialog();
		assertEquals("顺丰中关村营业点", text(shop.getWindow().getDecorView(), R.id.tv_expressinfo_name));
		shop.findViewById(R.id.bt_expressinfo_call).performClick();
		assertEquals("tel:010-62501234", next(result).getDataString());

		// The payload is name, "courier_firm", shop name, "courier_call", phone, all joined by
		// "-"; the dialog title shows only name and phone as "李师傅:13911110001".
		result.handler.obtainMessage(9, "李师傅-courier_firm-顺丰中关村营业点-courier_call-13911110001").sendToTarget();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CourierInfoDialog);
		assertEquals("李师傅:13911110001", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_courierinfo_title));
	}

	@Test
	public void aLockedCompanyShowsLockedInTheList() {
		// The "lockexpress" preference holds company codes ending in "-"; with "fedexInter-"
		// stored, that row's lock icon must be icon_lock_off.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit().putString("lockexpress", "fedexInter-").commit();
		ExpressFirmActivity firm = start(ExpressFirmActivity.class, new Intent().putExtra("type", "rule"));
		ListView lv = firm.findViewById(R.id.lv_expressfirm);
		ImageView lock = row(lv, items(lv).indexOf("联邦国际-fedexInter")).findViewById(R.id.iv_lock);
		assertEquals(R.drawable.icon_lock_off, shadowOf(lock.getDrawable()).getCreatedFromResId());
	}
}
