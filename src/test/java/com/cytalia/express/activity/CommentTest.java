/*
 * Drives the courier rating screen from start to finish. It starts the screen with the parcel
 * number, courier id and sender mobile that the send records pass on. It checks that an over-long
 * comment and an empty comment are each refused with a toast, then submits a level-3 rating. Once
 * submitted, the screen finishes and asks for the main screen on tab 0 with the parcel number, and
 * the new comment shows first in the courier's profile list.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.UserCommentToCourierInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommentTest extends SendScreens {
	@Test
	public void ratesTheCourierAfterThePickup() throws Exception {
		login();
		// as the send records hand it on once 张三 has picked the parcel up
		CommentActivity rate = start(CommentActivity.class, new Intent().putExtra("expressNo", "592000000001")
				.putExtra("courier_id", "1001").putExtra("send_moblie", "13800000001"));
		TextView content = (TextView) rate.findViewById(R.id.et_content);
		// Makes 201 copies of one character, one more than the 200 allowed by the toast's limit:
		// new char[201] is all '\0', and replace turns every one into the character.
		content.setText(new String(new char[201]).replace('\0', '好'));
		rate.findViewById(R.id.b_submit).performClick();
		assertEquals("评论长度不能超过200", toast());
		content.setText("");
		rate.findViewById(R.id.b_submit).performClick();
		assertEquals("提交内容不能为空", toast());
		// Sets the rating to level 3 before the valid submit, and the profile list later reports
		// that level back.
		rate.findViewById(R.id.iv_level_3).performClick();
		content.setText("准时上门，很客气");
		rate.findViewById(R.id.b_submit).performClick();
		waitFor(rate::isFinishing);
		Intent main = shadowOf(rate).getNextStartedActivity();
		assertEquals(MainActivity.class.getName() + " 0 592000000001", main.getComponent().getClassName() + " "
				+ main.getIntExtra("tab", -1) + " " + main.getStringExtra("expressno"));

		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 4);
		ListView comments = (ListView) profile(tab, 0).findViewById(R.id.lv_mycourier_usercomment);
		// The first courier's profile held two comments before this rating, so three here means
		// exactly one was added.
		assertEquals(3, count(comments));
		UserCommentToCourierInfo mine = (UserCommentToCourierInfo) comments.getAdapter().getItem(0);
		assertEquals("小明 3 准时上门，很客气", mine.getTv_mycourier_item_commentname() + " " + mine.getLcv_mycourier_item_level() + " "
				+ mine.getTv_mycourier_item_commentcontent());
	}
}
