/*
 * Collects and validates the receiver's name, phone, district and detailed address, then forwards
 * them with the incoming intent's extras to SendExpPostActivity. District and contact pickers
 * return through onActivityResult, which fills the fields and the district value that validation
 * reads. After forwarding, the receiver is saved to a history kept in SharedPreferences under
 * "sendshistory_address": add looks for a matching entry and, if none, appendAddress posts it to
 * the server and appends the returned record. A result code 1 from the post screen closes this
 * screen with the same code.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class SendExpReceiveActivity extends Activity {
	
	// 收件人姓名
	private EditText receivenameE;
	// 收件人电话
	private EditText receiveMoblieE;
	// 收件人省市地址
	private TextView receiveDistrictT;
	// 收件人详细地址
	private TextView receiveDetailAddrT;
	/**
	 * Holds the picked district in hyphen-separated form; this, not the displayed text, is
	 * validated and sent, while the TextView shows it with spaces.
	 */
	private String district;
	
	// 通讯
	public static final int SELECT_CONTACTS = 200;
	private ImageView iv_check;
	
	/**
	 * The "config" preferences supply user_id and hold the address history.
	 */
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendexp_receive);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		// 初始化
		receivenameE = (EditText) findViewById(R.id.receivename);
		receiveMoblieE = (EditText) findViewById(R.id.receiveMoblie);
		receiveDistrictT = (TextView) findViewById(R.id.receiveDistrict);
		receiveDetailAddrT = (TextView) findViewById(R.id.receiveDetailAddr);
		
		iv_check = (ImageView) findViewById(R.id.iv_check);
		receiveDistrictT.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(SendExpReceiveActivity.this, SelectProvinceActivity.class);
				startActivityForResult(intent, SendExpActivity.SELECT_DISTRICT);
			}
		});
		iv_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SendExpReceiveActivity.this, AddressListActivity.class);
				startActivityForResult(intent, SELECT_CONTACTS);
			}
		});
	}

	// 去到提交
	public void toreceive(View view) {
		// 获取intent
		Intent intent = getIntent();
		// 收件人姓名
		String receivename = receivenameE.getText().toString();
		// 收件人电话
		String receiveMoblie = receiveMoblieE.getText().toString();
		
		// 收件人省市地址
		String receiveDistrict = district;
		// Unlike name and phone, the district comes from the field set by a picker, not from a
		// view; it stays null until a picker returns.
		String receiveDetailAddr = receiveDetailAddrT.getText().toString();
		// 检验姓名
		if (receivename == null || "".equals(receivename.trim())) {
			Utility.showToast(this, "收件人姓名不能为空哦");
			return;
		} else if (receivename.length() > 15) {
			Utility.showToast(this, "收件人姓名的长度不能超过15位哦");
			return;
		}
		// 检验电话
		if (! Utility.isMobileNO(receiveMoblie)) {
			Utility.showToast(this, "电话格式不正确");
			return;
		}

		// 检验省市区
		if (receiveDistrict == null || "".equals(receiveDistrict.trim())) {
			Utility.showToast(this, "请选择省市区");
			return;
		}

		// 检验详细地址
		if (receiveDetailAddr == null || "".equals(receiveDetailAddr.trim())) {
			Utility.showToast(this, "填写详细地址");
			return;
		} else {
			if (receiveDetailAddr.length() > 30) {
				Utility.showToast(this, "详细地址的长度不能超过30位哦");
				return;
			}

		}
		// 跳转下页面并传递参数
		intent.putExtra("receivename", receivename);
		intent.putExtra("receiveMoblie", receiveMoblie);
		intent.putExtra("receiveDistrict", receiveDistrict);
		intent.putExtra("receiveDetailAddr", receiveDetailAddr);
		// With FLAG_ACTIVITY_CLEAR_TOP, an existing SendExpPostActivity in the task is brought
		// forward with the activities above it removed, instead of stacking another copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setClass(this, SendExpPostActivity.class);
		// Request code 1 is not checked in onActivityResult; only the result code 1 matters there.
		startActivityForResult(intent, 1);
		// 保存到历史地址
		Contacts con =new Contacts(-1, receivename, receiveDistrict, receiveDetailAddr, receiveMoblie,-1);
		add(con);
		
	}

	// 后退
	public void back(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 1 from SendExpPostActivity means the shipment was sent; this screen passes the
		// same code up and closes. RESULT_OK is -1, so the check below does not match in that
		// case.
		if (resultCode == 1) {
			Intent resultIntent = new Intent();
			SendExpReceiveActivity.this.setResult(1, resultIntent);
			SendExpReceiveActivity.this.finish();
		}
		
		if (resultCode == RESULT_OK) {
			if (requestCode == SendExpActivity.SELECT_DISTRICT) {
				// 获取返回来源
				String check_dis = data.getExtras().getString("district");
				// 北京、上海、天津、重庆 去掉第一个"-"之前的部分
				if (check_dis.startsWith("北京")
						|| check_dis.startsWith("重庆")
						|| check_dis.startsWith("上海")
						|| check_dis.startsWith("天津")) {
					// For these four cities the first part is dropped: "北京-北京市-朝阳区" becomes
					// "北京市-朝阳区", shown as "北京市 朝阳区". Without a hyphen, indexOf gives -1 and
					// substring(0) keeps the whole string.
					district = check_dis.substring(
							check_dis.indexOf("-") + 1, check_dis.length());
				} else {
					district = check_dis;
				}

				receiveDistrictT.setText(district.replace("-", " "));
			}
			if (requestCode == SELECT_CONTACTS) {
				// A contact returned from the address list fills every field at once, keeping the
				// hyphenated district for validation.
				district = data.getStringExtra("district");
				receivenameE.setText(data.getStringExtra("name"));
				receiveMoblieE.setText(data.getStringExtra("phone"));
				receiveDistrictT.setText((data.getStringExtra("district")).replaceAll("-", " "));
				receiveDetailAddrT.setText(data.getStringExtra("detailaddress"));

			}
		}
	}
	
	
	/**
	 * Sends the contact as an "add" action of person.PersonContacts with the stored user_id; the
	 * reply arrives in the listener built here.
	 */
	public void appendAddress(Contacts contacts){
		
		HttpHelper helper = new HttpHelper(this, new HttpHelper.OnResultListener() {
			@Override
			public void onSuccess(String response, String tag) {
				try {
					JSONObject responseJson = new JSONObject(response);
					// Status 200: the contact echoed in body, including its id, is appended as one
					// JSON object followed by the "end/" separator, the format add splits on.
					if(200== responseJson.getInt("status")){
						JSONObject body = responseJson.getJSONObject("body");
						StringBuffer cache_address =new StringBuffer(sp.getString("sendshistory_address", ""));
						JSONObject cont_json = new JSONObject();
							cont_json.put("name", body.optString("name"));
							cont_json.put("district", body.optString("district"));
							cont_json.put("detailaddress", body.optString("detailaddress"));
							cont_json.put("phone", body.optString("phone"));
							cont_json.put("id", body.optString("id"));
							cache_address.append(cont_json.toString());
							cache_address.append("end/");
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("sendshistory_address", cache_address.toString());
							editor.commit();
					}else if(400 ==responseJson.getInt("status")){
						JSONObject body = responseJson.getJSONObject("body");
						Intent resultIntent = new Intent();
						resultIntent.putExtra("id", body.optString("id"));
						resultIntent.putExtra("name", body.optString("name"));
						resultIntent.putExtra("phone", body.optString("phone"));
						resultIntent.putExtra("district", body.optString("district"));
						resultIntent.putExtra("detailaddress", body.optString("detailaddress"));
						setResult(200,resultIntent);
						SendExpReceiveActivity.this.finish();
					}else{
						// Any other status shows the server's errmsg; parse errors are only
						// printed.
						Utility.showToast(SendExpReceiveActivity.this, responseJson.getString("errmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFail() {
				Utility.showToast(SendExpReceiveActivity.this, "好像出现问题了");
			}
		});
		
		JSONObject para = new JSONObject();
		try {
			para.put("pname", getPackageName());
			para.put("sname","person.PersonContacts");
			para.put("action", "add");
			para.put("user_id", sp.getString("user_id", ""));
			
			JSONObject cont_json = new JSONObject();
			try {
				cont_json.put("id", contacts.getId());
				cont_json.put("name", contacts.getName());
				cont_json.put("district", contacts.getDistrict());
				cont_json.put("detailaddress", contacts.getDetailaddress());
				cont_json.put("phone", contacts.getPhone());
			} catch (Exception e) {
				e.printStackTrace();
			}

			para.put("data", cont_json);
			helper.getPart(para);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void add(Contacts con){
		// Entries are JSON objects each ended by "end/": "{a}end/{b}end/" splits into two entries,
		// the trailing empty piece being dropped.
		StringBuffer sendshistory_address =new StringBuffer(sp.getString("sendshistory_address", ""));
		Boolean ishave = false;
		if(sendshistory_address!=null){
			String[] jsons= sendshistory_address.toString().split("end/");
			for(int i=0;i<jsons.length;i++){
				try {
					// An empty history splits into one empty string; parsing it throws, the catch
					// skips it, and no match is found.
					JSONObject o = new JSONObject(jsons[i]);
					String name = o.optString("name").trim();
					String district =o.optString("district").trim();
					String detailaddress =o.optString("detailaddress").trim();
					String phone =o.optString("phone").trim();
					// A duplicate needs all four fields equal after trimming; id is ignored, so a
					// receiver already in the history is not sent again.
					if(name.equals(con.getName().trim())&&district.equals(con.getDistrict().trim())&&detailaddress.equals(con.getDetailaddress().trim())
							&&phone.equals(con.getPhone().trim())){
						ishave=true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only a new receiver reaches the server; the local history grows only when the server
			// answers status 200.
			if(!ishave){
				appendAddress(con);
			}
		}
		
		
	}
}
