/*
 * Renders one row per packed string, either from the query history or from the company suggestions
 * for a typed number. getView parses each string into code, number, remark, status and time. Rows
 * reuse a ViewHolder kept in the view's tag, so every branch must reset each field it may have
 * changed on an earlier row. The image tag set here carries the row's code and number out of the
 * adapter.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;

import java.lang.reflect.Field;
import java.util.List;

//查快递:历史记录和按单号规则推荐的快递公司
public class SearchExpressRuleAdapter extends ArrayAdapter<String>{

	/**
	 * The number the user typed. Suggestion rows that carry no number of their own use it.
	 */
	private String order_number;
	private boolean isRule;
	/**
	 * Text of the choose-company entry. It is read once from resources and compared against each
	 * item.
	 */
	private String select_com;

	/**
	 * isRule false: history rows "remark-remark-code-number-status-time-time".
	 * isRule true: suggestions for the typed order_number, each "code" or
	 * "code--number--status", the last one the "choose company" entry.
	 * The image's tag is "code_number" in both.
	 */
	public SearchExpressRuleAdapter(Context context, List<String> objects, String order_number, boolean isRule) {
		super(context, 0, objects);
		this.order_number = order_number;
		this.isRule = isRule;
		select_com = context.getResources().getString(R.string.i_select_com);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			vh = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.searchexpress_rule_item, null);
			vh.iv_icon = (ImageView) convertView.findViewById(R.id.iv_findexpress_rule_item);//快递公司logo
			vh.tv_name = (TextView) convertView.findViewById(R.id.tv_findexpress_rule_item_name);//快递公司名字
			vh.tv_order = (TextView) convertView.findViewById(R.id.tv_findexpress_rule_item_order);//快递单号
			vh.tv_remark = (TextView) convertView.findViewById(R.id.tv_findexpress_rule_item_remark);//备注
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_findexpress_rule_item_status);//物流状态
			vh.tv_time = (TextView) convertView.findViewById(R.id.tv_findexpress_rule_item_time);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}

		String item = getItem(position);
		String code;
		String number;
		String remark = "";
		String status = "";
		String time = "";
		if(isRule && item.equals(select_com)){
			// The "choose company" row: only its remark text, which the list listeners compare.
			vh.iv_icon.setTag(null);
			vh.iv_icon.setVisibility(View.INVISIBLE);
			vh.tv_name.setText("");
			vh.tv_order.setText("");
			vh.tv_remark.setText(select_com);
			vh.tv_status.setText("");
			vh.tv_time.setText("");
			return convertView;
		}
		if(isRule){
			// "code--number--status" is a number the server knows; a bare "code" is a company
			// that the typed number may belong to.
			if(item.indexOf("--")>-1){
				String[] ary = item.split("--");
				code = ary[0];
				// "sf--" splits to just {"sf"} because split drops trailing empty strings, so the
				// number falls back to order_number. "sf--123" gives an empty status.
				number = ary.length>1 ? ary[1] : order_number;
				status = ary.length>2 ? ary[2] : "";
			}else{
				code = item;
				number = order_number;
			}
		}else{
			// "R-remark-sf-123-x-time-T" gives remark "R", code "sf", number "123", status "x"
			// and time "T".
			remark = item.substring(0, item.indexOf("-remark-"));
			item = item.substring(item.indexOf("-remark-")+8);
			// The time part is optional; without "-time-", time stays "".
			if(item.indexOf("-time-")>-1){
				time = item.substring(item.indexOf("-time-")+6);
				item = item.substring(0, item.indexOf("-time-"));
			}
			code = item.substring(0, item.indexOf("-"));
			item = item.substring(item.indexOf("-")+1);
			// The status is everything after the number's dash, so a status that contains dashes
			// stays whole.
			number = item.indexOf("-")>-1 ? item.substring(0, item.indexOf("-")) : item;
			status = item.indexOf("-")>-1 ? item.substring(item.indexOf("-")+1) : "";
		}
		// Visibility is restored because a recycled view may come from the choose-company row,
		// which hid the icon.
		vh.iv_icon.setVisibility(View.VISIBLE);
		vh.iv_icon.setTag(code+"_"+number);
		vh.tv_name.setText(AllInterface.getExpressName(code));
		vh.tv_order.setText(number);
		vh.tv_remark.setText(remark);
		vh.tv_time.setText(time);
		// "signed", or any text containing 签收, counts as delivered. "" or "null" shows nothing.
		// Anything else counts as in transit.
		if(status.equals("signed")||status.contains("签收")){
			vh.tv_status.setText("已签收");
			vh.tv_status.setTextColor(getContext().getResources().getColor(R.color.green));
		}else if(status.equals("")||status.equals("null")){
			// The text color is not reset here, but the text is empty, so a leftover color never
			// shows.
			vh.tv_status.setText("");
		}else{
			vh.tv_status.setText("在路上");
			vh.tv_status.setTextColor(getContext().getResources().getColor(R.color.yellow));
		}
		try{// 通过反射设置icon
			// The drawable is found by name, so code "sf" reads R.drawable.icon_sf. "fedexInter"
			// is lowercased because resource names are lowercase. A code with no drawable clears
			// the image, so a recycled view does not keep an old logo.
			Field f=R.drawable.class.getDeclaredField("icon_"+(code.equals("fedexInter")?"fedexinter":code));
			vh.iv_icon.setImageResource(f.getInt(null));
		}catch(Exception e){
			vh.iv_icon.setImageDrawable(null);
		}
		return convertView;
	}

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder{
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_order;
		TextView tv_remark;
		TextView tv_status;
		TextView tv_time;
	}
}
