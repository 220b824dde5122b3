/*
 * Tests collecting couriers as favourites. The main test favourites three couriers from the send
 * tab, un-favourites one, and adds another by phone number on the add screen. It then checks the
 * favourites list under the more tab, deletes one with a long press, and checks that a row opens
 * the profile and that its send icon opens the send screen. The other tests check that leaving the
 * favourites screen before a location arrives leaves no queued task or showing dialog, and that a
 * refused save reports an error and closes its progress dialog.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavouriteCourierTest extends SendScreens {
	@Test
	public void collectsListsAddsByHandAndDeletesCouriers() throws Exception {
		login();
		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		ListView couriers = (ListView) tab.findViewById(R.id.lv);
		// Uses rows 3, 1 and 0 in that order; the toast is reset each round so the wait cannot
		// match the previous round's success toast.
		for (int i : new int[] { 3, 1, 0 }) {
			ShadowToast.reset();
			row(couriers, i).findViewById(R.id.ll_expcourieritem_collection).performClick();
			waitFor(() -> "收藏快递员成功".equals(toast()));
		}
		// Row 0 was just favourited, so this click removes it again, leaving rows 1 and 3 plus the
		// courier added by hand below.
		row(couriers, 0).findViewById(R.id.ll_expcourieritem_collection).performClick();
		waitFor(() -> "取消收藏成功".equals(toast()));

		CollectExpressAddActivity add = start(CollectExpressAddActivity.class, new Intent());
		((TextView) add.findViewById(R.id.et_collectcourier_call)).setText("13911119999");
		// An unknown number leaves the name and brand empty, so saving is refused because required
		// fields are missing.
		add.findViewById(R.id.title2_right_text).performClick();
		assertEquals("*号标记为必填项", toast());
		((TextView) add.findViewById(R.id.et_collectcourier_call)).setText("13911110003");
		// A known number fills in name and brand by a lookup, which is why this needs a wait and
		// not a direct assert.
		waitFor(() -> text(add, R.id.et_collectcourier_name).equals("王五"));
		assertEquals("申通", text(add, R.id.tv_collectcourier_brand));
		add.findViewById(R.id.title2_right_text).performClick();
		waitFor(add::isFinishing);
		assertEquals("保存成功 " + Activity.RESULT_OK, toast() + " " + shadowOf(add).getResultCode());

		MoreActivity more = tab(MoreActivity.class, "还有更多").get();
		more.collect(null);
		CollectExpressActivity mine = next(more, CollectExpressActivity.class);
		ListView lv = (ListView) mine.findViewById(R.id.lv_collectcourier);
		waitFor(() -> count(lv) == 3);
		assertEquals("李四 王五 赵六", names(lv, R.id.tv_name_m));
		// Calls the long-click listener on the second favourite, which opens a dialog whose delete
		// button removes that courier.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_del_courier).performClick();
		waitFor(() -> names(lv, R.id.tv_name_m).equals("李四 赵六"));

		lv.performItemClick(row(lv, 0), 0, 0);
		Intent profile = shadowOf(mine).getNextStartedActivity();
		assertEquals(1002L, profile.getLongExtra("wangDianInfoId", -1));
		// After the delete, courier 1002 is first, and the profile is started with collection_num
		// 1.
		assertEquals(1, profile.getIntExtra("collection_num", 0));
		row(lv, 0).findViewById(R.id.iv_mycourier_applypaper).performClick();
		assertEquals(1002L, shadowOf(mine).getNextStartedActivity().getLongExtra("courierId", -1));
	}

	@Test
	public void locatingStopsWhenTheScreenIsLeft() throws Exception {
		// left and back before the first fix
		Robolectric.buildActivity(CollectExpressActivity.class).create().start().resume().pause().resume().visible();
		// Runs three seconds of main-looper time. A next task time of zero then means nothing is
		// left queued after the pause and resume.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
	}

	@Test
	public void savingACourierReportsARefusal() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With user id 99 the save is refused, as the asserted toast shows, and the progress
		// dialog must still be closed.
		app.getSharedPreferences("config", 0).edit().putString("user_id", "99").commit();
		CollectExpressAddActivity add = start(CollectExpressAddActivity.class, new Intent());
		set(add, R.id.et_collectcourier_name, "王五");
		set(add, R.id.tv_collectcourier_brand, "申通");
		set(add, R.id.et_collectcourier_call, "13911110003");
		add.findViewById(R.id.title2_right_text).performClick();
		waitFor(() -> toast() != null);
		assertEquals("系统异常，请稍后再试", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
