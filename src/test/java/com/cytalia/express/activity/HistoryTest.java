/*
 * Tests the query history screen. Its records live in the config preferences under findhistory as
 * company-code-number-status entries, each ended by '/'. query runs a tracking search so that it
 * is recorded, and filter picks one status option from the title-bar popup and returns the rows
 * left. The tests check status labels, filtering, reopening a search from a row, and deleting a
 * record from both preferences and subscriptions. They also check a delete after pausing a
 * filtered screen, and that a reused row view shows its own status and hides the previous row's
 * remark.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytalia.express.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends JobTest {
	/**
	 * Starts a result screen for one number and waits until its list has an adapter; by then the
	 * query appears in the history, as the later counts show.
	 */
	private void query(String com, String no) throws Exception {
		Intent intent = new Intent().putExtra("express_no", com).putExtra("order_number", no);
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, intent);
		waitFor(() -> ((ListView) result.findViewById(R.id.lv_findexpress_result)).getAdapter() != null);
	}

	/**
	 * Finds the popup as the application's latest popup window; the count is read right after the
	 * click, so the filter has to apply without waiting.
	 */
	private static int filter(SearchExpressHistoryActivity history, ListView list, int item) {
		history.findViewById(R.id.title2_right).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
		return list.getAdapter().getCount();
	}

	@Test
	public void queriedNumbersAreFilteredReopenedAndDeleted() throws Exception {
		MainActivity main = start(MainActivity.class, new Intent());
		login();
		query("sf", "591234567890");
		query("sto", "268012345678");
		MoreActivity more = start(MoreActivity.class,
				shadowOf(shadowOf(main.getTabHost()).getSpecByTag("还有更多")).getContentAsIntent());
		click(more, "查件记录");
		SearchExpressHistoryActivity history = start(SearchExpressHistoryActivity.class, next(more));
		ListView list = history.findViewById(R.id.lv_findexpress_history);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("在路上", ((TextView) row(list, 0).findViewById(R.id.tv_findexpresshistory_item_status)).getText());
		assertEquals("已签收", ((TextView) row(list, 1).findViewById(R.id.tv_findexpresshistory_item_status)).getText());

		// tv_1 keeps only the signed record, tv_2 keeps the single other record, and tv_3 shows
		// both again.
		assertEquals(1, filter(history, list, R.id.tv_1));
		// Raw items are company-code-number-status strings; the status is stored as signed while
		// the row shows its label.
		assertEquals("顺丰-sf-591234567890-signed", list.getAdapter().getItem(0));
		assertEquals(1, filter(history, list, R.id.tv_2));
		assertEquals(2, filter(history, list, R.id.tv_3));

		// Row 0 is the second query made, so the newest record is listed first.
		tap(list, 0);
		Intent again = next(history);
		assertEquals("sto", again.getStringExtra("express_no"));
		assertEquals("268012345678", again.getStringExtra("order_number"));

		press(list, 1);
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertFalse(history.getSharedPreferences("config", 0).getString("findhistory", "").contains("591234567890"));
		// The number leaves the stored string at once but leaves subscriptions only after a reply,
		// hence the wait.
		waitFor(() -> !subscriptions(history).contains("591234567890"));
	}

	@Test
	public void deletingAfterLeavingAFilteredListRemovesThePressedRecord() throws Exception {
		login();
		query("sf", "591234567890");
		query("sto", "268012345678");
		ActivityController<SearchExpressHistoryActivity> screen = Robolectric.buildActivity(SearchExpressHistoryActivity.class).setup();
		ListView list = screen.get().findViewById(R.id.lv_findexpress_history);
		// With the filter on, position 0 is the signed sf record, not the list's first record.
		assertEquals(1, filter(screen.get(), list, R.id.tv_1));
		press(list, 0);
		// Pausing and resuming while the delete dialog is open must not change which record is
		// deleted: the pressed sf one goes, and the sto one stays.
		screen.pause().resume();
		byText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(items(list).get(0).startsWith("申通-sto-268012345678-"));
		waitFor(() -> !subscriptions(screen.get()).contains("591234567890"));
	}

	@Test
	public void aReusedRowShowsItsOwnStatusAndNoOtherRemark() {
		// Preloads two records, with a tracking note under expresswuliu for the sto number only.
		RuntimeEnvironment.getApplication().getSharedPreferences("config", 0).edit()
				.putString("findhistory", "申通-sto-268012345678-在路上/顺丰-sf-591234567890-签收/")
				.putString("expresswuliu", "sto-no-268012345678-wuliu-【北京】派件中/").commit();
		SearchExpressHistoryActivity history = start(SearchExpressHistoryActivity.class, new Intent());
		ListView list = history.findViewById(R.id.lv_findexpress_history);
		View row = row(list, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.ll_findexpress_history_remark).getVisibility());
		// Passing row 0's view back as convertView forces reuse; the second record has no note, so
		// its remark must be hidden and its status relabelled.
		row = list.getAdapter().getView(1, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.ll_findexpress_history_remark).getVisibility());
		assertEquals("已签收", text(row, R.id.tv_findexpresshistory_item_status));
		// A status stored as 签收 still counts as signed for the filter.
		assertEquals(1, filter(history, list, R.id.tv_1));
	}
}
