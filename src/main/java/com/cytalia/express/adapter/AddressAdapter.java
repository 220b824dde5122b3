/*
 * Shows a list of Contacts entries as rows of name, phone and address, inflating address_item only
 * when no recycled row is given and keeping its three TextViews in a Holder stored as the row's
 * tag.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;

import java.util.List;

public class AddressAdapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Contacts> datas;
	
	public AddressAdapter(Context context,List<Contacts> datas){
		mInflater=LayoutInflater.from(context);
		this.datas=datas;
	}
	
	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		Holder holder;
		if(convertView==null){
			holder=new Holder();
			convertView=mInflater.inflate(R.layout.address_item, null);
			holder.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
			holder.tv_mobile=(TextView)convertView.findViewById(R.id.tv_mobile);
			holder.tv_address=(TextView)convertView.findViewById(R.id.tv_address);
			
			convertView.setTag(holder);
		}else{
			holder = (Holder)convertView.getTag();
		}
		
		Contacts contacts = datas.get(position);
		holder.tv_name.setText(contacts.getName());
		holder.tv_name.setTag(contacts.getId());
		holder.tv_address.setText(""+contacts.getDistrict()+" "+contacts.getDetailaddress());
		holder.tv_mobile.setText(contacts.getPhone());
		return convertView;
	}
	
	class Holder{
		public TextView tv_name;
		public TextView tv_mobile;
		public TextView tv_address;
	}

}
