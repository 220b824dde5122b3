/*
 * Shows the branch sites of express companies for the hosting send activity. onCreateView creates
 * a Courier bound to this fragment's handler and asks it to load sites into the shared infos list,
 * using the activity's longitude, latitude and address. When Courier posts LOAD_WANGDIAN_OK, the
 * handler may copy lat and lng back into the activity, then calls refresh, which creates or
 * notifies MyAdapter. Each row shows a name, phone, address, a brand icon found by reflection and
 * a cycling colour stripe, and its call icon dials the row's first number. onPause drops the
 * adapter, so the next result attaches a new one.
 */
package com.cytalia.express.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.activity.SendExpFragmentActivity;
import com.cytalia.express.entity.Wangdian_info;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分店信息Fragment
 */
public class SendExpSiteFragment extends Fragment {
	
	private ListView lv;
	/**
	 * The same list object is handed to Courier.loadingW and read by MyAdapter; this class never
	 * reassigns it.
	 */
	private List<Wangdian_info> infos = new ArrayList<Wangdian_info>();

	private Courier courier;
	private SendExpFragmentActivity activity;
	
	/**
	 * 处理总控制
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Courier.LOAD_WANGDIAN_OK:
				if(activity != null){
					// The result's lat and lng are taken only while the activity has no location
					// fix (either coordinate still -1); a failed JSON read leaves them unchanged,
					// and the list is still refreshed.
					if(activity.latitude==-1||activity.longitude==-1){
						JSONObject result = (JSONObject)msg.obj;
						try {
							activity.lat = result.getString("lat");
							activity.lng = result.getString("lng");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					refresh();
				}
				break;
			default:
				break;
			}
		}
	};
	private MyAdapter adapter;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// The cast requires the hosting activity to be a SendExpFragmentActivity, or it throws
		// ClassCastException.
		activity = (SendExpFragmentActivity) getActivity();
		
		/**
		 * 填充布局
		 */
		View view = inflater.inflate(R.layout.fragment_expsite, container,false);
		lv = (ListView) view.findViewById(R.id.lv);
		// Courier reports back through handler, which was created with this fragment on the main
		// thread, so handleMessage can touch views.
		courier = new Courier(getActivity(),handler);
		// 加载分店信息
		courier.loadingW(SendExpSiteFragment.this.infos, activity.longitude, activity.latitude,activity.address);
		return view;
	}
	
	/**
	 * 动态计算listview的高度
	 * @param lv
	 */
	private void setListViewHeightBasedOnChildren(ListView lv) {
		// 获取ListView对应的Adapter
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter != null) {
			// Sums the measured height of every row plus one divider per row and sets it on the
			// ListView's parent, which must be a LinearLayout; for example, 3 rows of 120 px with
			// a 2 px divider give 3*120 + 2*3 = 366.
			int totalHeight = 0;
			int len = listAdapter.getCount();
			for (int i = 0; i < len; i++) { // listAdapter.getCount()返回数据项的数目
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0); // 计算子项View 的宽高
				totalHeight += listItem.getMeasuredHeight(); // 统计所有子项的总高度
			}

			ViewGroup.LayoutParams params = ((LinearLayout)lv.getParent()).getLayoutParams();
		    params.height = totalHeight + (lv.getDividerHeight() * (listAdapter.getCount()));
		    ((LinearLayout)lv.getParent()).setLayoutParams(params);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activity.setLocatDisp(View.VISIBLE);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// With adapter cleared, the next refresh calls setAdapter with a new MyAdapter instead of
		// notifying the old one.
		adapter = null;
	}
	
	/**
	 * 刷新数据
	 */
	public void refresh(){
		// The first result after creation or resume attaches the adapter; later results only
		// notify it that infos changed.
		if(null == adapter){
			adapter = new MyAdapter();
			lv.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 适配器
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			System.out.println(SendExpSiteFragment.this.infos.size());
			return SendExpSiteFragment.this.infos.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			
			if (convertView == null) {
				
				convertView = View.inflate(
						SendExpSiteFragment.this.getActivity(),
						R.layout.fragment_expsite_item, null);

				holder = new ViewHolder();

				holder.v_pager_sendexpitem_color = convertView
						.findViewById(R.id.v_pager_sendexpitem_color);
				holder.iv_pager_expsite_headpic = (ImageView) convertView
						.findViewById(R.id.iv_pager_expsite_headpic);
				holder.tv_pager_expsite_item_name = (TextView) convertView
						.findViewById(R.id.tv_pager_expsite_item_name);
				holder.tv_pager_expsite_item_call = (TextView) convertView
						.findViewById(R.id.tv_pager_expsite_item_call);
				holder.tv_pager_expsite_item_addr = (TextView) convertView
						.findViewById(R.id.tv_pager_expsite_item_addr);
				holder.iv_pager_expsite_item_call = (ImageView) convertView
						.findViewById(R.id.iv_pager_expsite_item_call);
				
				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();
			}

			// position indexes infos directly, so getCount and getView stay consistent only while
			// infos is not changed between them.
			Wangdian_info wd = infos.get(position);
			holder.tv_pager_expsite_item_name.setText(wd.getShop_name());
			holder.tv_pager_expsite_item_call.setText(wd.getMobile());
			holder.tv_pager_expsite_item_addr.setText(wd.getCoord_address());
			// 每隔5条背景色
			int color_index = position % 5;
			holder.v_pager_sendexpitem_color
					.setBackgroundResource(colors[color_index]);
			
			String code = wd.getBrand();
			
			try {
				
				// The brand code selects the drawable field "icon_"+code on R.drawable by
				// reflection, with "fedexInter" lowered to "fedexinter" first. A code with no
				// matching field, or a null brand, lands in the catch and shows icon_all.
				if(code.equals("fedexInter")){
					code = "fedexinter";
				}
				
				holder.iv_pager_expsite_headpic.setImageResource(R.drawable.class.getDeclaredField("icon_"+code).getInt(null));
				
			} catch (Exception e) {
				
				holder.iv_pager_expsite_headpic.setImageResource(R.drawable.icon_all);
			}

			// The row position is kept on the button tag and read at click time, so a recycled row
			// dials the entry it currently shows.
			holder.iv_pager_expsite_item_call.setTag(position);
			holder.iv_pager_expsite_item_call.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {

					Integer position = (Integer) v.getTag();
					Wangdian_info wd = infos.get(position);
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:"+wd.getMobile().split(",")[0]));
					v.getContext().startActivity(intent);
				}
			});

			return convertView;
		}
	}

	private int[] colors = {
			R.color.send_loop_1,
			R.color.send_loop_2,
			R.color.send_loop_3,
			R.color.send_loop_4,
			R.color.send_loop_5
	};
	
	/**
	 * 缓存类
	 */
	static class ViewHolder{
		View v_pager_sendexpitem_color;
		ImageView iv_pager_expsite_headpic;
		TextView tv_pager_expsite_item_name;
		TextView tv_pager_expsite_item_call;
		TextView tv_pager_expsite_item_addr;
		ImageView iv_pager_expsite_item_call;
	}
	
	/**
	 * 下载头像
	 * @param user_id
	 */
	private void download_touxiang(String user_id) {
		// The folder is created under external storage first, so the image user_<id>.jpg has a
		// place to be saved; both callbacks only forward to the base class.
		File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang");
		
		if (!dir.exists()) {
			dir.mkdirs();
		}
		
		new FinalHttp().download("http://203.0.113.10/upload/image/touxiang/user_"+user_id+".jpg",
			Environment.getExternalStorageDirectory().getAbsolutePath() + "/wode/touxiang/"+ "user_" + user_id + ".jpg",
			new AjaxCallBack() {
			
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
			}
			
			public void onSuccess(File file) {
				super.onSuccess(file);
			}
		});
	}
	
	
}
