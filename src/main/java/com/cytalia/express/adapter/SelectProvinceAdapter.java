/*
 * Shows a list where an entry without a comma becomes a single header label and any other entry
 * becomes a row of three cells. The cells are filled from the comma-separated parts. Non-blank
 * cells share one click listener. Each cell also gets a tag from listTag, which is indexed one
 * position behind the main list.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalia.express.R;

import java.util.List;

public class SelectProvinceAdapter extends ArrayAdapter<String> {
	private List<String> listTag = null;
	private View.OnClickListener viewL = null;
	public SelectProvinceAdapter(Context context, List<String> list,
			List<String> listTag, View.OnClickListener viewL) {
		super(context, 0, list);
		this.listTag = listTag;
		this.viewL = viewL;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String val = getItem(position);
		// A comma-free value picks the header layout; the inflated layout differs by entry type,
		// so a fresh view is built each time.
		if (!val.contains(",")) {
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.expressfirm_item_tag, null);
			TextView lineView = (TextView) convertView
					.findViewById(R.id.group_list_item_text);
			lineView.setText(getItem(position));

		} else {

			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.select_province_item, null);

			TextView tv_selectcounty_item_one = (TextView) convertView
					.findViewById(R.id.tv_selectcounty_item_one);
			TextView tv_selectcounty_item_two = (TextView) convertView
					.findViewById(R.id.tv_selectcounty_item_two);
			TextView tv_selectcounty_item_three = (TextView) convertView
					.findViewById(R.id.tv_selectcounty_item_three);
			// String.split drops trailing empty parts, so the value needs three parts, with blanks
			// given as " ", to fill all three cells.
			String[] ary = val.split(",");
			tv_selectcounty_item_one.setText(ary[0]);
			// The first cell is clickable unless it is the empty string; the second and third are
			// clickable unless they are a single space.
			if (!"".equals(ary[0]))
				tv_selectcounty_item_one.setOnClickListener(viewL);
			tv_selectcounty_item_two.setText(ary[1]);
			if (!" ".equals(ary[1]))
				tv_selectcounty_item_two.setOnClickListener(viewL);
			tv_selectcounty_item_three.setText(ary[2]);
			if (!" ".equals(ary[2]))
				tv_selectcounty_item_three.setOnClickListener(viewL);
			// Row at position p reads listTag entry p-1, so position 1 uses entry 0; rows past the
			// end of listTag get no tags.
			if (position-1<listTag.size()) {
				String[] aryTag = listTag.get(position-1).split(",");
				tv_selectcounty_item_one.setTag(aryTag[0]);
				tv_selectcounty_item_two.setTag(aryTag[1].trim());
				tv_selectcounty_item_three.setTag(aryTag[2].trim());
			}
		}

		return convertView;
	}
}
