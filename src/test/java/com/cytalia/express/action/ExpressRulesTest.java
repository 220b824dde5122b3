/*
 * Tests the tracked-parcel list of ExpressAction and the company suggestions of CompanyRule. Each
 * test seeds the "config" preferences with slash-separated, dash-joined records and reads
 * getDataForDisp. commit() writes synchronously, so the records are in place before the action
 * reads them.
 */
package com.cytalia.express.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.cytalia.express.AppTest;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExpressRulesTest extends AppTest {
	/**
	 * A new bare Activity for each test instance. It only serves as the Context for preferences,
	 * strings and the actions.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String ago(int minutes) {
		// minutes * 60000L is a long multiplication: ago(48 * 60) is 2,880 minutes, or 172,800,000
		// ms before now, formatted in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - minutes * 60000L));
	}

	@Test
	public void signedParcelsLeaveTheTrackedList23HoursAfterTheirLastQuery() {
		// The ages straddle 23 hours. sf is signed 22 h 55 min ago and stays, yt is signed 23 h 05
		// min ago and drops, sto is unsigned at 48 h and stays, and zt has no time and stays,
		// which gives three rows.
		String onTheWay = ago(48 * 60), signedLately = ago(22 * 60 + 55);
		activity.getSharedPreferences("config", 0).edit()
				.putString("findhistory", "顺丰-sf-591234567890-已签收/圆通-yt-8812345678-signed/申通-sto-268012345678-在路上/"
						+ "中通-zt-358123456789-已签收/")
				.putString("findexpress_time", "sf-brand-591234567890-order-" + signedLately + "/yt-brand-8812345678-order-"
						+ ago(23 * 60 + 5) + "/sto-brand-268012345678-order-" + onTheWay + "/")
				.putString("expressmd5", "sf-no-591234567890-time-2024-05-02 11:20:00/")
				.putString("expressremarks", "268012345678-remarks-生日礼物end/").commit();
		String[] rows = new ExpressAction(activity, null).getDataForDisp().toArray(new String[0]);
		// zt has no query time yet, so it counts as queried now; sf shows its signed time.
		assertEquals(3, rows.length);
		assertTrue(rows[0], rows[0].startsWith("-remark-zt-358123456789-已签收-time-"));
		assertEquals("生日礼物-remark-sto-268012345678-在路上-time-" + onTheWay, rows[1]);
		assertEquals("-remark-sf-591234567890-已签收-time-2024-05-02 11:20:00", rows[2]);
	}

	@Test
	public void suggestionsPutKnownNumbersFavouritesAndGuessesBeforeTheCompanyPicker() throws Exception {
		activity.getSharedPreferences("config", 0).edit().putString("lockexpress", "zt-yt-").commit();
		CompanyRule rule = new CompanyRule(activity, new Handler(Looper.getMainLooper()));
		String pick = activity.getString(com.cytalia.express.R.string.i_select_com);
		// The test expects no suggestions for the 8-digit and 19-digit numbers. The 12-digit one
		// gives the locked zt and yt, then sf, then the picker entry.
		assertEquals(Arrays.asList(), rule.getDataForDisp("59123456"));
		assertEquals(Arrays.asList(), rule.getDataForDisp("5912345678901234567"));
		assertEquals(Arrays.asList("zt", "yt", "sf", pick), rule.getDataForDisp("591234567899"));
		// The entry for the known number arrives from the Backend asynchronously. Its
		// "company--number--state" form marks its arrival in first place.
		waitFor(() -> rule.getDataForDisp("591234567890").get(0).contains("--"));
		assertEquals(Arrays.asList("sf--591234567890--已签收", "zt", "yt", pick), rule.getDataForDisp("591234567890"));
	}

	@Test
	public void aRemarkWithADollarSignIsListed() {
		activity.getSharedPreferences("config", 0).edit().putString("findhistory", "申通-sto-268012345678-在路上/")
				.putString("expressremarks", "268012345678-remarks-运费$5到付end/").commit();
		String row = new ExpressAction(activity, null).getDataForDisp().get(0);
		// The remark comes through unchanged, dollar sign included, ahead of "-remark-".
		assertTrue(row, row.startsWith("运费$5到付-remark-sto-268012345678-在路上-time-"));
	}
}
