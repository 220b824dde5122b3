/*
 * Lets the user type or pick a sender address, reduces it to a district found in AddressMstDB,
 * records it through PersonContacts, and returns the address and district to the calling activity.
 * The suggestion list comes from JSON records saved in the "config" preferences under
 * "sendshistory_address", each followed by "end/". When that history is empty and a user_id is
 * stored, it comes from PersonContacts instead, which reports back through the handler. onCreate
 * must create action before setData, because load uses it, and must bind the views before the
 * listeners and data touch them.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.action.PersonContacts;
import com.cytalia.express.adapter.SendsExpressAddressAdapter;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.AddressMstDB;
import com.cytalia.express.util.JSONUtils;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	寄快递地址搜索页面
 */
public class SendExpressAddressActivity extends Activity {
	private EditText et_sendsexpressaddress;
	private TextView tv_sendsexpressaddress;
	private Button bt_close;
	private ListView lv;
	private SendsExpressAddressAdapter adapter;
	/**
	 * Shared by setData, the handler and the adapter; the dialogs change it in place and then
	 * notify the adapter.
	 */
	private List<Contacts> list;
	private String result_load;
	private SharedPreferences sp;
	private PersonContacts action;

	public void back(View v){
		finish();
	}
	
	/**
	 * Passes the record straight on, so the clear-all path hands null to PersonContacts.remove.
	 */
	public void deleteAll(Contacts contacts){
		action.remove(contacts);
	}

	/**获得控件*/
	public void getControl(){
		et_sendsexpressaddress=(EditText) this.findViewById(R.id.et_sendsexpressaddress);
		tv_sendsexpressaddress=(TextView) this.findViewById(R.id.tv_sendsexpressaddress);
		bt_close=(Button) this.findViewById(R.id.bt_close);
		lv=(ListView) this.findViewById(R.id.lv_sendsexpressaddress);
	}

	/**
	 * The handler only adds the sentinel row and rebinds, so the rows shown are whatever list
	 * holds when FIND_OK arrives.
	 */
	public void load(){
		action.getAdress(list);
	}
	
	/**页面刚加载时调用的*/
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sendexpressaddress);
		action = new PersonContacts(this, handler);
		sp=this.getSharedPreferences("config", MODE_PRIVATE);
		getControl();
		setListener();
		setData();
	}

	/**搜索地址*/
	public void search(Contacts contacts){
		String address=et_sendsexpressaddress.getText().toString().trim();
		// The sentinel row text is not an address, so selecting it never reaches parsing.
		if(address.equals("这些地址都不要了")){
			return;
		}
		if(!address.contains("县")&&!address.contains("区")&&!address.contains("市")){
			Utility.showToast(SendExpressAddressActivity.this,"给个区县（市）呗！");
			return;
		}
		String district="";
		String detailaddress="";
		// Checks 县 before 区 before 市, so an address containing both 县 and 区 is split at the first
		// 县. For "广东省深圳市南山区科技园", district becomes "广东省深圳市南山区" and detailaddress "科技园".
		if(address.contains("县")){
			district=address.substring(0,address.indexOf("县")+1);
			detailaddress=address.substring(address.indexOf("县")+1);
		} else if (address.contains("区")) {
			district=address.substring(0,address.indexOf("区")+1);
			detailaddress=address.substring(address.indexOf("区")+1);
		} else {
			// lastIndexOf keeps the whole city in the district, for example "北京市" rather than an
			// earlier 市 inside the text.
			district=address.substring(0,address.lastIndexOf("市")+1);
			detailaddress=address.substring(address.lastIndexOf("市")+1);
		}
		// Removes the province prefix: "广东省深圳市南山区" becomes "深圳市南山区".
		if(district.contains("省")){
			district=district.substring(district.indexOf("省")+1);
		}
		// A 市 that ends the string is kept ("北京市"); otherwise the city prefix is dropped, so
		// "深圳市南山区" (市 at index 2, length 6) becomes "南山区".
		if(district.contains("市")){
			if ((district.indexOf("市")+1)==district.length()) {
				//此处不用处理
			} else {
				district=district.substring(district.indexOf("市")+1);
			}
		}
		AddressMstDB db=new AddressMstDB(SendExpressAddressActivity.this);
		List<String> addrlist=db.findDistrict(district);
		String fullDistrict="";
		if(addrlist.size()==0){
			Utility.showToast(SendExpressAddressActivity.this, "还能再精确点吗。");
			return;
		} else if(addrlist.size()==1){
			fullDistrict=addrlist.get(0);
		} else{//超过1个 
			// Starts from the first match, then takes any entry whose dash-free form appears in
			// the typed address; if several match, the last one wins.
			fullDistrict=addrlist.get(0);
			for(String s:addrlist){
				if(address.contains(s.replaceAll("-", ""))){
					fullDistrict=s;
				}
			}
		}
		// Rebuilds the address from the dash-free full district plus the remainder, so the field
		// and the result show the normalized form.
		address=fullDistrict.replaceAll("-", "")+detailaddress;
		et_sendsexpressaddress.setText(address);
		
		// Typed input has no record, so a new Contacts is made; a picked row passes its own
		// record, which is updated in place.
		if(contacts==null){
			contacts=new Contacts();
		}
		contacts.setDistrict(fullDistrict);
		contacts.setDetailaddress(detailaddress);
		action.add(contacts);
		
		Intent intent=new Intent();
		intent.putExtra("address", address);
		intent.putExtra("district", fullDistrict);
		SendExpressAddressActivity.this.setResult(Activity.RESULT_OK, intent);
		finish();
	}

	/**显示数据*/
	public void setData(){
		list=new ArrayList<Contacts>();
		et_sendsexpressaddress.setText(getIntent().getStringExtra("address"));
		et_sendsexpressaddress.setSelection(et_sendsexpressaddress.length());
		String history_address=sp.getString("sendshistory_address", "");
		if(!history_address.equals("")){
			// The split count sets how many records are read. Each pass parses the text before the
			// next "end/" and then drops it along with the marker.
			int len=history_address.split("end/").length;
			List<Contacts> histroydata=new ArrayList<Contacts>();
			for(int i=0;i<len;i++) {
				Contacts bean= new Contacts();
				try {
					JSONUtils.toJavaBean(bean, new JSONObject(history_address.substring(0, history_address.indexOf("end/"))));
					histroydata.add(bean);
				} catch (JSONException e) {
				}
				history_address=history_address.substring(history_address.indexOf("end/")+4);
			}
			// Shows the stored records in reverse order of storage.
			Collections.reverse(histroydata);
			list.addAll(histroydata);
			// The "clear all" row is added only when there are more than three addresses.
			if(list.size()>3){
				Contacts up=new Contacts();
				up.setDetailaddress("这些地址都不要了");
				list.add(up);
			}
		} else {
			String user_id=sp.getString("user_id", "");
			if(!user_id.equals("")){
				load();
			}
		}
		adapter=new SendsExpressAddressAdapter(SendExpressAddressActivity.this, list);
		lv.setAdapter(adapter);
	}

	/**设置监听*/
	public void setListener(){
		tv_sendsexpressaddress.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty field never triggers a search.
				if(!et_sendsexpressaddress.getText().toString().trim().equals("")){
					search(null);
				}
			}
		});
		et_sendsexpressaddress.addTextChangedListener(new TextWatcher() {
			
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
				if(et_sendsexpressaddress.getText().toString().equals("")){
					bt_close.setVisibility(View.GONE);
				} else if(bt_close.getVisibility()==View.GONE){
					bt_close.setVisibility(View.VISIBLE);
				}
			}
		});
		bt_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				et_sendsexpressaddress.setText("");
			}
		});
		et_sendsexpressaddress.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if(keyCode==KeyEvent.KEYCODE_ENTER&&event.getAction() == KeyEvent.ACTION_DOWN){
					if(!et_sendsexpressaddress.getText().toString().trim().equals("")){
						search(null);
					}
				}
				// Returning false lets the key event reach the EditText as usual.
				return false;
			}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final TextView tv=(TextView) view.findViewById(R.id.tv_sendexpress_addresslib_address);
				Contacts record=null;
				// Rows built from a record carry it as the tag; rows without one leave record
				// null, and search then creates a new Contacts.
				if(tv.getTag()!=null){
					record=(Contacts)tv.getTag();
				}
				final String str=tv.getText().toString().trim();
				// Only the last row with the sentinel text opens the clear-all dialog; any other
				// row fills the field and searches with its record.
				if(str.equals("这些地址都不要了")&&position==adapter.getCount()-1) {
					CustomDialog.Builder builder = new CustomDialog.Builder(SendExpressAddressActivity.this);
					builder.setTitle("确定？");
					builder.setMessage("这些地址真的都不要了?");
					builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// Wipes the stored history, the on-screen list and, through deleteAll,
							// the PersonContacts data.
							SharedPreferences.Editor editor=sp.edit();
							editor.putString("sendshistory_address", "");
							editor.commit();
							list.clear();
							adapter.notifyDataSetChanged();
							deleteAll(null);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton("不，还留着", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.create().show();
				} else {
					et_sendsexpressaddress.setText(str);
					search(record);
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				final TextView tv=(TextView) view.findViewById(R.id.tv_sendexpress_addresslib_address);
				// The sentinel row cannot be deleted; returning true consumes the long press so no
				// click follows.
				if(tv.getText().toString().trim().equals("这些地址都不要了")){
					return true;
				}
				CustomDialog.Builder builder = new CustomDialog.Builder(SendExpressAddressActivity.this);
				builder.setTitle("确定？");
				builder.setMessage("这个地址真的不要了?");
				builder.setPositiveButton("是的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The row is removed by its position before the stored history is changed.
						list.remove(position);
						adapter.notifyDataSetChanged();
						Contacts record=null;
						if(tv.getTag()!=null){
							record=(Contacts)tv.getTag();
							String history_address=sp.getString("sendshistory_address", "");
							String js=JSONUtils.toJSON(record).toString();
							// Removes the record's JSON together with its "end/" marker so the
							// remaining history still splits cleanly; this only works if toJSON
							// produces the same text that was saved.
							if(history_address.contains(js)){
								history_address=history_address.replace(js+"end/", "");
								SharedPreferences.Editor editer=sp.edit();
								editer.putString("sendshistory_address", history_address);
								editer.commit();
							}
						}
						// An id of -1 is never passed to deleteAll; only records with another id
						// are removed through PersonContacts.
						if(record!=null&&record.getId()!=-1){
							deleteAll(record);
						}
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("不，还留着", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
				return true;
			}
		});
	}

	/**处理返回结果*/
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Code 500 shows a system-error toast and closes the page without returning a result.
			if(msg.what==500){
				Utility.showToast(SendExpressAddressActivity.this, getResources().getString(R.string.e_system_exception));
				SendExpressAddressActivity.this.finish();
			}else if(PersonContacts.FIND_OK==msg.what){
				if(list.size()>3) {
					Contacts up=new Contacts();
					up.setDetailaddress("这些地址都不要了");
					list.add(up);
				}
				// A new adapter is built because setData already bound one to the same list before
				// the load finished.
				adapter=new SendsExpressAddressAdapter(SendExpressAddressActivity.this, list);
				lv.setAdapter(adapter);
			}
		}
	};
}
