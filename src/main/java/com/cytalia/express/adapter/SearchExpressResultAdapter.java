/*
 * Renders one row of a tracking-result list in which each string entry starts with a "yyyy-MM-dd
 * HH:mm" timestamp and carries its detail text after "$$". getView splits each entry into a date
 * label, a time and the detail text. The date label is replaced by a fixed word when it equals the
 * today or yesterday string computed once in the constructor. Row 0 alone gets black text, a
 * larger detail font and an icon chosen by the flag passed in.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.express.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SearchExpressResultAdapter extends ArrayAdapter<String> {
	private List<String> list_express_id;

	private List<String> list_courier;
	Handler handler;

	private float x, ux;
	private String[] express_infos;
	private Context context;
	private boolean flag = false;
	private String courier, courier_2, courier_call, courier_firm, express_id, str2;

	private FindExpressResultAdapterCallback mAdapterCallback;
	private String today, yesterday;

	public interface FindExpressResultAdapterCallback {
		void onClick(View v);
		void onTouch(View v,boolean param);

	}

	public SearchExpressResultAdapter(Context context, List<String> list_express_id,
									  boolean flag, String[] express_infos, Handler handler, FindExpressResultAdapterCallback mAdapterCallback) {
		// getItem reads from the list handed to super here, not from the two copies filled below.
		super(context, 0, list_express_id);
		this.context = context;
		this.flag = flag;
		this.express_infos = express_infos;
		this.handler = handler;
		this.list_express_id = new ArrayList<String>();
		this.list_express_id.addAll(list_express_id);
		this.list_courier = new ArrayList<String>();
		this.list_courier.addAll(list_express_id);
		this.mAdapterCallback = mAdapterCallback;
		// Both date strings are fixed at construction time, so each later comparison in getView
		// uses the day the adapter was built.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		today = sdf.format(calendar.getTime());
		// Calendar is lenient by default, so subtracting one on the first of a month rolls back to
		// the previous month's last day.
		calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) - 1);
		yesterday = sdf.format(calendar.getTime());
	}

	private final int BUILDER_COURIER_SHOW = 9;
	private final int BUILDER_SHOW = 7;
	private String express_name = "", express_name_2;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView, so the position-0
		// colours, font size and icon never carry over to other rows.
		convertView = LayoutInflater.from(getContext()).inflate(
				R.layout.findexpress_result_item, null);
		TextView tv_findexpress_result_time, tv_findexpress_result_date, tv_findexpress_result_detail;
		ImageView iv_findexpress_resultstate;
		LinearLayout ll_findexpress_result_item;

		ll_findexpress_result_item = (LinearLayout) convertView
				.findViewById(R.id.ll_findexpress_result_item);
		tv_findexpress_result_time = (TextView) convertView
				.findViewById(R.id.tv_findexpress_result_time);
		tv_findexpress_result_date = (TextView) convertView
				.findViewById(R.id.tv_findexpress_result_date);
		tv_findexpress_result_detail = (TextView) convertView
				.findViewById(R.id.tv_findexpress_result_detail);
		iv_findexpress_resultstate = (ImageView) convertView
				.findViewById(R.id.iv_findexpress_resultstate);
		// Only the first, newest entry is highlighted; the other rows keep the layout's default
		// styling and no icon is set.
		if (position == 0) {
			tv_findexpress_result_time.setTextColor(context.getResources()
					.getColor(R.color.text_black));
			tv_findexpress_result_date.setTextColor(context.getResources()
					.getColor(R.color.text_black));
			tv_findexpress_result_detail.setTextColor(context.getResources()
					.getColor(R.color.text_black));
			tv_findexpress_result_detail.setTextSize(16.0f);
			// When flag is true the top row shows the exception icon, otherwise the success icon.
			if (flag) {
				iv_findexpress_resultstate.setImageDrawable(context
						.getResources().getDrawable(
								R.drawable.icon_result_exception));
			} else {
				iv_findexpress_resultstate.setImageDrawable(context
						.getResources().getDrawable(R.drawable.icon_success));
			}
		}

		String dev = getItem(position);

		if (dev.length()>15&&dev.substring(0,15).indexOf("$")==-1&&dev.substring(0,15).indexOf("#")!=-1){
		}
		// leading "yyyy-MM-dd HH:mm" part of the entry
		String s = dev.trim().substring(0, dev.indexOf(":") + 6);
		// For the "yyyy-MM-dd HH:mm" prefix, the last '-' is at index 7, so substring(0, 10) keeps
		// exactly "yyyy-MM-dd".
		String s_data = s.substring(0, s.lastIndexOf("-") + 3);
		if (s_data.trim().equals(today)) {
			tv_findexpress_result_date.setText("今天");
		} else if (s_data.trim().equals(yesterday)) {
			tv_findexpress_result_date.setText("昨天");
		} else {
			tv_findexpress_result_date.setText(s_data);
		}
		// The part after the date is " HH:mm"; trimming and taking five characters gives, for
		// example, "10:30", shown as "10 : 30".
		tv_findexpress_result_time.setText(s.substring(s.lastIndexOf("-") + 3)
				.trim().substring(0, 5).replace(":", " : "));
		// The detail is everything after "$$"; if "$$" is absent, indexOf gives -1, so only the
		// first character is dropped.
		tv_findexpress_result_detail.setText(dev.trim().substring(
				dev.indexOf("$$") + 2));
		// A focusable child would take focus from the list row, so the detail text is kept
		// non-focusable.
		tv_findexpress_result_detail.setFocusable(false);
		tv_findexpress_result_detail.setFocusableInTouchMode(false);
		return convertView;

	}
}
