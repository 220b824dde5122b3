/*
 * A form for entering a new contact, or editing one passed in by the caller; it sends the contact
 * to the server and, on success, adds it to the cached address book. The district is picked in a
 * separate province screen, and the choice arrives in onActivityResult. The district is kept in
 * dash-joined form and displayed with spaces. Saving checks the fields in order and posts an "add"
 * request. The reply's status then decides whether the cache is extended, the server's existing
 * contact is returned, or an error is shown.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import org.json.JSONException;
import org.json.JSONObject;

public class AppendAddressActivity extends Activity implements View.OnClickListener {
	private EditText e_sendname;
	private EditText e_sendmobile;
	private TextView e_sendDistrict;
	private EditText e_sendDetailAddr;
	private Button b_save;
	private String district;
	/**
	 * -1 marks a new contact; an edit replaces it with the id from the intent, and that id is sent
	 * with the request.
	 */
	private long id = -1;
	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.append_address);
		e_sendname = (EditText) findViewById(R.id.e_sendname);
		e_sendmobile = (EditText) findViewById(R.id.e_sendmobile);
		e_sendDistrict = (TextView) findViewById(R.id.e_sendDistrict);
		e_sendDetailAddr = (EditText) findViewById(R.id.e_sendDetailAddr);
		b_save = (Button) findViewById(R.id.b_save);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(
				R.string._titile_append_address));
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		setListener();
		Intent intent = getIntent();
		// Only the UPDATE type pre-fills the form; any other type, or none, leaves it blank.
		int type = intent.getIntExtra("type", -1);
		if (type == AddressActivity.UPDATE) {
			e_sendname.setText(intent.getStringExtra("name"));
			id = intent.getLongExtra("id", -1);
			e_sendmobile.setText(intent.getStringExtra("phone"));
			// The district is stored as "A-B-C" and shown as "A B C"; the dash form is kept in the
			// district field for saving.
			e_sendDistrict.setText(intent.getStringExtra("district").replaceAll(
					"-", " "));
			district = intent.getStringExtra("district");
			e_sendDetailAddr.setText(intent.getStringExtra("detailaddress"));
		}
	}

	public void setListener() {
		b_save.setOnClickListener(this);
		e_sendDistrict.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.b_save) {
			String sendname = e_sendname.getText().toString();
			String sendmobile = e_sendmobile.getText().toString();
			String sendDistrict = district;
			String sendDetailAddr = e_sendDetailAddr.getText().toString();
			// The checks stop at the first failure, so each tap shows at most one toast. The phone
			// must be exactly 11 characters, so a 10-digit entry is rejected.
			if (sendname == null || "".equals(sendname.trim())) {
				Utility.showToast(v.getContext(), "名称不能为空哦");
			} else if (sendmobile == null || "".equals(sendmobile.trim())) {
				Utility.showToast(v.getContext(), "手机号必须填写哦");
			} else if (sendmobile.length() != 11) {
				Utility.showToast(v.getContext(), "手机号是十一位哦");
			} else if (sendDistrict == null || "".equals(sendDistrict.trim())) {
				Utility.showToast(v.getContext(), "选择联系人所在的城市啦");
			} else if (sendDetailAddr == null
					|| "".equals(sendDetailAddr.trim())) {
				Utility.showToast(v.getContext(), "详细地址不能忘了填写哦");
			} else {
				// loginid is passed as -1 and is not part of the data sent.
				appendAddress(new Contacts(id, sendname, sendDistrict,
						sendDetailAddr, sendmobile, -1));
			}
		} else {
			// The only other view with this listener is the district field, so this branch opens
			// the province picker under request code 8.
			Intent intent = new Intent();
			intent.setClass(this, SelectProvinceActivity.class);
			startActivityForResult(intent, 8);
		}
	}

	/**
	 * 添加联系人
	 */
	public void appendAddress(Contacts contacts) {
		HttpHelper helper = new HttpHelper(this, new HttpHelper.OnResultListener() {
			@Override
			public void onSuccess(String result, String action) {
				try {
					JSONObject response = new JSONObject(result);
					if (200 == response.getInt("status")) {
						JSONObject body = response.getJSONObject("body");
						// The saved contact is appended to the existing cache string with the same
						// "end/" terminator the address list splits on; its id is the server's,
						// stored as a string.
						StringBuffer cache_address = new StringBuffer(sp
								.getString("sendshistory_address", ""));
						JSONObject cont_json = new JSONObject();
						cont_json.put("name", body.optString("name"));
						cont_json.put("district", body.optString("district"));
						cont_json.put("detailaddress",
								body.optString("detailaddress"));
						cont_json.put("phone", body.optString("phone"));
						cont_json.put("id", body.optString("id"));
						cache_address.append(cont_json.toString());
						cache_address.append("end/");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("sendshistory_address",
								cache_address.toString());
						editor.commit();
						Intent intent = new Intent();
						// The caller receives result code 200, not RESULT_OK, with no extras.
						setResult(200, intent);
						finish();
					} else if (400 == response.getInt("status")) {
						// A 400 reply still finishes with code 200, but it returns the server's
						// contact as extras and leaves the cache untouched.
						JSONObject body = response.getJSONObject("body");
						Intent intent = new Intent();
						intent.putExtra("id", body.optString("id"));
						intent.putExtra("name", body.optString("name"));
						intent.putExtra("phone", body.optString("phone"));
						intent.putExtra("district", body.optString("district"));
						intent.putExtra("detailaddress",
								body.optString("detailaddress"));
						setResult(200, intent);
						finish();
					} else {
						// If "errmsg" is absent, getString throws, and the outer catch tells the
						// user.
						Utility.showToast(AppendAddressActivity.this,
								response.getString("errmsg"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					Utility.showToast(AppendAddressActivity.this, "好像出现问题了");
				}
			}

			@Override
			public void onFail() {
				Utility.showToast(AppendAddressActivity.this, "好像出现问题了");
			}
		});
		JSONObject para = new JSONObject();
		try {
			para.put("pname", getPackageName());
			para.put("sname", "person.PersonContacts");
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
			// The contact is nested under "data"; if building it fails part-way, the fields added
			// so far are still sent.
			para.put("data", cont_json);
			helper.getPart(para);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 from the picker is passed on to this screen's caller, and this screen closes.
		if (resultCode == 1) {
			Intent intent = new Intent();
			setResult(1, intent);
			finish();
		}
		// RESULT_OK is -1, so this branch never overlaps the code 1 branch. The picker's
		// "district" extra replaces the stored value, and the field shows it with spaces.
		if (resultCode == RESULT_OK && requestCode == 8) {
			district = data.getExtras().getString("district");
			e_sendDistrict.setText(district.replace("-", " "));
		}
	}
}
