/*
 * Last step of the area picker: lists the districts for the city given by the "id" and "district"
 * extras, three per row, using AddressMstDB.findDistricts. A tap returns the cell's tag under
 * "district" with RESULT_OK and closes the screen. SelectCityActivity and SelectProvinceActivity
 * forward that result to their own callers.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.SelectProvinceAdapter;
import com.cytalia.express.util.AddressMstDB;

import java.util.ArrayList;
import java.util.List;

public class SelectDistrictActivity extends Activity{
	private TextView name;
	private SelectProvinceAdapter adapter = null;
	private List<String> list = new ArrayList<String>();
	private List<String> listKey =new ArrayList<String>();
	private ListView listView = null;
	private String district;
	/**
	 * The tapped cell's tag is the returned value; finishing right after setResult hands it to the
	 * caller's onActivityResult.
	 */
	View.OnClickListener clickL = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle bundle= new Bundle();
			bundle.putString("district", (String)v.getTag());
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		}
	};
	/**
	 * 回退
	 * @param v
	 */
	public void back(View v) {
		finish();
	}
	/**
	 * 实例化各个对象
	 */
	public void getControl() {
		listView = (ListView)findViewById(R.id.lv_list);
		name = (TextView) findViewById(R.id.title_name);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_province);
		getControl();
		setData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setData() {
		name.setText("选择区域");
		
		district = this.getIntent().getStringExtra("district");
		// For the four municipalities the heading keeps only the text after the first "-", e.g.
		// "上海-上海市" shows "上海市"; other values just lose the dash, e.g. "广东省-广州市" shows "广东省广州市".
		if (district.startsWith("北京") || district.startsWith("重庆")
				|| district.startsWith("上海") || district.startsWith("天津")) {
				list.add(district.substring(district.indexOf("-") + 1));
			} else {
				list.add(district.replace("-", ""));
			}
		
		AddressMstDB dao = new AddressMstDB(this);
	 	
		// The query gets the unmodified district value; when opened from the province screen no
		// "id" extra is set, so getStringExtra passes null.
		List<String[]> cityList = dao.findDistricts(this.getIntent().getStringExtra("id"), district);
		
		// Same three-per-row packing as the city screen, with blanks padding the last row.
		for (int i = 0; i < cityList.size(); i=i+3) {
			String id = cityList.get(i)[0];
			String value = cityList.get(i)[1];
			if (i+1 < cityList.size()) {
				id = id+","+ cityList.get(i+1)[0];
				value = value+","+ cityList.get(i+1)[1];
				if (i+2 < cityList.size()) {
					id = id+","+ cityList.get(i+2)[0];
					value = value +","+ cityList.get(i+2)[1];
				} else {
					id = id+", ";
					value = value +", ";
				}
			} else {
				id = id +", , ";
				value = value +", , ";
			}
			list.add(value);
			listKey.add(id);
		}
		adapter =new SelectProvinceAdapter(this,list,listKey,clickL);
		listView.setAdapter(adapter);
	}
}
