/*
 * Binds order-history strings to rows, parsing each string into order id, time, address, status
 * and firm code. The firm code picks both a drawable by reflection and a display name from a fixed
 * map, and the status picks a label and a color. When flag is set, each row also shows a selection
 * icon driven by index and by the list passed to getList. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.express.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SendExpressHistoryAdapter extends ArrayAdapter<String> {

	class ViewHolder {
		ImageView iv;
		TextView tv_firmname;
		TextView tv_address;
		TextView tv_time;
		TextView tv_status;
		LinearLayout right;
		ImageView iv_select;
	}

	private Context context;
	private boolean flag;
	/**
	 * Only its size is read: any non-empty list marks every row as selected.
	 */
	private List<String> index_list = new ArrayList<String>();
	/**
	 * Position of the selected row; -2 marks all rows as selected.
	 */
	private int index;
	private boolean show_flag;

	public SendExpressHistoryAdapter(Context context, List<String> objects,
			boolean flag, int index) {
		super(context, 0, objects);
		this.context = context;
		this.flag = flag;
		this.index = index;

	}

	/**
	 * Keeps the given list reference; rows reflect it only on their next getView.
	 */
	public void getList(List<String> index_list) {
		this.index_list = index_list;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();

		// A recycled row already carries its holder as its tag, so views are looked up only when
		// inflating.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.findbranch_item, null);
			holder.iv = (ImageView) convertView
					.findViewById(R.id.iv_branch_item_express);
			holder.tv_firmname = (TextView) convertView
					.findViewById(R.id.tv_branch_item_firmname);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_branch_item_address);
			holder.tv_time = (TextView) convertView
					.findViewById(R.id.tv_branch_item_time);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_branch_item_status);
			holder.right = (LinearLayout) convertView
					.findViewById(R.id.rl_branch_right);
			holder.iv_select = (ImageView) convertView
					.findViewById(R.id.iv_findbranch_item);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		show_flag = false;
		if (flag) {
			holder.iv_select.setVisibility(View.VISIBLE);
			// Clears any icon a recycled row still shows before deciding whether this row is
			// selected.
			holder.iv_select.setImageDrawable(null);
			if (index_list.size() > 0) {
				holder.iv_select.setImageResource(R.drawable.goods1_icon);
			}
			if (position == index || index == -2) {
				holder.iv_select.setImageResource(R.drawable.goods1_icon);

			}
		}
		String data = getItem(position);

		// item format: orderId,<5 chars>time<3 chars>/address.status,firm
		String orderId = data.substring(0, data.indexOf(","));
		// Example: "42,XXXXX10:30ABC/Main St.dealed,sf" gives orderId "42", time "10:30", address
		// "Main St", status "dealed" and firm "sf". The address ends at the first dot and the
		// status at the last comma; a string missing a separator throws
		// StringIndexOutOfBoundsException, since this parsing sits outside the try.
		String rest = data.substring(data.indexOf(",") + 1);
		String time = rest.substring(5, rest.indexOf("/") - 3);
		String tv_address = rest.substring(rest.indexOf("/") + 1,
				rest.indexOf("."));
		String status = rest.substring(rest.indexOf(".") + 1,
				rest.lastIndexOf(","));
		String firm = rest.substring(rest.lastIndexOf(",") + 1);
		holder.tv_time.setText(time);
		holder.tv_address.setText(tv_address);
		// Cleared first because the view may be recycled; "wait_deal" is labeled before the try,
		// so its label shows even when the firm icon lookup fails.
		holder.tv_status.setText("");
		if (status.equals("wait_deal")) {
			holder.tv_status.setText("待受理");
			holder.tv_status.setTextColor(getContext().getResources().getColor(
					R.color.green));
		}
		try {
			Class cls = R.drawable.class;
			// A firm without an icon_<firm> drawable throws NoSuchFieldException, which skips the
			// firm name and the remaining status labels and shows the generic order icon.
			Field f = cls.getDeclaredField("icon_" + firm);
			int icon = f.getInt(null);
			holder.iv.setImageResource(icon);

			// Twenty firm codes map to display names; a code missing from the map yields null,
			// which leaves the name empty.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("dhl", "DHL快递");
			map.put("dp", "德邦物流");
			map.put("ems", "EMS");
			map.put("gt", "国通快递");
			map.put("ht", "汇通快递");
			map.put("hq", "汇强快递");
			map.put("kj", "快捷速递");
			map.put("lb", "龙邦速递");
			map.put("qy", "全一快递");
			map.put("qf", "全峰快递");
			map.put("qrt", "全日通");
			map.put("rfd", "如风达");
			map.put("sto", "申通快递");
			map.put("sf", "顺丰快递");
			map.put("se", "速尔快递");
			map.put("tt", "天天快递");
			map.put("yt", "圆通快递");
			map.put("zt", "中通快递");
			map.put("yd", "韵达快递");
			map.put("zjs", "宅急送");

			holder.tv_firmname.setText(map.get(firm));
			holder.tv_firmname.setTag(orderId);

			// "dealed" and "pickup" share one label; any status not listed keeps the empty text
			// set earlier.
			if (status.equals("dealed") || status.equals("pickup")) {
				holder.tv_status.setText("已受理");
				holder.tv_status.setTextColor(getContext().getResources()
						.getColor(R.color.showCustom));
			} else if (status.equals("canceled")) {
				holder.tv_status.setText("已取消");
				holder.tv_status.setTextColor(getContext().getResources()
						.getColor(R.color.useLogo));
			} else if (status.equals("rejected")) {
				holder.tv_status.setText("拒绝处理");
				holder.tv_status.setTextColor(getContext().getResources()
						.getColor(R.color.showCustom));
			} else if (status.equals("closed")) {
				holder.tv_status.setText("已关闭");
				holder.tv_status.setTextColor(getContext().getResources()
						.getColor(R.color.useLogo));
			}
		} catch (Exception e) {
			e.printStackTrace();
			holder.iv.setImageResource(R.drawable.icon_order);
		}
		return convertView;
	}

}
