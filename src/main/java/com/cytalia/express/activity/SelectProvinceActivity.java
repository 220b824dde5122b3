/*
 * First step of the area picker: shows a fixed grid of popular cities and province names. A tagged
 * cell is a popular city and goes straight to SelectDistrictActivity with its tag. An untagged
 * cell is a province. Municipalities open the district screen with a "name-name市" value. Other
 * provinces are expanded to their full name and open SelectCityActivity. Any OK result for request
 * 8 is passed up to this screen's caller and the screen closes, so a district chosen deeper in the
 * chain travels back through each screen.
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

import java.util.ArrayList;
import java.util.List;

public class SelectProvinceActivity extends Activity{
	private TextView name;
	private SelectProvinceAdapter adapter = null;
	private List<String> list = new ArrayList<String>();
	private List<String> listKey = new ArrayList<String>();
	private ListView listView = null;
	View.OnClickListener clickL = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// A null tag marks a province cell, whose text is the short province name.
			if (v.getTag()==null) {
				String inValue = ((TextView)v).getText().toString();
				// A substring test on the joined municipality names; a match builds a value such
				// as "北京-北京市", whose prefix SelectDistrictActivity checks.
				if ("北京,重庆,上海,天津".contains(inValue)) {
					Intent intent = new Intent();
					intent.putExtra("district", inValue+"-"+inValue+"市");
					intent.setClass(SelectProvinceActivity.this, SelectDistrictActivity.class);
					startActivityForResult(intent, 8);
				} else {
					// Turns the short name into the name used for the city query: three get their
					// autonomous-region names, 西藏 and 新疆 stay unchanged, and the rest get 省, e.g.
					// 广东 becomes 广东省.
					if ("广西".equals(inValue)) {
						inValue = "广西壮族自治区";
					} else if ("宁夏".equals(inValue)) {
						inValue = "宁夏回族自治区";
					} else if ("内蒙古".equals(inValue)) {
						inValue = "内蒙古自治区";
					} else if ("西藏".equals(inValue)) {
						inValue = inValue;
					} else if ("新疆".equals(inValue)) {
						inValue = inValue;
					} else {
						inValue = inValue + "省";
					}
					Intent intent = new Intent();
					intent.putExtra("district", inValue);
					intent.setClass(SelectProvinceActivity.this, SelectCityActivity.class);
					startActivityForResult(intent, 8);
				}
			} else {
				Intent intent = new Intent();
				intent.putExtra("district", (String) v.getTag());
				intent.setClass(SelectProvinceActivity.this, SelectDistrictActivity.class);
				startActivityForResult(intent, 8);
			}
		}
	};
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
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
		// Only the four popular-city rows get a listKey entry; their keys are "province-city"
		// values in the same order as the names.
		list.add("热门城市");
		list.add("北京市,上海市,广州市");
		listKey.add("北京-北京市,上海-上海市,广东省-广州市");
		list.add("深圳市,杭州市,东莞市");
		listKey.add("广东省-深圳市,浙江省-杭州市,广东省-东莞市");
		list.add("苏州市,嘉兴市,温州市");
		listKey.add("江苏省-苏州市,浙江省-嘉兴市,浙江省-温州市");
		list.add("泉州市,宁波市,佛山市");
		listKey.add("福建省-泉州市,浙江省-宁波市,广东省-佛山市");
		list.add("选择省份");
		// Province names, three per row; blank cells pad the last row.
		list.add("安徽,北京,重庆");
		list.add("福建,甘肃,广东");
		list.add("广西,贵州,海南");
		list.add("河北,河南,黑龙江");
		list.add("湖北,湖南,吉林");
		list.add("江苏,江西,辽宁,");
		list.add("宁夏,内蒙古,青海");
		list.add("山东,山西,上海");
		list.add("陕西,四川,天津");
		list.add("西藏,新疆,云南");
		list.add("浙江, , ");
		adapter =new SelectProvinceAdapter(this,list,listKey,clickL);
		listView.setAdapter(adapter);
	}
}
