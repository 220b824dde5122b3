/*
 * Builds rows for branch search results, inflating a new row on each call. Each item is a
 * comma-separated string whose fields are company code, company name, address, phone and remarks,
 * and whose last field, when it is "inside", makes the send icon visible. The send icon hands the
 * whole row to SendCallback. The phone icon either starts a call or shows a toast when no number
 * is known.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;

import java.lang.reflect.Field;
import java.util.List;

//寻找网点history
public class SearchBranchAdapter extends ArrayAdapter<String>{

	/**
	 * Stored at construction; none of the shown methods read it.
	 */
	private boolean isSendexpress;
	private String skip;
	private Context c;
	/**
	 * Receives the send icon clicks; its click gets the row view, not the icon.
	 */
	private SendCallback callback;
	public SearchBranchAdapter(Context context, List<String> objects,boolean isSendexpress,String skip,SendCallback callback) {
		super(context, 0, objects);
		this.isSendexpress = isSendexpress;
		this.skip = skip;
		this.c = context;
		this.callback = callback;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.findexpress_history_item, null);
		ImageView iv_icon = (ImageView)view.findViewById(R.id.iv_findexpresshistory_item_express);//快递公司logo
		LinearLayout ll = (LinearLayout)view.findViewById(R.id.ll_findexpress_history_text);
		LinearLayout.LayoutParams params=(LinearLayout.LayoutParams)ll.getLayoutParams();
		// Sets the text block to 190dp in pixels, rounded to the nearest pixel: at density 2.0
		// this gives 380.5, which truncates to 380.
		params.width = (int) (190*(c.getResources().getDisplayMetrics().density)+0.5);
		ll.setLayoutParams(params);
		c.getSharedPreferences("config", Context.MODE_PRIVATE).getString("findbranchaddress", "");
		final ImageView iv_send_branch = (ImageView)view.findViewById(R.id.iv_findexpresshistory_item_send);//是否为上门网点
		ImageView iv_call = (ImageView)view.findViewById(R.id.iv_findexpresshistory_item);
		String item = getItem(position);
		//获得快递公司缩写,如ys
		TextView tv_firmname = (TextView)view.findViewById(R.id.tv_findexpresshistory_item_firmname);
			// Remarks must be followed by a comma, so items need at least six fields;
			// "ys,Name,Addr,123,note,inside" gives in "ys", fir "Name", address "Addr", call
			// "123", remarks "note", and shows the send icon.
			String in = item.substring(0,item.indexOf(","));//快递公司缩写
			item = item.substring(item.indexOf(",")+1);
			String fir = item.substring(0,item.indexOf(","));//快递公司名字
			tv_firmname.setText(fir);
			item = item.substring(item.indexOf(",")+1);
			String address = item.substring(0,item.indexOf(","));
			item = item.substring(item.indexOf(",")+1);
			final String call = item.substring(0,item.indexOf(","));
			item = item.substring(item.indexOf(",")+1);
			String remarks = item.substring(0,item.indexOf(","));//备注
			if(item.substring(item.lastIndexOf(",")+1).equals("inside")){
				iv_send_branch.setVisibility(View.VISIBLE);
			}
			// Packs "phone,code,address" into the name view's tag so a SendCallback can recover
			// the branch from the row view it receives.
			tv_firmname.setTag(call+","+in+","+address);
		
			
			TextView tv_order = (TextView)view.findViewById(R.id.tv_findexpresshistory_item_order);
			TextView tv_express_name = (TextView)view.findViewById(R.id.tv_findexpress_history_express_name);//快递名字全称
			tv_express_name.setText(AllInterface.getExpressName(in));
			// This text is overwritten below.
			if(call.equals("")||call.equals("null")){
				tv_order.setText(remarks);
			}
			// Without an icon_<code> drawable the row keeps its default icon; listeners and phone
			// text are set either way.
			try{// 通过反射设置icon
				Field f=R.drawable.class.getDeclaredField("icon_"+in);
				int ico=f.getInt(null);
				iv_icon.setImageResource(ico);
			}catch(Exception e){
				e.printStackTrace();
			}
				View.OnClickListener sendListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passes the row view rather than v, so the receiver can reach
						// tv_findexpresshistory_item_firmname and its tag.
						callback.click(view);
					}
				};
				iv_send_branch.setOnClickListener(sendListener);
				View.OnClickListener callListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(call.equals("")||call.equals("null")){
							Utility.showToast(c,"对不起,未找到该网点电话!");
						}else{
							// ACTION_CALL dials the number directly, which Android allows only
							// when the app holds the CALL_PHONE permission.
							String number = AllInterface.formatCall(call);
							Intent callIntent = new Intent("android.intent.action.CALL",
									Uri.parse("tel:" + number));
							c.startActivity(callIntent);
						}
					}
				};
				iv_call.setOnClickListener(callListener);
				// The phone line is always shown and gets the remarks above it when they are
				// present, for example "note\n电话:123".
				if(remarks.equals("")||remarks.equals("null")){
					tv_order.setText("电话:"+call);
				}else{
					tv_order.setText(remarks+"\n"+"电话:"+call);
				}
		return view;
	}
	/**
	 * Implemented by the host screen to react to a tap on a branch's send icon.
	 */
	public interface SendCallback{
		void click(View v);
	}
}
