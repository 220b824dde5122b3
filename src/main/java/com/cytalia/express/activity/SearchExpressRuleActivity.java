/*
 * Lets the user type a waybill number, picks a carrier for it and opens the query result. Each
 * text change calls refresh. For 8 to 18 characters, refresh builds list from the saved preferred
 * carrier codes, then from AllInterface.getExpressNoForRule, capped at maxDisp, and appends a
 * select-company row. The find button, the Enter key and list taps set the shared fields express
 * and orderNumber, then call findexpress. findexpress checks both fields and the network before
 * opening SearchExpressResultActivity. onResume reloads the preferred codes and, if rule_express
 * holds a carrier code, consumes it and queries at once.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.SearchExpressRuleAdapter;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

public class SearchExpressRuleActivity extends Activity{
	/**
	 * Candidate carrier codes shown in lv, rebuilt by refresh; its first entry is the default
	 * carrier for the find button and the Enter key.
	 */
	private List<String> list;
	private TextView tv_find;//确定
	private EditText et_order_number;//办单运单号
	private ListView lv;
	private SearchExpressRuleAdapter adapter;	
	/**
	 * Set by each caller just before findexpress; it stays empty when no carrier could be chosen.
	 */
	private String express; //公司代码
	private String orderNumber;//办单号
	/**
	 * Visible only while refresh has built suggestions for 8 to 18 characters.
	 */
	private View view;
	private InputMethodManager manager;
	/**
	 * Codes joined with "-", read from the "config" preferences in onCreate and again in onResume
	 * so changes made elsewhere apply on return.
	 */
	private String lockexpress; //个人常用公司Code
	/**
	 * Caps carrier suggestions only; the select-company row is appended after the cap, so list can
	 * reach 6 entries.
	 */
	private int maxDisp=5; //最大显示条数
	/**
	 * 开始查询
	 */
	public void findexpress() {
		// An empty code comes from the button or Enter key when fewer than 8 characters were typed
		// or no carrier was suggested, so the message asks for a valid number.
		if (express.equals("")) {
			Utility.showToast(this,"请输入正确运单号!");
		} else {
			if (orderNumber.equals("")) {
				Utility.showToast(this,"请输入运单号!");
				return;
			}
			ConnectivityManager con = (ConnectivityManager) getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networks = con.getActiveNetworkInfo();
			if (con == null || networks == null || !networks.isAvailable()) {
				Utility.showToast(this,"网络连接不上,要不您等会再试试!");
			} else {
				Intent intent = new Intent();
				intent.putExtra("express_no", express);
				intent.putExtra("order_number", orderNumber);
				intent.setClass(this, SearchExpressResultActivity.class);
				startActivity(intent);
				// Finishing removes this screen from the back stack, so backing out of the result
				// screen does not return here.
				this.finish();
			}
		}
	}
	/**
	 * 实例化各个对象
	 */
	public void getControl() {
		tv_find = (TextView)findViewById(R.id.tv_findexpress_rule_find);
		et_order_number = (EditText)findViewById(R.id.et_findexpressrule_order_number);
		lv = (ListView)findViewById(R.id.lv_findexpress_rule);
		view = findViewById(R.id.view_findexpress_rule);
		manager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's current state rather than setting a fixed one.
        manager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 设置监听
	 */
	public void setListener() {
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				TextView rem =(TextView)itemView.findViewById(R.id.tv_findexpress_rule_item_remark);
				// The select-company row is recognised by its remark text; it opens
				// ExpressFirmActivity with type "rule" instead of querying, and onResume checks
				// rule_express on return.
				if (rem.getText().toString().equals(getResources().getString(R.string.i_select_com))) {
					Intent intent = new Intent();
					intent.putExtra("type", "rule");
					intent.setClass(SearchExpressRuleActivity.this, ExpressFirmActivity.class);
					startActivity(intent);
				} else {
					ImageView iv =(ImageView)itemView.findViewById(R.id.iv_findexpress_rule_item);
					// The image tag is read as "code_number": text before the first "_" becomes
					// express and the rest orderNumber, e.g. "ab_12345678" gives "ab" and
					// "12345678".
					String conOrderNumber = iv.getTag().toString();
					express = conOrderNumber.substring(0, conOrderNumber.indexOf("_"));
					orderNumber = conOrderNumber.substring(conOrderNumber.indexOf("_")+1);
					findexpress();
				}
			}
		});
		lv.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
                // Hides the keyboard once the list is dragged; returning false leaves scrolling
                // and item clicks to the list.
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
            		//隐藏键盘
					manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
	                        InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return false;
			}
		});
		//设置监听--查询按钮
		tv_find.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				express = "";
				// Size above 1 means at least one carrier precedes the select-company row;
				// otherwise express stays empty and findexpress shows the invalid-number message.
				if ((et_order_number.length() >= 8) && (list != null) && (list.size()>1)){
					express = list.get(0);
				}
				orderNumber=et_order_number.getText().toString();
				findexpress();
			}
		});
		tv_find.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent evn) {
				// Greys the text while pressed and restores black on release; returning false lets
				// the click listener still fire.
				if (evn.getAction() == MotionEvent.ACTION_DOWN) { 
					tv_find.setTextColor(getResources().getColor(R.color.text_gray));
				} 
				if (evn.getAction() == MotionEvent.ACTION_UP) { 
					tv_find.setTextColor(getResources().getColor(R.color.text_black));
				} 
				return false;
			}
		});
		//设置监听--运单号输入框
		et_order_number.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Rebuilds the suggestions on every edit, including the setText done by setDate.
				refresh();
			}
		});
		//设置监听--运单号输入框
		et_order_number.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_ENTER  
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					express = "";
					// Uses the same carrier choice as the find button; returning false lets the
					// key event continue.
					if ((et_order_number.length() >= 8)&& (list.size()>1)) {
						express = list.get(0);
					}
					orderNumber = et_order_number.getText().toString();
					findexpress();
				}
				return false;
			}
		});
	}
	/**
	 * 设置数据
	 */
	public void setDate() {
		SharedPreferences pre = getSharedPreferences("config", MODE_PRIVATE);
		// A number stored under decodestr is put in the input once, then cleared so it is not
		// shown again next time.
		String decodeStr = pre.getString("decodestr", "");
		if (decodeStr!="") {
			et_order_number.setText(decodeStr);
			SharedPreferences.Editor editor = pre.edit();
			editor.putString("decodestr", "");
			editor.commit();
		}
	}
	/**
	 * 刷新
	 */
	private void refresh() {
		String order_number=et_order_number.getText().toString();
		int len = order_number.length();
		// Under 8 characters the list is emptied and hidden; above 18 the previous list stays.
		if (len < 8) {
			list = new ArrayList<String>();
			adapter = new SearchExpressRuleAdapter(this,list,order_number,false);
			view.setVisibility(View.GONE);
			lv.setAdapter(adapter);
		} else if (len >= 8 && len <= 18) {
			list = new ArrayList<String>();
			//添加个人常用公司Code
			String often = lockexpress;
			// Preferred codes come first, with duplicates skipped, e.g. "a-b-a" yields a, b.
			if (!often.equals("")) {
				String[] aryOften =often.split("-");
				for (int i=0;i<aryOften.length;i++) {
					if (!list.contains(aryOften[i])) {
						list.add(aryOften[i]);
						if (list.size()>=maxDisp) {
							break;
						}
					}
				}
			}
			//根据运单号规则补充可能的公司Code
			if (list.size()<maxDisp) {
				String[] aryRule = AllInterface.getExpressNoForRule(order_number);
				for (int i=0;i<aryRule.length;i++) {
					if (!list.contains(aryRule[i])) {
						list.add(aryRule[i]);
						if (list.size()>=maxDisp) {
							break;
						}
					}
				}
			}
			//添加选择快递公司选项到list
			list.add(this.getResources().getString(R.string.i_select_com));
			adapter = new SearchExpressRuleAdapter(this,list,order_number,true);
			view.setVisibility(View.VISIBLE);
			lv.setAdapter(adapter);
		}//否则啥都不干.
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchexpress_rule);
		
		SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
		// Loaded before setDate, whose setText triggers refresh; refresh calls equals on it, and
		// the "" default keeps it non-null.
		lockexpress = sp.getString("lockexpress", "");
		
		getControl();
		setListener();
		setDate();		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("config",MODE_PRIVATE);
		lockexpress = sp.getString("lockexpress", "");
		// A non-empty rule_express is cleared before querying, so it is used once with the current
		// input.
		if (!sp.getString("rule_express","").equals("")) {
			express = sp.getString("rule_express","");
			orderNumber=et_order_number.getText().toString();
			SharedPreferences.Editor editor =sp.edit();
			editor.putString("rule_express", "");
			editor.commit();
			findexpress();
		}
		MobclickAgent.onResume(this);
		//刷新
		refresh();
	}
}
