/*
 * Lists nearby service sites for the host SendExpFragmentActivity and lets the user send through a
 * site. onCreateView asks Courier.nearby to fill the shared infos list. On LOAD_NEARBY_OK, the
 * handler turns that list into two parallel lists: sites, and the comma-joined rows in items that
 * SearchBranchAdapter shows. The send callback maps a tapped row back to sites by list position,
 * so both lists must be filled in the same order.
 */
package com.cytalia.express.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.activity.LoginActivity;
import com.cytalia.express.activity.SendExpActivity;
import com.cytalia.express.activity.SendExpFragmentActivity;
import com.cytalia.express.adapter.SearchBranchAdapter;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 驿站Fragment：附近的网点，已入驻的网点可直接发件
 */
public class SendExpCollectionFragment extends Fragment {

	private ListView lv;
	/**
	 * Passed to courier.nearby and read when LOAD_NEARBY_OK arrives. It holds couriers ("cm") as
	 * well as sites.
	 */
	private List<NearbyInfo> infos = new ArrayList<NearbyInfo>();
	// 网点，与items一一对应
	private List<NearbyInfo> sites = new ArrayList<NearbyInfo>();
	private List<String> items = new ArrayList<String>();
	private SearchBranchAdapter adapter;
	private Courier courier;
	private SendExpFragmentActivity activity;

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getActivity();
			// A reply can arrive after the fragment is detached; without a host activity, the
			// message is dropped.
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case Courier.LOAD_NEARBY_OK:
				// When the host had no coordinates (-1), the location object in msg.obj supplies
				// lat and lng as strings. A JSONException leaves the old values.
				if (activity.latitude == -1 || activity.longitude == -1) {
					JSONObject location = (JSONObject) msg.obj;
					try {
						activity.lat = location.getString("lat");
						activity.lng = location.getString("lng");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Both lists are rebuilt on every result, so repeated loads do not duplicate rows.
				sites.clear();
				items.clear();
				for (NearbyInfo info : infos) {
					// "cm"是快递员，其余是网点
					if (!"cm".equals(info.getType())) {
						sites.add(info);
						// 快递公司缩写,网点名,地址,电话,备注,是否上门网点
						items.add(info.getBrand() + "," + info.getShop_name() + ","
								+ info.getCoord_address() + "," + info.getMobile().split(",")[0] + ","
								+ info.getIntroduce() + "," + ("0".equals(info.getIs_reg()) ? "inside" : ""));
					}
				}
				refresh();
				break;
			case Courier.LOAD_NEARBY_NG:
				Utility.showToast(context, getResources().getString(R.string.e_send_nodata));
				break;
			case 500:
				Utility.showToast(context, getResources().getString(R.string.e_system_exception));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (SendExpFragmentActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_expsite, container, false);
		lv = (ListView) view.findViewById(R.id.lv);
		courier = new Courier(activity, handler);
		// 加载附近的网点
		courier.nearby(infos, activity.longitude, activity.latitude, activity.address);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Shows the host's location display whenever this tab resumes.
		activity.setLocatDisp(View.VISIBLE);
	}

	private void refresh() {
		if (adapter == null) {
			// The adapter keeps the items list itself, so later results need only
			// notifyDataSetChanged.
			adapter = new SearchBranchAdapter(activity, items, true, "", send);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 通过上门网点发件，需要登录
	 */
	private SearchBranchAdapter.SendCallback send = new SearchBranchAdapter.SendCallback() {
		@Override
		public void click(View v) {
			// The row position indexes sites directly. This holds only while the list has no
			// header rows and items and sites stay aligned.
			NearbyInfo info = sites.get(lv.getPositionForView(v));
			SharedPreferences sp = activity.getSharedPreferences("config", Context.MODE_PRIVATE);
			Intent intent = new Intent();
			// Without a saved user_id, the user is sent to log in instead of to the send form.
			if (sp.getString("user_id", "").equals("")) {
				intent.putExtra("service", "");
				intent.setClass(activity, LoginActivity.class);
			} else {
				// detail_id must be numeric text for Long.valueOf. user_id is passed on as the
				// stored string.
				intent.putExtra("courierId", Long.valueOf(info.getDetail_id()));
				intent.putExtra("address", activity.address);
				intent.putExtra("district", activity.district);
				intent.putExtra("userid", sp.getString("user_id", ""));
				intent.setClass(activity, SendExpActivity.class);
			}
			startActivity(intent);
		}
	};
}
