/*
 * Lists region strings of the form province-city-county, splitting each into three clickable
 * TextViews. Clicks go to an optional callback, with the full string available as the view's tag.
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

public class ChooseCountyAdapter extends ArrayAdapter<String>{
	private Context context;
	private SelectCountyAdapterCallback mAdapterCallback;
	
	/**
	 * Shared by every TextView; it does nothing when no callback was given.
	 */
	private View.OnClickListener mListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mAdapterCallback != null){
				mAdapterCallback.onClick(v);
			}
		}
	};
	
	public ChooseCountyAdapter(Context context,List<String> list, SelectCountyAdapterCallback adapterCallback){
		super(context, 0, list);
		this.context=context;
		this.mAdapterCallback = adapterCallback;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
	    String item = getItem(position);  
	    // Inflates a fresh row on each call instead of reusing convertView.
	    convertView = LayoutInflater.from(getContext()).inflate(R.layout.select_province_item, null);
	    // Splits at the first and last '-': "A-B-C" gives "A", "B" and "C", and "A-B-C-D" gives
	    // city "B-C". An item needs at least two dashes, because with one or none these substring
	    // calls throw.
	    String province=item.substring(0, item.indexOf('-'));
	    String city=item.substring(item.indexOf('-')+1, item.lastIndexOf('-'));
	    String county=item.substring(item.lastIndexOf('-')+1);
	    TextView tvOne = (TextView) convertView.findViewById(R.id.tv_selectcounty_item_one);
	    TextView tvTwo = (TextView) convertView.findViewById(R.id.tv_selectcounty_item_two);
	    TextView tvThree = (TextView) convertView.findViewById(R.id.tv_selectcounty_item_three);
	    String[] texts = { province, city, county };
	    TextView[] tvs = { tvOne, tvTwo, tvThree };
	    for (int i = 0; i < tvs.length; i++) {
	        tvs[i].setText(texts[i]);
	        tvs[i].setTag(item);
	        tvs[i].setOnClickListener(mListener);
	    }
	    return convertView;  
	}
	
	public interface SelectCountyAdapterCallback {

        void onClick(View v);
    }  
}
