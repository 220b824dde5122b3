/*
 * Lists courier companies under an optional recommended header and an all-companies header, and
 * acts on a tap according to the "type" extra. setData fills list and listTag before the adapter
 * is created. The tap handler then reads the company code from the tag on the tapped row's text
 * view. The "type" extra must be present, since it is compared with equals throughout.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.ExpressFirmAdapter;
import com.cytalia.express.util.AllInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递公司列表。type为"rule"时选中的公司存入rule_express，"call"时拨打客服电话，""时返回所选公司
 */
public class ExpressFirmActivity extends Activity {

	// 快递公司全称，代码由AllInterface.getComCode取得
	private static final String[] NAMES = { "DHL", "圆通速递", "申通快递", "中通速递", "韵达快递",
			"德邦快递", "EMS", "国通快递", "百世汇通", "汇强快递", "快捷快递", "龙邦速递", "全一快递",
			"全峰快递", "全日通", "如风达", "顺丰速运", "速尔快递", "天天快递", "宅急送", "中国邮政",
			"联邦国际", "联邦", "京东", "联昊通", "能达快递", "UPS", "优速快递", "增益速递", "大洋物流",
			"万象物流", "赛澳递", "远长", "宽容物流", "城市100", "华航快递" };

	private String type;
	/**
	 * Rows in display order: header texts followed by "name-code" strings.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * The entries of list that are section headers rather than companies.
	 */
	private List<String> listTag = new ArrayList<String>();

	public void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expressfirm);
		type = getIntent().getStringExtra("type");
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(type.equals("call") ? "快递公司电话" : "选择快递公司");
		setData();
		ListView lv = (ListView) findViewById(R.id.lv_expressfirm);
		// 选择公司时不显示锁
		lv.setAdapter(new ExpressFirmAdapter(this, list, listTag, type.equals("") ? "no" : type));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TextView tv = (TextView) view.findViewById(R.id.group_list_item_text);
				String code = (String) tv.getTag();
				if (type.equals("call")) {
					// "call" dials the company's service number directly with ACTION_CALL.
					startActivity(new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + AllInterface.getExpressCall(code))));
				} else if (type.equals("rule")) {
					// "rule" stores the code under rule_express in the "config" preferences and
					// closes without setting a result.
					SharedPreferences.Editor editor = getSharedPreferences("config", MODE_PRIVATE).edit();
					editor.putString("rule_express", code);
					editor.commit();
					finish();
				} else {
					// Any other type returns both the shown name and the code to the caller.
					Intent intent = new Intent();
					intent.putExtra("expressfirmname", tv.getText().toString());
					intent.putExtra("express", code);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
	}

	/**
	 * 列表项为"名称-代码"；"lists"(如",sf,yt,")中的公司排在"推荐快递公司"下
	 */
	private void setData() {
		// For example, with lists ",sf,yt," a company whose code is "yt" matches ",yt,", so it
		// appears both under the recommended header and in the full list. The surrounding commas
		// stop a short code from matching inside a longer one.
		String lists = getIntent().getStringExtra("lists");
		List<String> all = new ArrayList<String>();
		List<String> recommend = new ArrayList<String>();
		for (String name : NAMES) {
			String code = AllInterface.getComCode(name);
			// 电话列表只列有电话的公司
			if (type.equals("call") && AllInterface.getExpressCall(code).equals("")) {
				continue;
			}
			all.add(name + "-" + code);
			if (lists != null && lists.indexOf("," + code + ",") != -1) {
				recommend.add(name + "-" + code);
			}
		}
		// The recommended header is added only when at least one company matched.
		if (recommend.size() > 0) {
			listTag.add("推荐快递公司");
			list.add("推荐快递公司");
			list.addAll(recommend);
		}
		listTag.add("全部快递公司");
		list.add("全部快递公司");
		list.addAll(all);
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
}
