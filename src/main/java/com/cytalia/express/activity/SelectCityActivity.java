/*
 * Second step of the area picker: lists the cities of the province named by the "district" extra,
 * three per row. City rows come from AddressMstDB.findCitys. Names and ids are kept in list and
 * listKey for SelectProvinceAdapter, with clickL handling cell taps. A tap opens
 * SelectDistrictActivity. When that screen returns RESULT_OK for request 8, the chosen district is
 * passed on to this screen's caller and this screen closes.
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

public class SelectCityActivity extends Activity{
	private TextView name;
	private SelectProvinceAdapter adapter = null;
	private List<String> list = new ArrayList<String>();
	private List<String> listKey = new ArrayList<String>();
	private ListView listView = null;
	private String district;
	/**
	 * Sends the tapped cell's tag as "id" and its text as "district" to the district screen.
	 */
	View.OnClickListener clickL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("id", (String)v.getTag());
			intent.putExtra("district",((TextView)v).getText().toString());
			intent.setClass(SelectCityActivity.this, SelectDistrictActivity.class);
			startActivityForResult(intent, 8);
		}
	};
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 8 is forwarded; a cancelled district screen leaves this
		// one open.
		if (resultCode==RESULT_OK && requestCode==8) {
			Bundle b = data.getExtras();
			Intent intent = new Intent();
			Bundle bundle= new Bundle();
			bundle.putString("district", b.getString("district"));
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		}
	}
	//回退
	public void back(View v) {
		this.finish();
	}
	/**
	 * 实例化各个对象
	 */
	public void getControl() {
		listView = (ListView)findViewById(R.id.lv_list);
		name = (TextView)findViewById(R.id.title_name);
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
		// The province name is the first row, so list holds one more entry than listKey.
		list.add(district);
		
		AddressMstDB dao = new AddressMstDB(this);
	 	
		List<String[]> cityList = dao.findCitys(district);
		
		// Each cityList entry is read as [id, name]; three are joined per row with commas, and
		// blanks pad a short last row, e.g. 5 cities give a row of 3 and a row of 2 plus ", ".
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
