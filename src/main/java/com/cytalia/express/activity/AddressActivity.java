/*
 * Runs the address book screen, backed by the in-memory list "address" that AddressAdapter
 * displays. On start it parses the "sendshistory_address" cache, or asks the server with action
 * "find" when the cache is empty. A long press opens a dialog to edit the contact in
 * AppendAddressActivity (request 2) or delete it (server "remove", then a local drop). The add
 * button opens AppendAddressActivity with request 1. After each change update_address_cache
 * rewrites the cache from the list and refreshes the adapter, keeping the list, the cache and the
 * view in step.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class AddressActivity extends Activity implements View.OnClickListener{
	private ListView lv_address;
	private List<Contacts> address = new ArrayList<Contacts>();
	/**
	 * Sent as the "type" extra so AppendAddressActivity knows whether it is creating or editing a
	 * contact.
	 */
	public  static int APPEND = 0;
	public  static int UPDATE = 1;
	private Button b_add;
	private AddressAdapter adapter;
	private SharedPreferences sp;
	/**
	 * Position of the last long-pressed row; delete() uses it for entries without an id, and the
	 * network callbacks reset it to -1.
	 */
	private int data_index ;
	/**
	 * Kept as a field so the dialog's button listeners can dismiss the dialog that
	 * showAddressDialog built.
	 */
	private AlertDialog alertDialog;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address);
		sp = getSharedPreferences("config", MODE_PRIVATE);
		lv_address = (ListView)findViewById(R.id.lv_address);
		b_add = (Button)findViewById(R.id.b_add);
		setListener();
		lodingCache();
	}
	
	public void setListener(){
		b_add.setOnClickListener(this);
		lv_address.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				// The contact id string is read from the tag on the row's name view.
				final String cid = arg1.findViewById(R.id.tv_name).getTag().toString();
				// The row position is kept so that delete() knows which entry to drop when it has no
				// id; the network callback drops the entry by its id.
				data_index = arg2;
				showAddressDialog(arg2 ,cid);
				// Returning false reports the long click as not consumed.
				return false;
			}
		});
	}
	
	/**
	 * 活动联系人(地址簿)
	 */
	public void lodingCache(){
		// Clearing first lets this method be rerun after an add without duplicating rows.
		address.clear();
		String sendshistory_address = sp.getString("sendshistory_address", "");
		if(sendshistory_address!=null	&& !"".equals(sendshistory_address.trim())){
			// String.split drops trailing empty strings, so "Aend/Bend/" yields exactly ["A",
			// "B"].
			String[] jsons = sendshistory_address.split("end/");	
			for (int i = 0; i < jsons.length; i++) {
				try {
					JSONObject o = new JSONObject(jsons[i]);
					// opt getters default a missing field to 0 or "", and a segment that is not
					// valid JSON is only logged and skipped.
					long id = o.optLong("id");
					String name = o.optString("name");
					String district = o.optString("district");
					String detailaddress = o.optString("detailaddress");
					String phone = o.optString("phone");
					long loginid = o.optLong("loginid");
					address.add(new Contacts(id, name, district, detailaddress, phone, loginid));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			//如果没发现本地缓存地址，就去请求网络
			loadingDb();
		}
		// The adapter is created once and wraps the same list object, so later refreshes only need
		// notifyDataSetChanged.
		if(adapter == null){
			adapter = new AddressAdapter(AddressActivity.this, address);
			lv_address.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
	}
	/**
	 * 地址簿数据加载、从数据库加载(网络加载)
	 */
	public void loadingDb(){
		// The reply's status is not checked; a reply without "body" throws and is logged, so the
		// list stays empty.
		HttpHelper helper = new HttpHelper(this, new HttpHelper.OnResultListener() {
			@Override
			public void onSuccess(String result ,String msg) {
				try {
					JSONObject resultOjb;
					resultOjb = new JSONObject(result);
					JSONArray ary = resultOjb.getJSONArray("body");
					for (int j = 0; j < ary.length(); j++) {
						JSONObject o = ary.getJSONObject(j);
						long id = o.optLong("id");
						String name = o.optString("name");
						String district = o.optString("district");
						String detailaddress = o.optString("detailaddress");
						String phone = o.optString("phone");
						long loginid = o.optLong("loginid");
						// Appends without clearing; this runs only from lodingCache, which has
						// just cleared the list.
						address.add(new Contacts(id, name, district, detailaddress, phone, loginid));
					}
					update_address_cache();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFail() {
				Utility.showToast(AddressActivity.this, "网络连接不上,要不您等会再试试！");
			}
		});
		JSONObject para = new JSONObject();
		try {
			para.put("pname", this.getPackageName());
			para.put("sname", "person.PersonContacts");
			para.put("action", "find");
			para.put("user_id", sp.getString("user_id", ""));
			// The request is sent only if all parameters were put without a JSONException.
			helper.getPart(para);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 删除某一地址簿
	 */
	public void delete(final String cid){
		// An empty id means the entry only exists locally, so it is dropped by row position
		// without a server call.
		if(!"".equals(cid)){
			HttpHelper helper = new HttpHelper(this,new HttpHelper.OnResultListener() {
				@Override
				public void onSuccess(String result ,String msg) {
					try {
						JSONObject resultOjb = new JSONObject(result);
						Integer code = resultOjb.getInt("status");
						if (code == 200) {
							// 按编号删除：等回复时用户可能已长按了别的行
							for(Contacts c : address){
								if(String.valueOf(c.getId()).equals(cid)){
									// Breaking right after the removal avoids a
									// ConcurrentModificationException from continuing the for-each
									// loop over the changed list.
									address.remove(c);
									update_address_cache();
									break;
								}
							}
						} 
						// The stored position is reset whatever the status code was.
						AddressActivity.this.data_index=-1;

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFail() {
					AddressActivity.this.data_index =-1;
					Utility.showToast(AddressActivity.this, "网络连接不上,要不您等会再试试！");
				}
			});
			
			JSONObject para = new JSONObject();
			try {
				para.put("pname", this.getPackageName());
				para.put("sname", "person.PersonContacts");
				para.put("action", "remove");
				para.put("user_id", sp.getString("user_id", ""));
				para.put("id", cid);
				helper.getPart(para);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else{
			// Relies on data_index still holding the position saved by the long press that opened
			// this dialog.
			address.remove(AddressActivity.this.data_index);
			update_address_cache();
		}
	}
	@Override
	public void onClick(View v) {
		// The add button is the only view registered with this listener, so every click starts a
		// new contact.
		Intent intent = new Intent();
		intent.putExtra("type", APPEND);
		intent.setClass(AddressActivity.this, AppendAddressActivity.class);
		startActivityForResult(intent, 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode , int resultCode , Intent data){
		if(requestCode==1){
			if(200 == resultCode){
				Utility.showToast(this, "添加地址成功");
				// Re-reads the cache rather than the result Intent, so the new entry shows only if
				// it was written to "sendshistory_address".
				lodingCache();
			}
		}else if(requestCode==2){
			if(200 == resultCode){
				Contacts con = new Contacts();
				con.setName(data.getStringExtra("name"));
				// The id extra is read back as a String and parsed, so a missing or non-numeric
				// value throws here.
				con.setId(Long.valueOf(data.getStringExtra("id")));
				con.setPhone(data.getStringExtra("phone"));
				con.setDistrict(data.getStringExtra("district"));
				con.setDetailaddress(data.getStringExtra("detailaddress"));
				for(int i=0;i<address.size();i++){
					// Every entry whose id matches is replaced by the new object; loginid is not
					// copied over from the old entry.
					if(address.get(i).getId()==con.getId()){
						//找到
						address.set(i, con);
					}
				}
				update_address_cache();
			}	
		}
	}
	
	/**
	 * Serialises each contact as JSON followed by "end/", e.g. two contacts give
	 * "{...}end/{...}end/", and omits loginid, so entries reread from the cache get 0 for it.
	 */
	private void update_address_cache() {
		StringBuffer cache_address = new StringBuffer();
		for(Contacts contacts : address){
			JSONObject cont_json = new JSONObject();
			try {
				cont_json.put("id", contacts.getId());
				cont_json.put("name", contacts.getName());
				cont_json.put("district", contacts.getDistrict());
				cont_json.put("detailaddress", contacts.getDetailaddress());
				cont_json.put("phone", contacts.getPhone());
				cache_address.append(cont_json.toString());
				cache_address.append("end/");
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("sendshistory_address", cache_address.toString());
				// The commit runs inside the loop, so each pass stores a longer prefix and the
				// last pass stores the full list.
				editor.commit();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		//为空的时候，需要将缓存版的地址簿删除
		if(address.size()==0){
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("sendshistory_address", "");
			editor.commit();
		}

		if (adapter == null) {
			adapter = new AddressAdapter(AddressActivity.this, address);
			lv_address.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	public void showAddressDialog(int index , String cid){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final LayoutInflater inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		final View v = inflater.inflate(R.layout.tabhost_address_dialog, null);
		alertDialog = builder.create();
		alertDialog.setView(v,0, 0, 0, 0);
		Button btn_edit_address = (Button) v.findViewById(R.id.btn_edit_address);
		// The adapter wraps this same list, so the row position indexes the matching contact
		// directly.
		btn_edit_address.setTag(address.get(index));
		Button btn_delete_address = (Button) v.findViewById(R.id.btn_del_address);
		btn_delete_address.setTag(cid);
		
		btn_edit_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Contacts con = (Contacts)v.getTag();
				
				Intent intent = new Intent();
				// Passes the current fields and the UPDATE type so the edit screen can prefill
				// them; the reply comes back in onActivityResult under request 2.
				intent.putExtra("id", con.getId());
				intent.putExtra("name", con.getName());
				intent.putExtra("phone", con.getPhone());
				intent.putExtra("district", con.getDistrict());
				intent.putExtra("detailaddress", con.getDetailaddress());
				intent.putExtra("type", UPDATE);
				intent.setClass(AddressActivity.this, AppendAddressActivity.class);
				
				startActivityForResult(intent, 2);
			
				alertDialog.dismiss();
			}
		});
		
		btn_delete_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String cid = v.getTag().toString();
				// Network removal happens only when the tagged id is non-empty; otherwise delete()
				// drops the row at data_index.
				delete(cid);
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}
	
	
	public void back(View v){
		this.finish();
	}
	
}
