/*
 * Shows a list of couriers near the user's send address inside SendExpFragmentActivity, and lets
 * the user act on each entry. onCreateView builds Courier and PersonAction with the fragment's
 * handler, and each onResume passes the shared infos list and the activity's location to
 * courier.loading. Results come back as messages to handleMessage, which calls refresh to attach
 * or update the adapter that renders infos by position. A row's expandable panel is driven by each
 * entry's showOrHide flag: item clicks keep at most one row open and a touch scroll closes them
 * all. Row buttons call, send, open details, invite or toggle a favourite, and the send and
 * favourite buttons first check the stored user_id for a login.
 */
package com.cytalia.express.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.Courier;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.activity.CourierDetailActivity;
import com.cytalia.express.activity.LoginActivity;
import com.cytalia.express.activity.SendExpActivity;
import com.cytalia.express.activity.SendExpFragmentActivity;
import com.cytalia.express.entity.InviteCourier;
import com.cytalia.express.entity.Wangdian_info;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.CircularImage;
import com.cytalia.express.view.LevelCustomView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SendExpCourierFragment extends Fragment {
	private ListView lv;
	private Courier courier;// 操作业务服务员的操作
	private MyAdapter adapter;
	private String address;
	private String district;
	/**
	 * Shared by the adapter, every click and scroll listener and courier.loading. Rows are read by
	 * list position, so positions must match the order of this list.
	 */
	private List<Wangdian_info> infos = new ArrayList<Wangdian_info>();
	//记录点击陪送员的item下标
	private int itemIndex = -1;
	private PersonAction personAction;
	//颜色集合
	private int [] colors = new int[] {
			R.color.send_loop_1,R.color.send_loop_2,R.color.send_loop_3,
			R.color.send_loop_4,R.color.send_loop_5};
	/**
	 * Set by casting getActivity(), so this fragment works only when hosted by
	 * SendExpFragmentActivity. Location, lat/lng and the address fields are read from it.
	 */
	private SendExpFragmentActivity activity;
	/**
	 * The "config" preferences. An empty user_id there is treated as not logged in by the send and
	 * favourite buttons, and the invite button then leaves the user id unset.
	 */
	private SharedPreferences sp;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (SendExpFragmentActivity) getActivity();
		sp = activity.getSharedPreferences("config",Context.MODE_PRIVATE);
		View rootView = inflater.inflate(R.layout.fragment_courier, container,
				false);
		lv = (ListView) rootView.findViewById(R.id.lv);
		// Both actions get the same handler, so load, favourite and invite results all arrive in
		// handleMessage below.
		courier = new Courier(getActivity(), handler);
		personAction = new PersonAction(getActivity(), handler);
		//从地址管理携带来的地址等信息
		address = activity.address;
		// address and district are copied once per view creation and forwarded as extras to the
		// send and detail screens.
		district = activity.district;
		setLinsener();
		return rootView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		activity.setLocatDisp(View.VISIBLE);
		// Runs on every resume, so the list is requested again each time the fragment returns; the
		// handler's LOAD_COURIER_OK case then calls refresh.
		courier.loading(infos,activity.longitude,activity.latitude,activity.address);
	}
	/**
	 * Wires row expansion. Clicks keep at most one row expanded, and starting a touch scroll
	 * collapses every row.
	 */
	private void setLinsener() {
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Wangdian_info wid = infos.get(position);
				int size = infos.size();
				// Trace: itemIndex is -1 and row 2 is tapped, so itemIndex becomes 2, every other
				// entry is closed and row 2 opens. Tapping row 2 again takes the else branch and
				// flips only its own flag.
				if(itemIndex != position){//说明是新点击了某个位置
					itemIndex = position;
					for(int i=0;i<size;i++){
						if(i != position){//说明除了自己消失，其他页面也要隐藏
							infos.get(i).setShowOrHide(false);
						}
					}
					wid.setShowOrHide(true);
					((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
					// When the last row opens, its panel may sit below the screen. Moving the last
					// item to the top keeps the panel in view.
					if(position==size-1){
						lv.setSelectionFromTop(lv.getCount()-1, 0);
					}
				}else{//说明是在自身点击，自身隐藏或者显示
					if(wid.isShowOrHide()){
						wid.setShowOrHide(false);
					}else{
						wid.setShowOrHide(true);
					}
					((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
					if(position==size-1){
						lv.setSelectionFromTop(lv.getCount()-1, 0);
					}
				}
			}
		});
		
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only a finger drag collapses rows; fling and idle states do nothing. itemIndex
				// is not reset, so tapping the last-opened row afterwards goes through the toggle
				// branch and reopens it.
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://触屏滑动
					int size = infos.size();
					for(int i=0;i<size;i++){
							infos.get(i).setShowOrHide(false);
					}
					((BaseAdapter)lv.getAdapter()).notifyDataSetChanged();
					break;
				default:
					break;
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * onPause sets adapter to null, so the first refresh after a resume builds a new adapter and
	 * sets it on the list. Later refreshes only notify that data changed.
	 */
	public void refresh() {
		if (adapter == null) {
			adapter = new MyAdapter();
			lv.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Forces the next refresh to re-attach an adapter instead of notifying a stale one.
		adapter = null;
	}

	// 请求的handler
	Handler handler = new Handler() {
		// The activity is null once the fragment is detached. Returning early avoids getResources
		// and toasts on a dead fragment when a late response arrives.
		public void handleMessage(android.os.Message msg) {
			Context context = SendExpCourierFragment.this.getActivity();
			if(context==null){
				return;
			}
			switch (msg.what) {
			// 500 is the code shown as a system or network error toast.
			case 500:
				// 服务器异常/无网络
				Utility.showToast(context,
						getResources().getString(R.string.e_system_exception));
				break;
			case Courier.LOAD_COURIER_OK:
				// 根据请求发回的地址更新列表
				if(activity.latitude == -1 || activity.longitude == -1){
					// Only when the activity has no location (latitude or longitude equal to -1)
					// does it take lat and lng from the response body. A JSONException is printed
					// and the list still refreshes.
					JSONObject body = (JSONObject) msg.obj;
					try {
						activity.lat = body.getString("lat");
						activity.lng = body.getString("lng");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				refresh();
				break;
			case Courier.LOAD_COLLECT_OK:
				refresh();
				Utility.showToast(context, "收藏快递员成功");
				break;
			case Courier.DELETE_COLLECT_OK:
				refresh();
				Utility.showToast(context, "取消收藏成功");
				break;
			// Invite results only show a toast; the list is not redrawn.
			case PersonAction.INVITE_OK://邀请成功
				Utility.showToast(context, "邀请成功，下次您就可以跟他直接沟通了。");
				break;
			case PersonAction.INVITE_NG://已邀请过
				Utility.showToast(context, "今天您已经邀请过他了，等明天再试试吧，或者换一个人。");
			}
		};
	};

	/**
	 * Renders infos by position; getCount follows the list size, so refresh must run after the
	 * list changes.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return infos.size();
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
			ViewHolder viewHolder = null;
			// Inflates the row and caches its child views in a ViewHolder only for new views.
			// Recycled views reuse the holder from their tag, so every field below must be set on
			// every call to clear the previous row's state.
			if (convertView == null) {
				convertView = View.inflate(getActivity(),
						R.layout.fragment_expcourier_item, null);
				viewHolder = new ViewHolder();
				viewHolder.iv_expcourieritem_headpic = (CircularImage) convertView
						.findViewById(R.id.iv_expcourieritem_headpic);
				viewHolder.tv_expcourieritem_name = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_name);
				viewHolder.lcv_expcourieritem_level = (LevelCustomView) convertView
						.findViewById(R.id.lcv_expcourieritem_level);
				viewHolder.tv_expcourieritem_expname = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_expname);
				viewHolder.tv_expcourieritem_expcompany = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_expcompany);
				viewHolder.tv_expcourieritem_expcompanyaddr = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_expcompanyaddr);
				viewHolder.tv_expcourieritem_length = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_length);
				viewHolder.iv_expcourieritem_directsend = (ImageView) convertView
						.findViewById(R.id.iv_expcourieritem_directsend);
				viewHolder.ll_expcourieritem_details = (LinearLayout) convertView
						.findViewById(R.id.ll_expcourieritem_details);
				viewHolder.ll_expcourieritem_invitation = (LinearLayout) convertView
						.findViewById(R.id.ll_expcourieritem_invitation);
				viewHolder.ll_expcourieritem_collection = (LinearLayout) convertView
						.findViewById(R.id.ll_expcourieritem_collection);
				viewHolder.ll_expcourieritem_showandhide = (LinearLayout) convertView
						.findViewById(R.id.ll_expcourieritem_showandhide);
				viewHolder.tv_service_times = (TextView) convertView
						.findViewById(R.id.tv_expcourieritem_totalreceiverorders);
				viewHolder.iv_cull = (ImageView) convertView
						.findViewById(R.id.iv_cull);
				viewHolder.tv_cull = (TextView) convertView
						.findViewById(R.id.tv_cull);
				viewHolder.v_expcourieritem_color1 = 
						convertView.findViewById(R.id.v_expcourieritem_color1);
				viewHolder.v_expcourieritem_color2 = 
						convertView.findViewById(R.id.v_expcourieritem_color2);
				viewHolder.ll_expcourieritem_call = 
						(LinearLayout) convertView.findViewById(R.id.ll_expcourieritem_call);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The entry's showOrHide flag decides whether the action panel is shown, so the click
			// and scroll listeners only change flags and notify.
			Wangdian_info wDInfo = infos.get(position);
			if(!wDInfo.isShowOrHide()){
				viewHolder.ll_expcourieritem_showandhide.setVisibility(View.GONE);
			}else{
				viewHolder.ll_expcourieritem_showandhide.setVisibility(View.VISIBLE);				
			}
			//每一轮的循环变色
			int index = position%5;
			// The colour strip cycles through the five colours: position 7 gives index 2, the
			// third colour.
			viewHolder.v_expcourieritem_color1.setBackgroundResource(colors[index]);
			viewHolder.v_expcourieritem_color2.setBackgroundResource(colors[index]);
			// is_reg == 0 shows the call row and hides the invite row. Any other value does the
			// reverse. The direct-send icon below follows the same flag.
			if(wDInfo.getIs_reg() == 0){
				viewHolder.ll_expcourieritem_call.setVisibility(View.VISIBLE);
				viewHolder.ll_expcourieritem_invitation.setVisibility(View.GONE);
			}else{
				viewHolder.ll_expcourieritem_call.setVisibility(View.GONE);
				viewHolder.ll_expcourieritem_invitation.setVisibility(View.VISIBLE);											
			}
			// The avatar is loaded from external storage as /wode/touxiang/user_<id>.jpg when that
			// file exists; otherwise the default courier icon is used, which also clears a
			// recycled row's image.
			File touxiangFile = new File(
					Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/wode/touxiang/",
					"user_" + wDInfo.getId() + ".jpg");
			if(touxiangFile.exists()){
				String touxiangUrl = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/wode/touxiang/";
				String touxiangPicName = "user_" + wDInfo.getId() + ".jpg";
				Bitmap bitmap = BitmapFactory.decodeFile(touxiangUrl
						+ touxiangPicName);
				viewHolder.iv_expcourieritem_headpic
						.setImageBitmap(bitmap);			
			}else{
				viewHolder.iv_expcourieritem_headpic.setImageResource(R.drawable.icon_findexpresscall_counterman);				
			}
			// Any count above zero shows the favourited label. The favourite button writes 1 or
			// -1, so a cancelled entry (-1) shows as not favourited.
			if (wDInfo.getCollection_num() > 0) {
				viewHolder.tv_cull.setText("已收藏");
				viewHolder.iv_cull.setImageResource(R.drawable.yicull);
			} else {
				viewHolder.tv_cull.setText("收藏");
				viewHolder.iv_cull.setImageResource(R.drawable.collection_icon);
			}
			viewHolder.tv_expcourieritem_name.setText(wDInfo.getName());
			// A null score is shown as level 0.
			Integer level = wDInfo.getScore()==null?0:wDInfo.getScore().intValue();
			viewHolder.lcv_expcourieritem_level.setLevel(level);
			viewHolder.tv_expcourieritem_expname.setText(AllInterface.getExpressName(wDInfo.getBrand()));
			viewHolder.tv_expcourieritem_expcompany.setText(wDInfo.getShop_name());
			viewHolder.tv_expcourieritem_expcompanyaddr.setText(wDInfo.getCoord_address());
			// Distances above 1000 are shown in kilometres with two decimals, e.g. 1534 becomes
			// "1.53km"; exactly 1000 stays "1000m".
			if(wDInfo.getDistance() > 1000){
				String distance = String.format("%.2f", wDInfo.getDistance()/1000.0);
				viewHolder.tv_expcourieritem_length.setText(distance + "km");
			}else{
				viewHolder.tv_expcourieritem_length.setText(wDInfo.getDistance() + "m");
			}
			viewHolder.tv_service_times.setText(wDInfo.getService_times() + "单");
			// This icon and its click follow is_reg: nonzero shows the phone icon and dials, zero
			// shows the send icon and opens the send screen.
			if(wDInfo.getIs_reg() != 0){
				viewHolder.iv_expcourieritem_directsend
						.setImageResource(R.drawable.tell_icon);
			}else{
				viewHolder.iv_expcourieritem_directsend
						.setImageResource(R.drawable.send_out_icon);				
			}
			
			// 一键发件
			viewHolder.iv_expcourieritem_directsend.setTag(wDInfo);
			// The listener reads the entry from the view's tag rather than capturing it, so a
			// recycled row acts on the entry it was last bound to.
			viewHolder.iv_expcourieritem_directsend
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Wangdian_info wangDian = (Wangdian_info) v.getTag();
							if(wangDian.getIs_reg() != 0){
								Intent intent = new Intent(
										android.content.Intent.ACTION_CALL, Uri
												.parse("tel:"
														+ wangDian.getMobile()));
								v.getContext().startActivity(intent);
							}else{
								// With no stored user_id, the user is sent to LoginActivity with
								// an empty "service" extra instead of the send screen.
								if(sp.getString("user_id", "").equals("")){
									Intent intent = new Intent();
									intent.putExtra("service","");
									intent.setClass(getActivity(), LoginActivity.class);
									getActivity().startActivity(intent);
								}else{
									Intent sendExpCourierIntent = new Intent();
									// 快递员Id
									sendExpCourierIntent.putExtra("courierId",
											wangDian.getId());
									sendExpCourierIntent
											.putExtra("address", address);
									sendExpCourierIntent.putExtra("district",
											district);
									// The send screen gets the courier id, the address fields
									// carried from address management, and the stored user id.
									sendExpCourierIntent.putExtra("userid", sp.getString("user_id", ""));
									sendExpCourierIntent.setClass(getActivity(),
											SendExpActivity.class);
									getActivity().startActivity(
											sendExpCourierIntent);
								}
							}
						}
					});

			// 详情
			viewHolder.ll_expcourieritem_details.setTag(wDInfo);
			// Opens CourierDetailActivity with the entry's fields as extras. The score is unboxed
			// here with intValue, unlike the null-safe read used for the level view.
			viewHolder.ll_expcourieritem_details
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Wangdian_info wdinfo = (Wangdian_info) v.getTag();
							Intent sendExpCourierIntent = new Intent();
							sendExpCourierIntent.putExtra("collected",
									wdinfo.getIs_favorite());// 是否收藏
							sendExpCourierIntent.putExtra("wangDianInfoId",
									wdinfo.getId());// Id
							sendExpCourierIntent.putExtra("address", address);
							sendExpCourierIntent.putExtra("district", district);
							sendExpCourierIntent.putExtra("detail", "true");// 是否有详情按钮
							sendExpCourierIntent
									.putExtra("phone", wdinfo.getMobile());// 电话
							sendExpCourierIntent.putExtra("name",
									wdinfo.getName());// 昵称
							sendExpCourierIntent.putExtra("brand",
									wdinfo.getBrand());// 快递公司
							sendExpCourierIntent.putExtra("expressname",
									wdinfo.getShop_name());
							sendExpCourierIntent.putExtra("introduce",
									wdinfo.getIntroduce());// 备注
							sendExpCourierIntent.putExtra("scope",
									wdinfo.getScope());// 派送范围
							sendExpCourierIntent.putExtra("receiveCount",
									wdinfo.getService_times());
							sendExpCourierIntent.putExtra("isreg",
									wdinfo.getIs_reg());
							sendExpCourierIntent.putExtra("service_times", wdinfo.getService_times());
							sendExpCourierIntent.putExtra("score", wdinfo.getScore().intValue());
							sendExpCourierIntent.putExtra("collection_num", 
									wdinfo.getCollection_num());
							sendExpCourierIntent.setClass(getActivity(),
									CourierDetailActivity.class);
							getActivity().startActivity(sendExpCourierIntent);
						}
					});

			// 邀请
			viewHolder.ll_expcourieritem_invitation.setTag(position);
			// Looks up the entry by the position stored in the tag, so it uses whatever is in
			// infos at that index when tapped. The user id is set only when one is stored, and the
			// result comes back as INVITE_OK or INVITE_NG.
			viewHolder.ll_expcourieritem_invitation
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Integer position = (Integer) v.getTag();
							Wangdian_info wangdian_info = infos.get(position);
							// 调用邀请接口，邀请人
							InviteCourier iCourier = new InviteCourier();
							iCourier.setCourierId(wangdian_info.getId());
							iCourier.setPhoneNo(wangdian_info.getMobile());
							iCourier.setCreateTime(DateUtils
									.GetAndroidNowTime());
							String strUserId = sp.getString(
									"user_id", "");
							if (!"".equals(strUserId)) {
								iCourier.setUserId(Long.parseLong(strUserId));
							}
							personAction.inviteCourier(iCourier);
						}
					});

			// 收藏
			viewHolder.ll_expcourieritem_collection.setTag(position);
			// Not logged in opens LoginActivity. Otherwise the entry's count is changed right
			// away, before the server replies: 0 sends collection and sets 1, and 1 sends
			// cancelCollection and sets -1. The handler's refresh then redraws the label from that
			// count.
			viewHolder.ll_expcourieritem_collection
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							if(sp.getString("user_id", "").equals("")){
								intent.setClass(v.getContext(), LoginActivity.class);
								SendExpCourierFragment.this.startActivity(intent);
							}else{
								Integer position = (Integer) v.getTag();
								Wangdian_info wdinfo = infos.get(position);
								if (wdinfo.getCollection_num() < 1) {
									// 收藏逻辑
									courier.collection(wdinfo.getId() + "");
									wdinfo.setCollection_num(1);
								} else {
									// 取消收藏
									courier.cancelCollection(wdinfo.getId()
											+ "");
									wdinfo.setCollection_num(-1);
								}
							}
						}
					});
			
			//打电话
			viewHolder.ll_expcourieritem_call.setTag(position);
			// Dials the entry at the tagged position using ACTION_CALL, which starts the call
			// directly rather than opening the dialer.
			viewHolder.ll_expcourieritem_call
			.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Integer index = (Integer) v.getTag();
					Wangdian_info wangdian_info = infos.get(index);
					Intent intent = new Intent(
							android.content.Intent.ACTION_CALL, Uri
									.parse("tel:"
											+ wangdian_info.getMobile()));
					v.getContext().startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds one row's child views so that getView looks them up only once per inflated row; it is
	 * stored as the row view's tag.
	 */
	static class ViewHolder {
		ImageView iv_expcourieritem_directsend;
		TextView tv_expcourieritem_expcompanyaddr;
		TextView tv_expcourieritem_expcompany;
		TextView tv_expcourieritem_expname;
		LevelCustomView lcv_expcourieritem_level;
		TextView tv_expcourieritem_name;
		CircularImage iv_expcourieritem_headpic;
		TextView tv_expcourieritem_length;
		LinearLayout ll_expcourieritem_invitation;
		LinearLayout ll_expcourieritem_details;
		LinearLayout ll_expcourieritem_showandhide;
		LinearLayout ll_expcourieritem_collection;
		LinearLayout ll_expcourieritem_call;
		TextView tv_service_times;
		ImageView iv_cull;
		TextView tv_cull;
		View v_expcourieritem_color1;
		View v_expcourieritem_color2;

	}
	//获取接口地址的定义的常量
	public static final int GETDATEFINISH = 0xfb;
}
