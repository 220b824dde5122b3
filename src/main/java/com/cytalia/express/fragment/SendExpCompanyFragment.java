/*
 * Shows the couriers and outlets near the host activity's position in a list. onCreateView builds
 * a Courier and a PersonAction that both report to the same handler, then passes the shared infos
 * list to Courier.nearby. The handler refreshes the list when loading succeeds and shows toasts
 * for failures and for invitation results. The adapter is created once, on the first success, and
 * is only notified after that, so infos has to stay the same list object for the whole life of the
 * fragment.
 */
package com.cytalia.express.fragment;

import android.content.Context;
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
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.activity.SendExpFragmentActivity;
import com.cytalia.express.adapter.SendExpressAdatper;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快递公司Fragment：附近各快递公司的快递员和网点
 */
public class SendExpCompanyFragment extends Fragment {

	private ListView lv;
	private List<NearbyInfo> infos = new ArrayList<NearbyInfo>();
	private SendExpressAdatper adapter;
	private Courier courier;
	private PersonAction personAction;
	private SendExpFragmentActivity activity;

	/**
	 * The handler is bound to the looper of the thread that constructs the fragment. Messages that
	 * arrive after the fragment is detached are dropped, because getActivity() then returns null.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Context context = getActivity();
			if (context == null) {
				return;
			}
			switch (msg.what) {
			case Courier.LOAD_NEARBY_OK:
				// When the activity had no coordinates (-1 in either one), the position that came
				// back with the result is copied into activity.lat and activity.lng. A malformed
				// location only logs, and the list still refreshes.
				if (activity.latitude == -1 || activity.longitude == -1) {
					JSONObject location = (JSONObject) msg.obj;
					try {
						activity.lat = location.getString("lat");
						activity.lng = location.getString("lng");
					} catch (JSONException e) {
						e.printStackTrace();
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
			case PersonAction.INVITE_OK:
				Utility.showToast(context, "邀请成功，下次您就可以跟他直接沟通了。");
				break;
			case PersonAction.INVITE_NG:
				Utility.showToast(context, "今天您已经邀请过他了，等明天再试试吧，或者换一个人。");
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The handler, refresh and onResume all read activity, so they rely on onCreateView having
		// run first. The cast also requires the host to be a SendExpFragmentActivity.
		activity = (SendExpFragmentActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_courier, container, false);
		lv = (ListView) view.findViewById(R.id.lv);
		courier = new Courier(activity, handler);
		personAction = new PersonAction(activity, handler);
		// 加载附近的快递员和网点
		courier.nearby(infos, activity.longitude, activity.latitude, activity.address);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.setLocatDisp(View.VISIBLE);
	}

	/**
	 * 刷新数据
	 */
	private void refresh() {
		// The first successful load builds the adapter with the activity's address and district as
		// they are at that moment. Later loads only notify the adapter, so changes to address or
		// district made after the first load never reach it.
		if (adapter == null) {
			adapter = new SendExpressAdatper(activity, infos, activity.address, activity.district, personAction);
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
}
