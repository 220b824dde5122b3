package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cytalia.express.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateShareTest extends JobTest {
	private SearchExpressResultActivity result() throws Exception {
		Intent intent = new Intent().putExtra("express_no", "sf").putExtra("order_number", "591234567890");
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, intent);
		waitFor(() -> ((ListView) result.findViewById(R.id.lv_findexpress_result)).getAdapter() != null);
		return result;
	}

	private static ListView loaded(ExpressVoteActivity vote, ListAdapter before) throws Exception {
		ListView lv = vote.findViewById(R.id.lv_expressvote);
		waitFor(() -> lv.getAdapter() != before);
		return lv;
	}

	@Test
	public void shareSendsNumberCompanyAndShortUrlOncePerTap() throws Exception {
		SearchExpressResultActivity result = result();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		int opened = share.getOpenCount();
		click(result, "分享");
		waitFor(() -> share.getOpenCount() == opened + 1);
		String text = share.getShareContent();
		assertTrue(text, text.matches("顺丰 591234567890快递单号实时跟踪记录：http://\\S+/s/\\w+。下载'我的快递'APP.*"));
		click(result, "分享");
		assertEquals(opened + 2, share.getOpenCount());
		assertEquals(text, share.getShareContent());
	}

	@Test
	public void orderOpenedInPlaceIsSharedWithItsOwnLink() throws Exception {
		ActivityController<SearchExpressResultActivity> c = Robolectric.buildActivity(SearchExpressResultActivity.class,
				new Intent().putExtra("express_no", "sf").putExtra("order_number", "591234567890")).setup();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		int opened = share.getOpenCount();
		click(c.get(), "分享");
		waitFor(() -> share.getOpenCount() == opened + 1);
		String first = share.getShareContent(), link = first.substring(first.indexOf("http://"), first.indexOf("。"));
		c.newIntent(new Intent().putExtra("express_no", "sto").putExtra("order_number", "268012345678"));
		click(c.get(), "分享");
		waitFor(() -> share.getOpenCount() == opened + 2);
		String text = share.getShareContent();
		assertTrue(text, text.startsWith("申通 268012345678快递单号实时跟踪记录：http://") && !text.contains(link));
	}

	@Test
	public void companyIsLikedAndCommentedOnceADayAfterLogin() throws Exception {
		SearchExpressResultActivity result = result();
		click(result, "评价");
		assertEquals(LoginActivity.class.getName(), next(result).getComponent().getClassName());
		login();
		click(result, "评价");
		Intent intent = next(result);
		ExpressVoteActivity vote = start(ExpressVoteActivity.class, intent);
		assertEquals("已签收", text(vote, R.id.bt_expressvote_status));
		ListView lv = loaded(vote, null);
		assertEquals(0, lv.getAdapter().getCount());
		vote.findViewById(R.id.iv_expressvote_like).performClick();
		assertEquals("1", text(vote, R.id.tv_expressvote_good));

		click(vote, "写评论");
		EditText content = ShadowDialog.getLatestDialog().findViewById(R.id.et_expressvotedialog_content);
		content.setText("送得很快");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_expressvotedialog_submit).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("1", text(vote, R.id.tv_expressvote_total));
		click(vote, "写评论");
		assertEquals("你今日已评论,请不要重复评论", ShadowToast.getTextOfLatestToast());
		click(vote, "返回");

		// Reopened: the like sent on leaving and the comment are the stand-in's; pulling again repeats no row.
		waitFor(() -> {
			ExpressVoteActivity again = start(ExpressVoteActivity.class, intent);
			loaded(again, null);
			return text(again, R.id.tv_expressvote_good).equals("1");
		});
		ExpressVoteActivity again = start(ExpressVoteActivity.class, intent);
		ListView rows = loaded(again, null);
		assertEquals(1, rows.getAdapter().getCount());
		ListAdapter first = rows.getAdapter();
		again.getVote("0", "2");
		loaded(again, first);
		assertEquals(1, rows.getAdapter().getCount());
	}
}
