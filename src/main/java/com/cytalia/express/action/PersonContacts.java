/*
 * Wraps three requests to the "person.PersonContacts" service for the user id stored in the
 * "config" preferences: fetching the address book, adding a contact and removing one. Each public
 * method builds its JSON parameters on the calling thread and then runs the HTTP call on a new
 * background thread. getAdress and remove report back through the Handler with FIND_OK, REMOVE_OK
 * or 500, while add reports nothing. getAdress overwrites the "sendshistory_address" cache string,
 * and add prepends to it; each entry is a contact JSON object followed by "end/".
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.cytalia.express.R;
import com.cytalia.express.entity.Contacts;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.JSONUtils;
import com.cytalia.express.util.Utility;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonContacts {
	/**
	 * Message.what codes for a successful fetch and removal; every failure path instead sends the
	 * literal 500.
	 */
	public static final int FIND_OK = 300;
	public static final int REMOVE_OK = 301;
	private Handler handler;
	private Activity context;
	private SharedPreferences sp;
	/**
	 * Opens the same "config" preferences the activities use, so user_id and the address cache are
	 * shared with them.
	 */
	public PersonContacts(Activity context,Handler handler){
		this.context = context;
		this.handler = handler;
		this.sp = context.getSharedPreferences("config", Activity.MODE_PRIVATE);
	}
	/**
	 * 
	 * @param list 地址簿集合  
	 */
	public void  getAdress(final List<Contacts> list){
		// With no network the method returns after the toast and sends no Handler message, so
		// callers get no callback at all.
		if(!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
			return;
		}
		final ProgressDialog loading = ProgressDialog.show(context, "", context.getResources().getString(R.string.i_laoding));
		loading.setCancelable(true);
		// An absent user id becomes "" and is still sent with the request.
		final String user_id = sp.getString("user_id", "");
		final JSONObject para = new JSONObject();
		try {
			para.put("pname",context.getPackageName());
			para.put("sname", "person.PersonContacts");
			para.put("pr", "6");
			para.put("user_id", user_id);
			// Only the first page of 50 is requested, so at most 50 contacts are added per call.
			para.put("page_per", 50);
			para.put("page", 1);
			para.put("version", "v1");
		} catch (JSONException e) {
			Message failMessage = new Message();
	    	failMessage.what = 500;
			handler.sendMessage(failMessage);
			loading.dismiss();
			return ;
		}
		new Thread(new Runnable(){
			public void run(){
				HttpHelper hh = new HttpHelper(context);
				try {
					String result = hh.getHttp(para);
					// An empty reply ends the thread with no Handler message; the finally block
					// still dismisses the dialog.
					if(result.equals("")) return ;
					JSONObject  resultOjb;
					resultOjb = new JSONObject(result);
					// The status is compared as the string "200"; any other value, or a missing
					// field that throws, leads to a 500 message.
					if(resultOjb.getString("status").equals("200")){
						JSONArray ary = resultOjb.getJSONArray("body");
						String new_his = "";
						for(int i=0;i<ary.length();i++){
							Contacts javabean = new Contacts();
							JSONUtils.toJavaBean(javabean, ary.getJSONObject(i));
							// Results are appended to the caller's list without clearing it, so
							// calling twice on the same list duplicates entries.
							list.add(javabean);
							// Each entry is prepended, so the cache order is the reverse of the
							// server array: objects A, B, C give "Cend/Bend/Aend/".
							new_his = ary.getJSONObject(i) +"end/"+new_his ;
						}
						// The cache is replaced only after a 200 reply, so a failed fetch leaves
						// the previous cache intact.
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("sendshistory_address", new_his);
						editor.commit();
						Message message = new Message();
						message.what = FIND_OK;
						// The user id that was queried travels back as the message object.
						message.obj = user_id;
						handler.sendMessage(message);
					}else{
						Message failMessage = new Message();
				    	failMessage.what = 500;
						handler.sendMessage(failMessage);
					}
				} catch (Exception e) {
					Message failMessage = new Message();
			    	failMessage.what = 500;
			    	handler.sendMessage(failMessage);
				}finally{
					loading.dismiss();
				}
			}
		}).start();
	}
	
	/**
	 * Fire-and-forget: every failure, including no network or no logged-in user, returns silently,
	 * and success only updates the local cache.
	 */
	public void add(final Contacts contacts){
		if(!Utility.isNetworkConnected(context))
			return;
		final String user_id = sp.getString("user_id", "");
		if(user_id.equals(""))
			return;
		// Stamps the contact with the numeric user id before serialising it; a non-numeric stored
		// id throws NumberFormatException here, on the caller's thread.
		contacts.setLoginid(Long.parseLong(user_id));
		final JSONObject para = new JSONObject();
		try {
			para.put("pname",context.getPackageName());
			para.put("sname", "person.PersonContacts");
			para.put("action", "add");
			para.put("data", JSONUtils.toJSON(contacts));
			para.put("pr", "6");
			para.put("user_id", user_id);
			para.put("version", "v1");
		} catch (JSONException e) {
			return;
		}
		new Thread(new Runnable(){
			public void run(){
				HttpHelper hh = new HttpHelper(context);
				try {
					String result = hh.getHttp(para);
					if(result.equals("")) return ;
					JSONObject  resultOjb;
					resultOjb = new JSONObject(result);
					// The reply body is expected to hold the new server id as a string; it is
					// written back into the caller's Contacts object from this background thread.
					contacts.setId(Long.parseLong(resultOjb.getString("body")));
					String json = JSONUtils.toJSON(contacts).toString();
					String new_his = sp.getString("sendshistory_address", "");
					// Skips the cache write when the exact serialised text, including the new id,
					// already appears in the cache string.
					if(new_his.contains(json))
						return;
					// New contacts go to the front, matching the newest-first order that getAdress
					// writes.
					new_his = JSONUtils.toJSON(contacts) +"end/"+new_his ;
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("sendshistory_address", new_his);
					editor.commit();
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	public void remove(final Contacts contacts){
		if(!Utility.isNetworkConnected(context)) {
			Utility.showToast(context, "网络连接不上,要不您等会再试试!");
			return;
		}
		final ProgressDialog loading = ProgressDialog.show(context, "", context.getResources().getString(R.string.i_laoding));
		loading.setCancelable(true);
		final String user_id = sp.getString("user_id", "");
		final JSONObject para = new JSONObject();
		try {
			para.put("pname",context.getPackageName());
			para.put("sname", "person.PersonContacts");
			para.put("action", "remove");
			para.put("pr", "6");
			para.put("user_id", user_id);
			// A null contact still sends a remove request, just without an "id" field.
			if(contacts!=null)
				para.put("id", contacts.getId());
			para.put("version", "v1");
		} catch (JSONException e) {
			Message failMessage = new Message();
	    	failMessage.what = 500;
			handler.sendMessage(failMessage);
			loading.dismiss();
			return ;
		}
		new Thread(new Runnable(){
			public void run(){
				HttpHelper hh = new HttpHelper(context);
				try {
					String result = hh.getHttp(para);
					if(result.equals("")) return ;
					JSONObject  resultOjb;
					resultOjb = new JSONObject(result);
					if(resultOjb.getString("status").equals("200")){
						Message message = new Message();
						message.what = REMOVE_OK;
						// As in getAdress, the user id is returned as the message object.
						message.obj = user_id;
						handler.sendMessage(message);
					}else{
						Message failMessage = new Message();
				    	failMessage.what = 500;
						handler.sendMessage(failMessage);
					}
				} catch (Exception e) {
					Message failMessage = new Message();
			    	failMessage.what = 500;
			    	handler.sendMessage(failMessage);
				}finally{
					loading.dismiss();
				}
			}
		}).start();
	}
}
