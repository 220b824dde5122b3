/*
 * Shows saved sender addresses as one-line rows, joining the district, with its dashes removed, to
 * the detail address; for example district "A-B" with "Room 1" shows "ABRoom 1". An entry whose
 * detail address equals the fixed marker text is drawn centered in blue instead.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;

import java.util.List;

/**
 * 发件快递里的发货地址适配器
 */
public class SendsExpressAddressAdapter extends ArrayAdapter<Contacts> {

	public SendsExpressAddressAdapter(Context context, List<Contacts> objects) {
		super(context, 0, objects);
	}

	class ViewHolder {
		TextView tv_address;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.sendexpress_addresslib_item, null);
			holder.tv_address = (TextView) convertView
					.findViewById(R.id.tv_sendexpress_addresslib_address);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		Contacts data = getItem(position);

		// 没有地址
		if (("这些地址都不要了").equals(data.getDetailaddress())) {
			// Gravity and color are set in both branches because a recycled row may still carry
			// the other style.
			holder.tv_address.setGravity(Gravity.CENTER_HORIZONTAL);
			holder.tv_address.setTextColor(getContext().getResources()
					.getColor(R.color.text_blue));
			holder.tv_address.setText(data.getDetailaddress());

		} else {

			holder.tv_address.setGravity(Gravity.LEFT);
			holder.tv_address.setTextColor(getContext().getResources()
					.getColor(R.color.text_gray));
			holder.tv_address.setText(data.getDistrict().replace("-", "") + data.getDetailaddress());

			// Only real addresses carry their Contacts as a tag; the marker row gets no new tag.
			holder.tv_address.setTag(data);
		}
		return convertView;
	}
}
