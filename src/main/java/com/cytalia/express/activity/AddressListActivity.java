/*
 * Shows the user's saved contacts and returns the tapped one to the caller. Contacts come from a
 * string cached in the "config" preferences, which holds JSON objects each followed by "end/".
 * When that string is blank, the list is fetched from the server, written back in the same format
 * and then shown. The adapter, the cache reader, the fetch callback and the cache writer all share
 * one list field, so each refills it in place and then creates or refreshes the adapter.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cytalia.express.R;
import com.cytalia.express.adapter.AddressAdapter;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends Activity {
	private ListView lv_address;
	private AddressAdapter adapter;
	private SharedPreferences sp;
	private List<Contacts> address = new ArrayList<Contacts>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		lv_address = (ListView) findViewById(R.id.lv_address);
		sp = getSharedPreferences("config", Activity.MODE_PRIVATE);
		lodingCache();
		// Tapping a row returns that contact's fields as extras with RESULT_OK and closes the
		// screen; the position indexes the shared list, which the adapter shows in the same order.
		lv_address.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Contacts send = address.get(position);
				Intent intent = new Intent();
				intent.putExtra("id", send.getId());
				intent.putExtra("name", send.getName());
				intent.putExtra("phone", send.getPhone());
				intent.putExtra("district", send.getDistrict());
				intent.putExtra("detailaddress", send.getDetailaddress());
				setResult(RESULT_OK, intent);
				finish();
			}

		});
	}

	/**
	 * 加载收件人地址簿缓存
	 */
	public void lodingCache() {
		// The list is cleared first so a reload does not duplicate rows; the server fetch appends
		// to this same list.
		address.clear();
		String sendshistory_address = sp.getString("sendshistory_address", "");
		if (sendshistory_address != null
				&& !"".equals(sendshistory_address.trim())) {
			// String.split drops trailing empty strings, so the final "end/" adds no blank chunk:
			// "{a}end/{b}end/" gives two items.
			String jsons[] = sendshistory_address.split("end/");
			for (int i = 0; i < jsons.length; i++) {
				try {
					JSONObject o = new JSONObject(jsons[i]);
					long id = o.optLong("id");
					String name = o.optString("name");
					String district = o.optString("district");
					String detailaddress = o.optString("detailaddress");
					String phone = o.optString("phone");
					long loginid = o.optLong("loginid");
					address.add(new Contacts(id, name, district, detailaddress,
							phone, loginid));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else {
			loadingDb();
		}
		// On the server path the adapter is created here over a still-empty list and refreshed
		// once the reply arrives.
		if (adapter == null) {
			adapter = new AddressAdapter(this, address);
			lv_address.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取地址薄添加到本地缓存
	 */
	public void loadingDb() {
		HttpHelper helper = new HttpHelper(this, new HttpHelper.OnResultListener() {
			@Override
			public void onSuccess(String result, String action) {
				try {
					// The reply must be an object whose "body" is an array of contacts; anything
					// else falls into the catch, and nothing is cached.
					JSONArray ary = new JSONObject(result).getJSONArray("body");
					for (int j = 0; j < ary.length(); j++) {
						JSONObject o = ary.getJSONObject(j);
						long id = o.optLong("id");
						String name = o.optString("name");
						String district = o.optString("district");
						String detailaddress = o.optString("detailaddress");
						String phone = o.optString("phone");
						long loginid = o.optLong("loginid");
						address.add(new Contacts(id, name, district,
								detailaddress, phone, loginid));
					}
					update_address_cache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFail() {
				Utility.showToast(AddressListActivity.this, "网络连接不上,要不您等会再试试！");
			}
		});
		JSONObject para = new JSONObject();
		try {
			para.put("pname", getPackageName());
			para.put("sname", "person.PersonContacts");
			para.put("action", "find");
			para.put("user_id", sp.getString("user_id", ""));
			helper.getPart(para);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新地址薄缓存
	 */
	private void update_address_cache() {
		StringBuffer cache_address = new StringBuffer();
		// Each contact becomes one JSON object followed by "end/", the format the cache reader
		// splits on. loginid is not written, so contacts read back from the cache get optLong's
		// default of 0.
		for (Contacts contacts : address) {
			JSONObject cont_json = new JSONObject();
			try {
				cont_json.put("id", contacts.getId());
				cont_json.put("name", contacts.getName());
				cont_json.put("district", contacts.getDistrict());
				cont_json.put("detailaddress", contacts.getDetailaddress());
				cont_json.put("phone", contacts.getPhone());
				cache_address.append(cont_json.toString());
				cache_address.append("end/");
				// The growing string is saved after every contact, so the stored value ends up
				// holding the whole list.
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sendshistory_address",
						cache_address.toString());
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// With no contacts the loop writes nothing, so the cache is set to empty here, and the
		// next load asks the server again.
		if (address.size() == 0) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sendshistory_address", "");
			editor.commit();
		}
		if (adapter == null) {
			adapter = new AddressAdapter(this, address);
			lv_address.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	public void back(View v) {
		finish();
	}
}
