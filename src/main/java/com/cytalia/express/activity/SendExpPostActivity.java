/*
 * Collects the item name, weight and remark for a shipment, validates them, merges them with the
 * sender and receiver details carried in the launching intent, and submits one SendExpressInfo
 * through ExpressSend. ExpressSend is built with this screen's handler, so the server outcome
 * comes back as a Message whose what code selects a toast or, on success, result code 1, finishing
 * and opening SendrecordActivity. The five tag views tv1–tv5 share onClick, which appends their
 * text to the remark. onCreate must run before toreceive, since it creates action and binds the
 * views.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.ExpressSend;
import com.cytalia.express.entity.SendExpressInfo;
import com.cytalia.express.util.Utility;

public class SendExpPostActivity extends Activity implements View.OnClickListener {
	
	// 物品名称
	private EditText postnameE;
	// 物品重量
	private EditText postweightE;
	// 物品备注
	private TextView postremarkT;
	/**
	 * Created in onCreate with this activity's handler; toreceive sends through it and replies
	 * arrive in handleMessage.
	 */
	private ExpressSend action;
	
	/**
	 * tv1–tv5 are quick-remark tags; each click routes to onClick, which adds the tag's text to
	 * the remark.
	 */
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private TextView tv5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendexp_post);
		
			// 初始化
			postnameE = (EditText) findViewById(R.id.postname);
			postweightE = (EditText) findViewById(R.id.postweight);
			postremarkT=(TextView) findViewById(R.id.postremark);
			
			tv1 = (TextView) findViewById(R.id.tv1);
			tv2 = (TextView) findViewById(R.id.tv2);
			tv3 = (TextView) findViewById(R.id.tv3);
			tv4 = (TextView) findViewById(R.id.tv4);
			tv5 = (TextView) findViewById(R.id.tv5);
			
			tv5.setOnClickListener(this);
			tv4.setOnClickListener(this);
			tv3.setOnClickListener(this);
			tv2.setOnClickListener(this);
			tv1.setOnClickListener(this);
			// Prefills a weight that passes every check in toreceive: it matches the number
			// pattern, lies between 0 and 100 and has one decimal.
			postweightE.setText("1.0");
			// 配置网络请求action
			action = new ExpressSend(SendExpPostActivity.this, handler);
	}
	
	
	
	/**
	 * Returns the input unchanged when it passes, otherwise a message string in its place. It
	 * splits on the point: "123.456" gives ["123","456"]; the integer part is not "0" and has at
	 * most 5 digits, but the fraction has 3 > 2 digits, so the decimal message is returned. "0.5"
	 * fails on the integer part, and "." splits to an empty array, so it is returned as is.
	 */
	public String CheckNum(String num) {
		if (num.length() == 0) {
			num = "toast 提示：啥都没输入";
		} else {
			String[] arr = num.split("\\.");
			if (arr.length != 0) {
				if (!"0".equals(arr[0]) && arr[0].length() <= 5) {
					if (arr.length > 1 && arr[1].length() > 2) {
						num = "toast 提示：小数点后面数据有问题";
					}
				} else {
					num = "toast 提示：小数点前面数据有问题";
				}
			}
		}

		return num;
	}

	/**
	 * ExpressSend reports through msg.what; for SEND_EXPRESS_NG, msg.obj must hold the String to
	 * show.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 失败返回
			case ExpressSend.SEND_EXPRESS_NG:
				Utility.showToast(SendExpPostActivity.this, (String) msg.obj);
				break;
			// 客户端异常
			case 500:
				Utility.showToast(SendExpPostActivity.this,
						getResources().getString(R.string.e_system_exception));
				break;
			// 寄件成功
			case ExpressSend.SEND_EXPRESS_OK:
				Intent resultIntent = new Intent();
				// Result code 1 lets the calling screen close as well; SendExpReceiveActivity
				// checks for exactly this code.
				SendExpPostActivity.this.setResult(1, resultIntent);
				SendExpPostActivity.this.finish();
				// The same intent object is reused to open the record list after finish() has been
				// requested.
				resultIntent.setClass(SendExpPostActivity.this, SendrecordActivity.class);
				startActivity(resultIntent);
				break;
				// 订单当天 已经取消两次 不能继续发件
			case ExpressSend.CANCEL_TOO_MACH:
				Utility.showToast(SendExpPostActivity.this,"今天您已经取消两次订单了 不能继续发件");
				break;
			default:
				break;
			}
		};
	};

	// 去到取件环节
	public void toreceive(View view) {
		// 获取intent
		Intent intent = getIntent();
		// 物品名称
		String postname = postnameE.getText().toString();
		// 物品重量
		String postweight = postweightE.getText().toString();
		// 物品备注
		String postremark = postremarkT.getText().toString();
		// 检验物品名称
		if ("".equals(postname.trim())) {
			Utility.showToast(view.getContext(), "物品名称不能为空哦");
			return;
		} else if (postname.length() > 10) {
			Utility.showToast(view.getContext(),
					"物品名称的长度不能超过10位哦");
			return;
		}
		if (postremark.length() > 50) {
			Utility.showToast(view.getContext(),
					"物品说明不能超过50位哦 亲");
			return;
		}
		// 检验物品重量
		if(TextUtils.isEmpty(postweight)){
			Utility.showToast(view.getContext(), "物品重量不能为空哦");
			return;
		}else if(!postweight.matches("\\d*\\.?\\d+|\\d+\\.")){
			Utility.showToast(view.getContext(), "物品重量只能是数字哦");
			return;
		}else{
			// Valid weights lie strictly between 0 and 100: "100" and "0.0" both stop here.
			if(Double.parseDouble(postweight) >= 100){
				Utility.showToast(view.getContext(), "物品重量不能超过100kg哦");
				return;
			}else if(Double.parseDouble(postweight) <= 0){
				Utility.showToast(view.getContext(), "物品重量不能为0或负数哦");
				return;
			}
			// Two or more digits after the point are rejected, e.g. "1.25" or "12.255".
			if (postweight.matches("\\d*\\.\\d\\d+")) {
				Utility.showToast(view.getContext(),
						"物品重量只支持小数点后一位哦");
				return;
			}
		}
		postweightE.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		// 获取上个页面传递过来信息
		// 寄件人姓名
		String sendname = intent.getStringExtra("sendname");
		// 寄件人电话
		String sendMoblie = intent.getStringExtra("sendMoblie");
		// 寄件人省市地址
		String sendDistrict = intent.getStringExtra("sendDistrict");
		// 寄件人详细地址
		String sendDetailAddr = intent.getStringExtra("sendDetailAddr");
		// 收件人姓名
		String receivename = intent.getStringExtra("receivename");
		// 收件人电话
		String receiveMoblie = intent.getStringExtra("receiveMoblie");
		// 收件人省市地址
		String receiveDistrict = intent.getStringExtra("receiveDistrict");
		// 收件人详细地址
		String receiveDetailAddr = intent.getStringExtra("receiveDetailAddr");

		// 快递员id
		long courierId = intent.getLongExtra("courierId", -1);
		// 用户id
		String userid = intent.getStringExtra("userid");

		// 发送给服务器
		// 封装数据
		SendExpressInfo send = new SendExpressInfo();
		// 快递员id
		send.setCourierId(courierId);
		// 物品名称
		send.setPostName(postname);
		// 物品备注
		send.setRemark(postremark);
		// 重量
		send.setWeight(postweight);
		// 收件人详细地址
		send.setReceiveDetailAddr(receiveDetailAddr);
		// 收件人省市地址
		send.setReceiveDistrict(receiveDistrict);
		// 收件人电话
		send.setReceiveMobile(receiveMoblie);
		// 收件人用户名
		send.setReceiveUsername(receivename);
		// 寄件人详细地址
		send.setSendDetailAddr(sendDetailAddr);
		// 寄件人省市地址
		send.setSendDistrict(sendDistrict);
		// 寄件人电话
		send.setSendMobile(sendMoblie);
		// 寄件人用户名
		send.setSendUsername(sendname);
		// 用户id
		send.setUserId(Long.parseLong(userid));

		action.request(send);
	}
	

	// 后退
	public void back(View view) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the tag views are registered with this listener, so the cast holds.
		TextView t = (TextView)v;
		String remarks = postremarkT.getText().toString();
		String small = t.getText().toString();
		// indexOf matches substrings: with remarks "AB;", tapping a tag reading "A" adds nothing.
		// Otherwise the tag text plus ";" is appended, so tapping "A" on an empty remark gives
		// "A;", and a second tap leaves it unchanged.
		int i = remarks.indexOf(small);
		if(i<0){
			remarks += small+";";
			postremarkT.setText(remarks);
		}
	}
}
