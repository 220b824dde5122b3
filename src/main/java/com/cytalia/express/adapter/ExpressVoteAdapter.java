/*
 * Shows entries stored as one string each, "content-add_time-...", as a content line and a
 * shortened time line, reusing row views through a ViewHolder. The time drops everything up to the
 * first "-" after the marker and everything from the last ":"; for example "hi-add_time-aa-bb
 * cc:dd:ee" shows "hi" and "bb cc:dd".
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

public class ExpressVoteAdapter extends ArrayAdapter<String>{

	public ExpressVoteAdapter(Context context,List<String> list) {
		super(context, 0, list);
	}
	
	/**
	 * Caches the two text views on the recycled row so findViewById runs only when a row is first
	 * inflated.
	 */
	public static class ViewHolder{
		TextView tv_content;
		TextView tv_time;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if(convertView==null){
			vh= new ViewHolder();
			convertView=LayoutInflater.from(getContext()). inflate(R.layout.expressvote_item,null);
			vh.tv_time=(TextView) convertView.findViewById(R.id.tv_expressvote_item_time);
			vh.tv_content=(TextView) convertView.findViewById(R.id.tv_expressvote_item_content);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder) convertView.getTag();
		}
		String data=getItem(position);
		String content=data.substring(0,data.indexOf("-add_time-"));
		// The value 10 is the length of "-add_time-", so the time text begins right after the
		// marker.
		String time_temp=data.substring(data.indexOf("-add_time-")+10);
		String time=time_temp.substring(time_temp.indexOf("-")+1);
		time=time.substring(0,time.lastIndexOf(":"));
		vh.tv_content.setText(content);
		vh.tv_time.setText(time);
		return convertView;
	}

}
