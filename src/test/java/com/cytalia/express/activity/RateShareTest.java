/*
 * Covers sharing and rating from the tracking result. Sharing must open the share panel once per
 * tap and reuse the same text naming company, number and a short link, while a new order delivered
 * to the live activity needs a new link. Rating requires login, allows one like and one comment
 * per day, and must not duplicate rows when reloaded. Shop comments come fifty to a page and
 * switch between the collecting and delivering shop. The helpers result and loaded wait for the
 * asynchronous list adapters before a test reads them.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cytalia.express.R;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.view.PullToRefreshView;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RateShareTest extends JobTest {
	/**
	 * Waits for the step list's adapter so the share and rate buttons act on loaded tracking data.
	 */
	private SearchExpressResultActivity result() throws Exception {
		Intent intent = new Intent().putExtra("express_no", "sf").putExtra("order_number", "591234567890");
		SearchExpressResultActivity result = start(SearchExpressResultActivity.class, intent);
		waitFor(() -> ((ListView) result.findViewById(R.id.lv_findexpress_result)).getAdapter() != null);
		return result;
	}

	/**
	 * Returns the comment list once its adapter is no longer before: pass null to wait for the
	 * first load, or the current adapter to wait for a reload after switching shops.
	 */
	private static ListView loaded(ExpressVoteActivity vote, ListAdapter before) throws Exception {
		ListView lv = vote.findViewById(R.id.lv_expressvote);
		waitFor(() -> lv.getAdapter() != before);
		return lv;
	}

	@Test
	public void shareSendsNumberCompanyAndShortUrlOncePerTap() throws Exception {
		SearchExpressResultActivity result = result();
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		// The open count is read before the tap so only this test's opens are measured against it.
		int opened = share.getOpenCount();
		click(result, "分享");
		waitFor(() -> share.getOpenCount() == opened + 1);
		String text = share.getShareContent();
		// Expected text: carrier name, number, a fixed phrase, an http link whose path is "/s/"
		// plus word characters, then the app download line.
		assertTrue(text, text.matches("顺丰 591234567890快递单号实时跟踪记录：http://\\S+/s/\\w+。下载'我的快递'APP.*"));
		// The second tap is checked without waiting: the panel must open at once with identical
		// text, the short link reused.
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
		// Delivers another order to the running activity; its share must name 申通 and must not
		// reuse the first link.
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
		// Before login, rating only starts LoginActivity; the second tap after login opens the
		// vote screen.
		assertEquals(LoginActivity.class.getName(), next(result).getComponent().getClassName());
		login();
		click(result, "评价");
		Intent intent = next(result);
		ExpressVoteActivity vote = start(ExpressVoteActivity.class, intent);
		// The vote screen's status button shows the state carried over from the result screen.
		assertEquals("已签收", text(vote, R.id.bt_expressvote_status));
		ListView lv = loaded(vote, null);
		assertEquals(0, lv.getAdapter().getCount());
		vote.findViewById(R.id.iv_expressvote_like).performClick();
		// The like counter rises to 1 at once on tap.
		assertEquals("1", text(vote, R.id.tv_expressvote_good));

		click(vote, "写评论");
		EditText content = ShadowDialog.getLatestDialog().findViewById(R.id.et_expressvotedialog_content);
		content.setText("送得很快");
		ShadowDialog.getLatestDialog().findViewById(R.id.bt_expressvotedialog_submit).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals("1", text(vote, R.id.tv_expressvote_total));
		click(vote, "写评论");
		// A second comment on the same day is refused with a toast and no dialog.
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
		// Pulling again through getVote must leave the count at 1, not append the existing comment
		// a second time.
		again.getVote("0", "2");
		// The count is compared only after the progress dialog closes, so the reload has finished.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, rows.getAdapter().getCount());
	}

	@Test
	public void shopCommentsComeFiftyAPageForTheChosenShop() throws Exception {
		// Posts 51 comments from distinct users to shop 7 of sf straight through HttpHelper, one
		// more than a page holds.
		for (int i = 0; i < 51; i++) {
			new HttpHelper(RuntimeEnvironment.getApplication()).getHttp(new JSONObject().put("sname", "social.Comments")
					.put("action", "saveBrandComment").put("code", "sf").put("shopId", "7").put("dosome", "add_text")
					.put("content", "评论" + i).put("userId", "u" + i));
		}
		// The screen opens on the collecting shop 7; shop 8 is the delivering one.
		Intent intent = new Intent().putExtra("express", "sf").putExtra("order_number", "591234567890").putExtra("state", "signed")
				.putExtra("collect_shop_id", "7").putExtra("collect_shop_name", "中关村营业点")
				.putExtra("deliver_shop_id", "8").putExtra("deliver_shop_name", "五道口网点");
		ExpressVoteActivity vote = start(ExpressVoteActivity.class, intent);
		ListView lv = loaded(vote, null);
		// The total counts all 51 while the first page holds 50.
		assertEquals("51 50", text(vote, R.id.tv_expressvote_total) + " " + lv.getAdapter().getCount());
		PullToRefreshView pull = vote.findViewById(R.id.pull_refresh_view);
		// The footer listener is a private field, so reflection reads it to trigger loading more
		// without a drag gesture.
		Field footer = PullToRefreshView.class.getDeclaredField("footerListener");
		footer.setAccessible(true);
		((PullToRefreshView.OnFooterRefreshListener) footer.get(pull)).onFooterRefresh(pull);
		waitFor(() -> lv.getAdapter().getCount() == 51);
		// Row 50 is the oldest comment, "评论0" followed by "-", so the list runs newest first.
		assertTrue(((String) lv.getAdapter().getItem(50)).startsWith("评论0-"));
		((PullToRefreshView.OnFooterRefreshListener) footer.get(pull)).onFooterRefresh(pull);
		// With all 51 shown, another footer pull only toasts.
		assertEquals("已加载全部评论", ShadowToast.getTextOfLatestToast());

		vote.findViewById(R.id.ll_expressvote_deliver).performClick();
		// Shop 8 has no comments; switching back reloads the first page of 50 for shop 7.
		assertEquals(0, loaded(vote, lv.getAdapter()).getAdapter().getCount());
		vote.findViewById(R.id.ll_expressvote_collect).performClick();
		assertEquals(50, loaded(vote, lv.getAdapter()).getAdapter().getCount());
	}
}
