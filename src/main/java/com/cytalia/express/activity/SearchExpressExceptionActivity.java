/*
 * Shows a parcel's exception reason and lets the user submit a contact phone, delivery address and
 * message for it. onCreate binds views and reads the intent extras in getControl, then fills the
 * name and reason labels in setDate. submit validates the inputs and builds an XML request. It
 * sends the request on a worker thread and posts SUCCESS or FAIL to the handler, which updates the
 * screen on the main thread. The intent-derived fields are shared state that submit later copies
 * into the request body.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.WebServiceHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 异常处理
 */
public class SearchExpressExceptionActivity extends Activity {
	private TextView tv_name, tv_exception_reason, tv_exception_message, tv_findexpress_exception_call;
	private LinearLayout ll_exception_modefirst, ll_tel, ll_address, ll_message, ll_smile;
	private EditText et_tel, et_address, et_message;
	private TextView tv_modefirst, tv_modesecond;
	private Button bt_submit;
	private ImageView iv_call, iv_smile;
	private TextView title_name;
	/**
	 * Filled from intent extras in getControl; any extra the caller left out stays null here.
	 */
	private String name, order_number, express, reason, customer_service_phone, exception_id, message, submit_type,
			home_shop_id, type;
	/**
	 * Written by the worker thread in submit, so after a submit it holds the most recent raw
	 * server response.
	 */
	private String result;
	private final int FAIL = 1;
	private final int SUCCESS = 0;
	private InputMethodManager manager;

	/**
	 * Runs on the main thread, because worker threads may not touch views; SUCCESS hides the whole
	 * input form and reveals the smile views, while FAIL leaves the form in place so the user can
	 * retry.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:
				ll_tel.setVisibility(View.GONE);
				ll_address.setVisibility(View.GONE);
				ll_message.setVisibility(View.GONE);
				bt_submit.setVisibility(View.GONE);
				iv_smile.setVisibility(View.VISIBLE);
				ll_smile.setVisibility(View.VISIBLE);
				break;
			case FAIL:
				Utility.showToast(SearchExpressExceptionActivity.this, "对不起,提交失败!");
				break;
			default:
				break;
			}

		};
	};

	// 返回
	public void back(View view) {
		finish();
	}

	// 打电话
	public void call(View view) {
		// The stored number is passed through AllInterface.formatCall before it goes into the tel:
		// URI; ACTION_CALL dials straight away and needs the CALL_PHONE permission.
		String phone = AllInterface.formatCall(customer_service_phone);
		startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	public void getControl() {
	    // Every findViewById lookup below depends on setContentView having run first, which
	    // onCreate does before calling this.
	    manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		bt_submit = (Button) findViewById(R.id.bt_collectcourier_submit);
		iv_call = (ImageView) findViewById(R.id.iv_findexpress_exception_call);
		tv_modefirst = (TextView) findViewById(R.id.tv_collectcourier_modefirst);
		tv_modesecond = (TextView) findViewById(R.id.tv_collectcourier_modesecond);
		et_tel = (EditText) findViewById(R.id.et_collectcourier_tel);
		et_address = (EditText) findViewById(R.id.et_collectcourier_address);
		et_message = (EditText) findViewById(R.id.et_exception_message);
		iv_smile = (ImageView) findViewById(R.id.iv_collectcourier_smile);
		ll_smile = (LinearLayout) findViewById(R.id.ll_collectcourier_smile);
		ll_exception_modefirst = (LinearLayout) findViewById(R.id.ll_exception_modefirst);
		ll_tel = (LinearLayout) findViewById(R.id.ll_collectcourier_tel);
		ll_address = (LinearLayout) findViewById(R.id.ll_collectcourier_address);
		ll_message = (LinearLayout) findViewById(R.id.ll_exception_message);
		tv_exception_reason = (TextView) findViewById(R.id.tv_exception_reason);
		tv_exception_message = (TextView) findViewById(R.id.tv_exception_message);
		tv_name = (TextView) findViewById(R.id.tv_collectcourier_name);
		tv_findexpress_exception_call = (TextView) findViewById(R.id.tv_findexpress_exception_call);

		// These extras are the only source for the labels and the request fields; nothing here
		// checks them for null.
		express = getIntent().getStringExtra("express");
		order_number = getIntent().getStringExtra("order_number");
		name = getIntent().getStringExtra("name");
		type = getIntent().getStringExtra("type");
		reason = getIntent().getStringExtra("reason");
		exception_id = getIntent().getStringExtra("exception_id");
		message = getIntent().getStringExtra("message");
		home_shop_id = getIntent().getStringExtra("home_shop_id");
		customer_service_phone = getIntent().getStringExtra("customer_service_phone");
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("异常处理");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collectcourier_detail);
		// The order matters: getControl assigns the views and fields that setListener and setDate
		// then use.
		getControl();
		setListener();
		setDate();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The Umeng analytics pause and resume calls are paired so session time is tracked per
		// screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void setDate() {
		tv_name.setText(name);
		tv_exception_reason.setText(reason);
	}

	public void setListener() {
		// Returning false leaves the touch unconsumed, so the button's normal click handling still
		// runs.
		bt_submit.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	public void submit(View view) {
		// The user id comes from the private "config" preferences; if none is stored, an empty
		// string is sent.
		SharedPreferences sharedPreferences = getSharedPreferences("config", MODE_PRIVATE);
		String user_id = sharedPreferences.getString("user_id", "");
		String rec_phone = et_tel.getText().toString();
		String addr_detail = et_address.getText().toString();
		String content = et_message.getText().toString();
		// The checks run in order and only the first failure is shown as a toast, so an empty
		// phone is reported before an empty address.
		if (rec_phone.equals("")) {
			Utility.showToast(SearchExpressExceptionActivity.this, "联系电话不能为空!");
		} else if (addr_detail.equals("")) {
			Utility.showToast(SearchExpressExceptionActivity.this, "收件地址不能为空!");
		} else if ("留言".equals(submit_type) && content.equals("")) {
			Utility.showToast(SearchExpressExceptionActivity.this, "处理要求不能为空!");
		} else if (rec_phone.matches("[0-9]+$") && rec_phone.length() == 11) {
			// The timestamp uses the device's local time in the pattern year-month-day
			// hour:minute:second.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date dt = new Date();
			String time_stamp = format.format(dt);
			// The typed message and address are escaped as markup; an extra missing from the intent
			// appears here as the text "null".
			StringBuffer xml = new StringBuffer(
					"<?xml version='1.0' encoding='utf-8' ?><request><header>");
			xml.append("<service_name>liuyan.add</service_name>");
			xml.append("<partner_name>androidc</partner_name>");
			xml.append("<time_stamp>" + time_stamp + "</time_stamp>");
			xml.append("<version>v1</version>");
			xml.append("<format>json</format>");
			xml.append("<token></token></header><body>");
			xml.append("<user_role>1</user_role>");
			// Fields such as the user id, shop id, brand and order number are added without
			// escaping; only the user-typed content and address are encoded.
			xml.append("<user_id>" + user_id + "</user_id>");
			xml.append("<content_type>1</content_type>");
			xml.append("<content>" + TextUtils.htmlEncode(content) + "</content>");
			xml.append("<params><voice_length>0</voice_length>");
			xml.append("<shop_id>" + home_shop_id + "</shop_id>");
			xml.append("<brand>" + express + "</brand>");
			xml.append("<exp_no>" + order_number + "</exp_no>");
			xml.append("<rec_phone>" + rec_phone + "</rec_phone>");
			xml.append("<addr_detail>" + TextUtils.htmlEncode(addr_detail) + "</addr_detail>");
			xml.append("<excep_id>" + exception_id + "</excep_id>");
			xml.append("</params></body></request>");
			Log.i("iii", xml.toString());
			// The response is cleared before the request starts, so a failed call does not leave
			// an older response in the field.
			result = "";
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// The message defaults to FAIL, so a network error, malformed JSON or any
					// status other than "200" all end up as the failure toast.
					msg.what = FAIL;
					try {
						result = WebServiceHelper.getInstance().getPart2(SearchExpressExceptionActivity.this, null, null, null, null, xml);
						// Success requires the path response.header.status to exist and equal the
						// string "200"; a missing key throws and is caught as a failure.
						if (new JSONObject(result).getJSONObject("response").getJSONObject("header").getString("status").equals("200"))
							msg.what = SUCCESS;
					} catch (Exception e) {
					}
					// Exactly one message is sent on each attempt, whatever happened, so the
					// screen always gets a result.
					handler.sendMessage(msg);
				}
			}).start();
		} else {
			Utility.showToast(SearchExpressExceptionActivity.this, "联系电话有误!");
		}
	}
}
