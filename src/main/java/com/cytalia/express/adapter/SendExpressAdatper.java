/*
 * Binds nearby courier and shop entries to list rows and turns each row's buttons into call,
 * login, send, details and invitation actions. getView fills a freshly inflated row from a
 * NearbyInfo, stores the entry, its mobile number or its detail id as view tags, and attaches
 * shared listeners. Each listener reads its tag back on click and builds an Intent for the dialer,
 * LoginActivity, SendExpActivity or CourierDetailActivity, or passes an InviteCourier to
 * personAction. The address and district given at construction travel unchanged as extras to the
 * send and details screens, and the "config" preferences supply the logged-in user id.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.activity.CourierDetailActivity;
import com.cytalia.express.activity.LoginActivity;
import com.cytalia.express.activity.SendExpActivity;
import com.cytalia.express.entity.InviteCourier;
import com.cytalia.express.entity.NearbyInfo;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.DateUtils;

import java.lang.reflect.Field;
import java.util.List;

public class SendExpressAdatper extends ArrayAdapter<NearbyInfo> {
	private SharedPreferences sp;
	private String address;
	private String district;
	/**
	 * Stripe colors for the row's color bar, picked by position modulo 5, so the pattern repeats
	 * every five rows.
	 */
	private int[] colors = new int[] { R.color.send_loop_1,
			R.color.send_loop_2, R.color.send_loop_3, R.color.send_loop_4,
			R.color.send_loop_5 };
	private PersonAction personAction;

	/**
	 * Takes a caller-built PersonAction for the invitation request, while the other constructor
	 * builds its own.
	 */
	public SendExpressAdatper(Context context, List<NearbyInfo> objects,
			String address, String district, PersonAction personAction) {
		super(context, 0, objects);
		this.personAction=personAction;
		this.address = address;
		this.district = district;
		// The invitation listener reads sp and personAction.
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public SendExpressAdatper(Context context, List<NearbyInfo> objects,
			String address, String district) {
		super(context, 0, objects);
		this.address = address;
		this.district = district;
		// Without a caller's handler the invitation's reply is not shown.
		personAction = new PersonAction(context, new Handler());
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	/**
	 * Child views of one row; the holder is never stored as the row's tag, so it lives only for
	 * the current getView call.
	 */
	class ViewHolder {
		View v_color;
		LinearLayout ll_favorite;
		ImageView iv_brand;
		TextView tv_name;
		TextView tv_address;
		TextView tv_call;
		ImageView iv_send;
		ImageView iv_call;
		View view_send;
		TextView tv_distance;
		ImageView iv_item_cm;
		TextView v_zjf;
		/** 打电话 */
		View v_telephone;
		/** 邀请入驻 */
		View v_invitation;
		/** 查看详情 */
		View v_details;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and ignores convertView, so every row starts from the
		// layout's defaults; the branches below that only hide a view, with no else, rely on this.
		ViewHolder holder = new ViewHolder();
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.sendexpress_item, null);

		holder.v_color = convertView.findViewById(R.id.v_color);
		holder.ll_favorite = (LinearLayout) convertView
				.findViewById(R.id.ll_sendsexpress_item_favorite);
		holder.iv_brand = (ImageView) convertView
				.findViewById(R.id.iv_sendsexpress_item);
		holder.tv_name = (TextView) convertView
				.findViewById(R.id.tv_sendsexpress_item_name);
		holder.tv_address = (TextView) convertView
				.findViewById(R.id.tv_sendsexpress_item_address);
		holder.tv_call = (TextView) convertView
				.findViewById(R.id.tv_sendsexpress_item_call);
		holder.iv_send = (ImageView) convertView
				.findViewById(R.id.iv_sendsexpress_item_send);
		holder.view_send = convertView.findViewById(R.id.view_sendsexpress_item);
		holder.iv_call = (ImageView) convertView
				.findViewById(R.id.iv_sendsexpress_item_call);
		holder.tv_distance = (TextView) convertView
				.findViewById(R.id.tv_sendsexpress_item_distance);
		holder.iv_item_cm = (ImageView) convertView
				.findViewById(R.id.iv_sendsexpress_item_cm);
		holder.v_zjf = (TextView) convertView
				.findViewById(R.id.view_sendsexpress_zjf);
		holder.v_details = convertView.findViewById(R.id.details);
		holder.v_invitation = convertView.findViewById(R.id.invitation);
		holder.v_telephone = convertView.findViewById(R.id.telephone);

		// Example: position 7 gives index 2, so the row gets send_loop_3.
		int index = position % 5;
		holder.v_color.setBackgroundResource(colors[index]);

		NearbyInfo data = getItem(position);

		try {

			// brand icon is looked up by name: icon_<brand>
			Class c = R.drawable.class;
			// For example, brand "sf" resolves to R.drawable.icon_sf. If no such field exists, the
			// row is bound without a brand icon.
			try {
				Field f = c.getDeclaredField("icon_" + data.getBrand());
				// The field is static, so getInt takes null; an IllegalAccessException is not
				// caught by the inner catch and falls through to the outer fallback.
				int i = f.getInt(null);

				holder.iv_brand.setImageResource(i);
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}

			holder.tv_name.setText(data.getName());
			holder.tv_call.setText(data.getMobile());

			// "cm" entries get the person icon and can show the favorite marker, which appears for
			// any non-empty is_favorite; all other types get the shop icon and no marker.
			if (data.getType().equals("cm")) {

				if (!data.getIs_favorite().equals("")) {
					holder.ll_favorite.setVisibility(View.VISIBLE);
				} else {
					holder.ll_favorite.setVisibility(View.GONE);
				}

				holder.iv_item_cm.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.icon_express_person));
			} else {
				holder.iv_item_cm.setImageDrawable(getContext().getResources()
						.getDrawable(R.drawable.icon_express_shop));
				holder.ll_favorite.setVisibility(View.GONE);
			}

			if ("0".equals(data.getIs_reg())) {
				holder.v_invitation.setVisibility(View.GONE);
			}
			// The invitation listener reads the whole entry back from this tag.
			holder.v_invitation.setTag(data);
			holder.v_invitation.setOnClickListener(invitation);
			// 真实地址
			if (data.getCoord_address().equals("null")) {
				holder.tv_address.setText(data.getShop_name());
			} else {
				holder.tv_address.setText(data.getCoord_address());
			}

			// 支持发件
			if (data.getSupport_express().equals("1")) {

				holder.iv_send.setVisibility(View.VISIBLE);
				holder.view_send.setVisibility(View.VISIBLE);

			} else {

				holder.iv_send.setVisibility(View.GONE);
				holder.view_send.setVisibility(View.GONE);
			}

			holder.iv_send.setTag(position);

			// Both call views carry the raw mobile string; mListener formats it before dialing.
			holder.iv_call.setTag(data.getMobile());
			holder.iv_call.setOnClickListener(mListener);

			holder.v_telephone.setTag(data.getMobile());
			holder.v_telephone.setOnClickListener(mListener);
			holder.v_details.setTag(data);
			holder.v_details.setOnClickListener(details);

			// 距离
			String kilo = "距离" + data.getDistance() + "m";
			// Distance is in meters; above 1000 it becomes kilometers with two decimals and loses
			// the prefix, so "1500" gives "1.50km" while "1000" stays in meters. A non-integer
			// such as "12.5" fails parseInt and keeps the meter text.
			try {
				float k = Integer.parseInt(data.getDistance());
				if (k > 1000) {
					kilo = String.format("%.2f", k / 1000) + "km";
				}

			} catch (Exception e) {

			}
			holder.tv_distance.setText(kilo);
			// sendExpressListener parses this detail id into the courier id.
			holder.v_zjf.setTag(data.getDetail_id());
			holder.v_zjf.setOnClickListener(sendExpressListener);

			// For is_reg "0" the send shortcut takes the call icon's place; any other value shows
			// the call icon instead.
			if ("0".equals(data.getIs_reg())) {
				holder.v_zjf.setVisibility(View.VISIBLE);
				holder.iv_call.setVisibility(View.GONE);
			} else {
				holder.v_zjf.setVisibility(View.GONE);
				holder.iv_call.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// Any failure above, such as a NullPointerException from a null type or address field,
			// lands here; views already bound keep their values, and the row falls back to the
			// plain address with favorite and send hidden.
			e.printStackTrace();
			holder.ll_favorite.setVisibility(View.GONE);
			holder.tv_address.setText(data.getAddress());
			holder.iv_send.setVisibility(View.GONE);
			holder.view_send.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * ACTION_CALL starts the call without the dialer's confirmation step and needs the CALL_PHONE
	 * permission.
	 */
	private OnClickListener mListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent localIntent_se = new Intent("android.intent.action.CALL",
					Uri.parse("tel:" + AllInterface.formatCall(v.getTag()
							.toString())));
			getContext().startActivity(localIntent_se);
		}
	};

	private OnClickListener sendExpressListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag is the entry's detail id. With no saved user_id the click opens login with
			// an empty "service" extra; otherwise SendExpActivity opens for this courier, and
			// Long.valueOf throws NumberFormatException on a non-numeric id.
			String courierId = v.getTag().toString();
			SharedPreferences sp = getContext().getSharedPreferences("config",
					Context.MODE_PRIVATE);
			if (sp.getString("user_id", "").equals("")) {
				Intent i = new Intent();
				i.putExtra("service", "");
				i.setClass(v.getContext(), LoginActivity.class);
				getContext().startActivity(i);
			} else {
				Intent intent = new Intent();
				intent.putExtra("courierId", Long.valueOf(courierId));
				intent.putExtra("address", address);
				intent.putExtra("district", district);
				intent.putExtra("userid", sp.getString("user_id", ""));
				intent.setClass(v.getContext(), SendExpActivity.class);
				getContext().startActivity(intent);
			}
		}

	};

	/**
	 * 查看详情
	 */
	private OnClickListener details = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Detail id and is_reg are parsed to Long and Integer, so non-numeric values throw
			// here before the activity starts.
			NearbyInfo info = (NearbyInfo) v.getTag();
			Intent intent1 = new Intent();
			intent1.putExtra("collected", info.getIs_favorite());
			intent1.putExtra("wangDianInfoId", Long.valueOf(info.getDetail_id()));
			intent1.putExtra("address", address);
			intent1.putExtra("district", district);

			intent1.putExtra("detail", "true");
			intent1.putExtra("phone", info.getMobile());
			intent1.putExtra("name", info.getName());
			intent1.putExtra("brand", info.getBrand());
			intent1.putExtra("expressname", info.getShop_name());
			intent1.putExtra("introduce", info.getIntroduce());
			intent1.putExtra("scope", info.getScope());
			intent1.putExtra("receiveCount", info.getReceiveCount());
			intent1.putExtra("isreg", Integer.valueOf(info.getIs_reg()));
			intent1.putExtra("service_times", info.getService_times());
			intent1.setClass(v.getContext(), CourierDetailActivity.class);
			getContext().startActivity(intent1);
		}
	};

	/**
	 * 邀请入驻
	 */
	private OnClickListener invitation = new OnClickListener() {

		@Override
		public void onClick(View v) {
			NearbyInfo info = (NearbyInfo) v.getTag();
			InviteCourier ic = new InviteCourier();
			ic.setCourierId(Long.parseLong(info.getDetail_id()));
			ic.setPhoneNo(info.getMobile());
			ic.setCreateTime(DateUtils.GetAndroidNowTime());
			// The user id is added only when one is saved, so an invitation from a logged-out user
			// reaches inviteCourier without it.
			String strUserId = sp.getString("user_id", "");
			if (!"".equals(strUserId))
				ic.setUserId(Long.parseLong(strUserId));
			personAction.inviteCourier(ic);
		}
	};
}
