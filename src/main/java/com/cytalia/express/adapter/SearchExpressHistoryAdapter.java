/*
 * Binds search history entries of the form "name-code-number-status" to rows that show a company
 * icon, name, tracking number and delivery status, reusing rows through a ViewHolder. A note for
 * the parcel is looked up in the "expresswuliu" preference string, which is read once when the
 * adapter is built. The raw code and status go into view tags for whoever handles the row.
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
import java.util.List;

//查快递history
public class SearchExpressHistoryAdapter extends ArrayAdapter<String>{

	private boolean show_flag;
	private boolean flag;
	private int index;
	private String allexpressremarks;
	/**
	 * Read only in the constructor, so notes saved later appear only after a new adapter is built.
	 */
	private String expresswuliu;
	private List<String> index_list = new ArrayList<>();
	
	public SearchExpressHistoryAdapter(Context context, List<String> objects,boolean flag,int index) {
		super(context, 0, objects);
		allexpressremarks = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("expressremarks", "");
		expresswuliu = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("expresswuliu", "");
		this.flag = flag;
		this.index = index;
	}
	/**
	 * Replaces index_list with the caller's list object; it does not copy it.
	 */
	public void getList(List<String> list){
		index_list = list;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView==null){
			vh= new ViewHolder();
			convertView=LayoutInflater.from(getContext()).inflate(R.layout.findexpress_history_remark_item,null);
			vh.iv_icon=(ImageView)convertView.findViewById(R.id.iv_findexpresshistory_item_express);//快递公司logo
			vh.tv_firmname=(TextView)convertView.findViewById(R.id.tv_findexpresshistory_item_firmname);//快递公司名字
			vh.tv_remarks = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_remarks);//备注
			vh.tv_order = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_order);//快递单号
			vh.tv_status = (TextView) convertView.findViewById(R.id.tv_findexpresshistory_item_status);//物流状态
			vh.ll_remark = (LinearLayout) convertView.findViewById(R.id.ll_findexpress_history_remark);//备注
			vh.iv_select = (ImageView) convertView.findViewById(R.id.iv_findbranch_item);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		
			String item = getItem(position);
			// Parsing "SF-sf-123-signed" gives name "SF", code "sf", number "123" (up to the last
			// "-") and status "signed" (after the first "-"), so the number must contain no "-".
			vh.tv_firmname.setText(item.substring(0,item.indexOf("-")));
			item = item.substring(item.indexOf("-")+1);
			String com_cd = item.substring(0,item.indexOf("-"));
			vh.tv_firmname.setTag(com_cd);
			item = item.substring(item.indexOf("-")+1);
			String express_no ;
			express_no = item.substring(0, item.lastIndexOf("-"));
			vh.tv_order.setText(express_no);
			String remark_all;
			// Entries look like "code-no-number-wuliu-remark/", and the remark runs from after
			// "-wuliu-" (7 chars) to the next "/". "ab-no-123-wuliu-note/" gives "note". When
			// nothing matches, ll_remark is hidden.
			if(expresswuliu.indexOf(com_cd+"-no-"+express_no+"-wuliu-")!=-1)//物流信息
			{
				remark_all = expresswuliu.substring(expresswuliu.indexOf(com_cd+"-no-"+express_no+"-wuliu-"));
				remark_all = remark_all.substring(0, remark_all.indexOf("/")+1);
				String remark = remark_all.substring(remark_all.indexOf("-wuliu-")+7,remark_all.indexOf("/"));
				if(!remark.equals("")){
					vh.ll_remark.setVisibility(View.VISIBLE);
					vh.tv_remarks.setText(remark);
				}else{
					vh.ll_remark.setVisibility(View.GONE);
				}
			}else{
				vh.ll_remark.setVisibility(View.GONE);
			}
			String status = item.substring(item.indexOf("-") + 1);
			// The raw status is kept on the number view for callers, separate from the label
			// shown.
			vh.tv_order.setTag(status);
			// "signed", "签收", "已签收" and "图片签收" show green "已签收". An empty or "null" status
			// clears the text. Anything else shows yellow "在路上".
			if(status.equals("signed")||status.equals("签收")||status.equals("已签收")||status.equals("图片签收")){
				vh.tv_status.setText("已签收");
				vh.tv_status.setTextColor(getContext().getResources().getColor(R.color.green));
			}else if(status.equals("signed")||status.equals("签收")||status.equals("null")||status.equals("")){
				if(status.equals("")||status.equals("null"))
				vh.tv_status.setText("");
			}else{
				vh.tv_status.setText("在路上");
				vh.tv_status.setTextColor(getContext().getResources().getColor(R.color.yellow));
			}
			try{// 通过反射设置icon
				// If there is no icon_<code> field, the error is logged and the row shows icon_all.
				Field f=R.drawable.class.getDeclaredField("icon_"+(com_cd.equals("fedexInter")?"fedexinter":com_cd));
				int ico=f.getInt(null);
				vh.iv_icon.setImageResource(ico);
			}catch(Exception e){
				e.printStackTrace();
				vh.iv_icon.setImageResource(R.drawable.icon_all);
			}
			return convertView;
	}
	 
	/**
	 * Child views cached on each row; iv_select is looked up but not set in getView.
	 */
	class ViewHolder{
		ImageView iv_icon;
		ImageView iv_select;
		LinearLayout ll_remark;
		TextView tv_firmname;
		TextView tv_remarks;
		TextView tv_order;
		TextView tv_status;
	}
}
