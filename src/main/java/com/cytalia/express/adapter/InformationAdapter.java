/*
 * Binds InformationInfo items to rows that show a title, a description and a time, reusing rows
 * through a ViewHolder. Each item's url is stored as the title view's tag, so code that handles
 * the row can read it from the view.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.InformationInfo;

import java.util.List;

//消息
public class InformationAdapter extends ArrayAdapter<InformationInfo>{

	public InformationAdapter(Context context,List<InformationInfo> list) {
		super(context, 0, list);
	}
	/**
	 * Overwritten on each getView call; it holds only the most recently bound item.
	 */
	private InformationInfo info;
	public static class ViewHolder{
		TextView tv_title;
		TextView tv_description;
		TextView tv_time;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// When a recycled row is given, this holder is replaced by the one stored in the row's
		// tag.
		ViewHolder vh= new ViewHolder();
		if(convertView==null){
			convertView=LayoutInflater.from(getContext()). inflate(R.layout.information_item,null);
			vh.tv_title=(TextView) convertView.findViewById(R.id.tv_information_title);
			vh.tv_description=(TextView) convertView.findViewById(R.id.tv_information_description);
			vh.tv_time=(TextView) convertView.findViewById(R.id.tv_information_time);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		info=getItem(position);
		vh.tv_title.setText(info.getTitle());
		vh.tv_description.setText(info.getDescription());
		vh.tv_time.setText(info.getTime());
		// The url goes on the title view, not on the row, so a reader must look up
		// tv_information_title to get it.
		vh.tv_title.setTag(info.getUrl());
		return convertView;
	}

}
