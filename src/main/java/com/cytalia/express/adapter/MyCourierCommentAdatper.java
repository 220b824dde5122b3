/*
 * Binds UserCommentToCourierInfo items to rows that show a commenter name, a level widget, a time
 * and the comment text, reusing rows through a ViewHolder. Each getView reads one item and copies
 * its fields into the cached views.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.UserCommentToCourierInfo;
import com.cytalia.express.view.LevelCustomView;

import java.util.List;

public class MyCourierCommentAdatper extends ArrayAdapter<UserCommentToCourierInfo> {
	public MyCourierCommentAdatper(Context context,List<UserCommentToCourierInfo> list) {
		super(context, 0,list);
	}

	/**
	 * Holds the four child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView tv_mycourier_item_commentname;
		LevelCustomView lcv_mycourier_item_level;
		TextView tv_mycourier_item_commenttime;
		TextView tv_mycourier_item_commentcontent;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(
					R.layout.tabhost_mycourier_item, null);
			holder.tv_mycourier_item_commentname = (TextView) convertView
					.findViewById(R.id.tv_mycourier_item_commentname);
			holder.lcv_mycourier_item_level = (LevelCustomView) convertView
					.findViewById(R.id.lcv_mycourier_item_level);
			holder.tv_mycourier_item_commenttime = (TextView) convertView
					.findViewById(R.id.tv_mycourier_item_commenttime);
			holder.tv_mycourier_item_commentcontent = (TextView) convertView
					.findViewById(R.id.tv_mycourier_item_commentcontent);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		UserCommentToCourierInfo userCommentToCourierInfo = getItem(position);
		holder.tv_mycourier_item_commentname.setText(userCommentToCourierInfo.getTv_mycourier_item_commentname());
		int lcv_mycourier_item_level = userCommentToCourierInfo.getLcv_mycourier_item_level();
		// Only levels 1 to 5 are applied; for 0, negative or larger values the widget keeps
		// whatever level it last had, which may come from a recycled row.
		if(0<lcv_mycourier_item_level && lcv_mycourier_item_level<=5){
			holder.lcv_mycourier_item_level
			.setLevel(Math.abs(lcv_mycourier_item_level));
		}

		// Called on every bind so recycled rows always use the same size setting.
		holder.lcv_mycourier_item_level.setSizeNoBig(true);
		holder.tv_mycourier_item_commenttime.setText(userCommentToCourierInfo.getTv_mycourier_item_commenttime());
		holder.tv_mycourier_item_commentcontent.setText(userCommentToCourierInfo.getTv_mycourier_item_commentcontent());
		return convertView;
	}
	
	private View.OnClickListener mListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
		}
	};
}
