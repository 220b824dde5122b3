/*
 * Drives the send tab's outlet list and its map as one continuous scenario on a single activity
 * and map, so each step starts from the state the previous one left. The outlet view must list
 * only outlets that carry a phone, nearest first, and a row's call icon must dial the first of its
 * numbers. The title's right button toggles the map panel, whose markers, info window and call
 * icon are then checked. Picking a new address while the map shows must replace the markers with
 * that address's nearby points.
 */
package com.cytalia.express.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MapView;
import com.cytalia.express.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NearbyMapTest extends SendScreens {
	@Test
	public void listsOutletsAndShowsNearbyOnTheMap() throws Exception {
		SendExpFragmentActivity tab = sendTab();
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) > 0);
		tab.findViewById(R.id.iv_tab_sendexp_site).performClick();
		// outlets with a phone, nearest first
		waitFor(() -> count((ListView) tab.findViewById(R.id.lv)) == 3);
		ListView lv = (ListView) tab.findViewById(R.id.lv);
		// The call text holds two numbers joined by a comma, and the icon tapped below must dial
		// only the first, 010-62501234.
		assertEquals("顺丰中关村营业点 010-62501234,13911110001", text(row(lv, 0), R.id.tv_pager_expsite_item_name) + " "
				+ text(row(lv, 0), R.id.tv_pager_expsite_item_call));
		assertEquals("EMS望京营业厅", text(row(lv, 2), R.id.tv_pager_expsite_item_name));
		row(lv, 0).findViewById(R.id.iv_pager_expsite_item_call).performClick();
		Intent call = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL + " tel:010-62501234", call.getAction() + " " + call.getData());

		tab.findViewById(R.id.title2_right).performClick();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.rl_sendexp_map).getVisibility());
		// Idles the main looper for 500 ms so that map work posted with a delay has run before the
		// overlays are read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		BaiduMap map = ((MapView) tab.findViewById(R.id.bmapView)).getMap();
		// four couriers and four outlets in range, and the phone's own place
		waitFor(() -> map.getOverlays().size() >= 9);
		Marker zhang = null;
		// The loop keeps the last marker whose z-index is 1, and the assertion below expects it to
		// be 张三's.
		for (Marker m : map.getOverlays()) {
			if (m.getZIndex() == 1) {
				zhang = m;
			}
		}
		map.getOnMarkerClickListener().onMarkerClick(zhang);
		View window = map.getInfoWindow().getView();
		assertEquals("顺丰 张三", text(window, R.id.tv_marker_brand) + " " + text(window, R.id.tv_marker_name));
		// The icon must both dial the courier's own phone and close the info window, hence the
		// null check after it.
		window.findViewById(R.id.iv_marker).performClick();
		assertEquals("tel:13911110001", shadowOf(tab).getNextStartedActivity().getData().toString());
		assertNull(map.getInfoWindow());
		// an address chosen while the map shows: its nearby points
		tab.findViewById(R.id.tv_tab_sendexp_expaddr).performClick();
		shadowOf(tab).receiveResult(shadowOf(tab).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("address", "上海市浦东新区世纪大道88号"));
		// Exactly two overlays after the Shanghai address, so no marker from the Beijing position
		// may linger.
		waitFor(() -> map.getOverlays().size() == 2);
		map.getOnMarkerClickListener().onMarkerClick(map.getOverlays().get(0));
		assertEquals("顺丰 钱七", text(map.getInfoWindow().getView(), R.id.tv_marker_brand) + " "
				+ text(map.getInfoWindow().getView(), R.id.tv_marker_name));

		tab.findViewById(R.id.title2_right).performClick();
		assertEquals(View.GONE, tab.findViewById(R.id.rl_sendexp_map).getVisibility());
	}
}
