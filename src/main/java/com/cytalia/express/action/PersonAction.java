/*
 * Runs the app's account requests: login, verification code, phone check, registration or password
 * reset, nickname change, courier invitation, push registration, logout and version check. Each
 * method builds a JSON parameter object and sends it through HttpHelper.getHttp on a new thread.
 * It reports the outcome to the constructor's Handler as a Message whose what is one of the
 * constants below, or 500 on failure. Session and push data live in the private "config"
 * SharedPreferences: login and regJgpush write them, and commit, inviteCourier, updatename and
 * logout read user_id back. Push setup flows from regJgpush through the JPush alias callback into
 * commit.
 */
package com.cytalia.express.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.cytalia.express.R;
import com.cytalia.express.entity.InviteCourier;
import com.cytalia.express.util.DateUtils;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.JPushUtil;
import com.cytalia.express.util.JSONUtils;
import com.cytalia.express.util.MD5;
import com.cytalia.express.util.Utility;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonAction {
	/**
	 * Codes placed in Message.what for the handler; failures of request, parsing or a non-200
	 * status use the literal 500, which has no constant here.
	 */
	public static final int LOGIN_OK = 100;
	public static final int LOGIN_FAIL = 101;
	public static final int CHECK_OK = 102;
	public static final int CHECK_FAIL = 103;
	public static final int REGISTER_OK = 104;
	public static final int REGISTER_FAIL = 105;
	public static final int UPDATE_NAME_SUCCESS = 106;
	public static final int INVITE_OK = 108;
	public static final int INVITE_NG = 109;
	public static final int GET_VCODE_OK = 110;
	public static final int GET_VCODE_NG = 111;
	public static final int LOGOUT_OK = -100;
	public static final int LOGOUT_FAIL = -101;
	public static final int GET_NEWVERSION_OK = 124;
	/**
	 * May be null, as in the instance mAliasCallback creates; only commit, which never sends a
	 * Message, is called on such an instance.
	 */
	private Handler handler;
	private SharedPreferences sp;
	private Context context;
	
	/**
	 * checkPhoneNo and register cast context to Activity to read its "forget" intent extra, and
	 * the ProgressDialog calls need a context that can show a window.
	 */
	public PersonAction(Context context,Handler handler){
		this.context = context;
		this.handler = handler;
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}
	
	/**
	 * Offline, it shows a toast and returns without any Message; otherwise it posts the login and,
	 * on success, stores the session fields that the other methods read.
	 */
	public void login(final String strName,final String strPwd){
		//判断网络状态
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		final ProgressDialog loading = ProgressDialog.show(context, "",context.getResources().getString(R.string.i_laoding));		
		loading.setCancelable(true);
		
		// These push identifiers are written by regJgpush; before it has run they are sent as
		// empty strings.
		String channelId = sp.getString("channelId", "");
		String appId = sp.getString("appId", "");
		String baiduuserId = sp.getString("baiduuserId", "");
		String ispushmessage = sp.getString("ispushmessage", "open");
		
		// A stored "close" gives is_open "0" and so status 2; any other value, including the
		// default "open", gives status 0.
		String is_open="1";
		if("close".equals(ispushmessage)){
			is_open="0";
		}
		final String imei = sp.getString("imei", "");
		final JSONObject para = new JSONObject();
		try {
			para.put("pname", context.getPackageName());
			para.put("sname", "person.PersonLogin");
			para.put("pr", "6");
			para.put("user_name", strName);
			para.put("user_pwd", new MD5().toMD5(strPwd));
			para.put("channelId", channelId);
			para.put("pushUserId", baiduuserId);
			para.put("appId", appId);
			para.put("status", "0".equals(is_open)?2:0);
			para.put("imei", imei);
			para.put("deviceType", "android");
			para.put("version", "v1");
		} catch (JSONException e) {
			// Building the JSON fails before the thread starts, so the error is reported and the
			// dialog closed right here.
			Message message = new Message();
			message.what = 500;
			handler.sendMessage(message);
			loading.dismiss();
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				HttpHelper httpHelper = new HttpHelper(context);
				try {
					String result = httpHelper.getHttp(para);
					// An empty response ends the thread without any Message; the finally block
					// still closes the dialog.
					if(result.equals("")){
						return;
					}
					JSONObject obj = new JSONObject(result);
					JSONObject body = obj.getJSONObject("body");
					String loginStatus = body.getString("login_status");
					if (loginStatus.equals("success")) {
						String session_id = body.getString("session_id");
						String user_id = body.getString("user_id");
						// The time stamp is read from the top-level object, while the other fields
						// come from "body".
						String times = obj.getString("time_stamp");
						String user_nicheng = body.getString("user_nicheng");
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_nicheng",user_nicheng);
						editor.putString("user_name",strName);
						// Only the name is kept; any stored password is dropped.
						editor.remove("user_pwd");
						editor.putString("session_id",session_id);
						editor.putString("user_id",user_id);
						editor.putString("login_time", times);
						// Overwrites the push user id with user_id, the same value regJgpush
						// stores when a user is logged in.
						editor.putString("baiduuserId", user_id);
						editor.commit();
						Message message = new Message();
						message.what = LOGIN_OK;
						// The handler receives the new user_id as the message object.
						message.obj = user_id; 
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = LOGIN_FAIL;
						handler.sendMessage(message);
					}					
				} catch (Exception e) {				
					// Any exception, including a missing key or unparsable text, becomes code 500.
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
					return;
				}
				finally{
					loading.dismiss();
				}
			}

		}).start();
	}
	
	/**
	 * Has no progress dialog. Status "200" sends GET_VCODE_OK with the "body" string; any other
	 * status, or an empty or unparsable reply (new JSONObject("") throws), sends 500.
	 */
	public void getVerificationCode(final String phone_no){
		//判断网络状态
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		
		new Thread(new Runnable() {
			public void run() {
				JSONObject para = new JSONObject();
				try {
					para.put("pname", context.getPackageName());
					para.put("sname", "person.PersonRegister");
					para.put("phone_no", phone_no);
					para.put("action", "getVerificationCode");
					HttpHelper http = new HttpHelper(context);
					String jsonStr = http.getHttp(para);
					JSONObject obj=new JSONObject(jsonStr);
					String status = obj.getString("status");
					if(status.equals("200")){
						Message message = new Message();
						message.what = GET_VCODE_OK;
						message.obj = obj.getString("body");
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
			}
		}).start();

	}
	
	/**
	 * The result depends on the server's errmsg and on whether the activity was opened with a
	 * "forget" extra. Registered without forget gives CHECK_FAIL: the number already exists.
	 * Unregistered with forget gives CHECK_FAIL: there is nothing to reset. The other two cases
	 * reach CHECK_OK.
	 */
	public void checkPhoneNo(final String phone_no) {
		//判断网络状态
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				JSONObject para = new JSONObject();
				try {
					para.put("pname", context.getPackageName());
					para.put("sname", "person.PersonRegister");
					para.put("phone_no", phone_no);
					para.put("action", "checkPhone");
					HttpHelper http = new HttpHelper(context);
					String jsonStr = http.getHttp(para);
					JSONObject obj = new JSONObject(jsonStr);
					String errmsg=obj.getString("errmsg");
					if("already regist".equals(errmsg)){
						String forget=((Activity)context).getIntent().getStringExtra("forget");
						if(forget==null){
							Message message = new Message();
							message.what = CHECK_FAIL;
							message.obj="这个号码已经注册过了，可以直接登录滴。";
							handler.sendMessage(message);	
							return;
						}
					}else{
						String forget=((Activity)context).getIntent().getStringExtra("forget");
						if(forget!=null){
							Message message = new Message();
							message.what=CHECK_FAIL;
							message.obj="这个号码没有注册过，也许输错了，用这个重新注册一个也行。";
							handler.sendMessage(message);
							return;
						}
					}
					Message message = new Message();
					message.what = CHECK_OK;
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * A non-null forget adds forget_password "1", turning the registration into a password reset
	 * for the same user_name.
	 */
	public void register(final String userName, final String passport,final String forget) {
		//判断网络状态
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		final ProgressDialog loading = ProgressDialog.show(context, "",context.getResources().getString(R.string.i_laoding));		
		loading.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject para = new JSONObject();
					para.put("pname", context.getPackageName());
					para.put("sname", "person.PersonRegister");
					para.put("action", "register");
					
					if(forget!=null){
						para.put("forget_password", "1");
					}
					para.put("user_name", userName);
					para.put("passport", new MD5().toMD5(passport));
					HttpHelper http = new HttpHelper(context);
					String result = http.getHttp(para);
					// Closed before parsing, so the catch block must also close it, since a parse
					// error skips this path.
					loading.dismiss();
					JSONObject obj=new JSONObject(result);
					String status=obj.getString("status");
					// Status 200 with errmsg "success" gives REGISTER_OK; 200 with another errmsg
					// gives REGISTER_FAIL; any other status gives 500.
					if(status.equals("200")){
						String errmsg = obj.getString("errmsg");
						if(errmsg.equals("success")){
							SharedPreferences.Editor editor = sp.edit();
							// Stores only the user name; the session comes from a later login.
							editor.putString("user_name",userName);
							editor.commit();
							// The success text is chosen by the activity's intent extra, not by
							// the forget argument.
							String forgetExtra=((Activity)context).getIntent().getStringExtra("forget");
							if(forgetExtra!=null){
								Message message = new Message();
								message.what = REGISTER_OK;
								message.obj="恭喜你,修改成功";
								handler.sendMessage(message);
							}else{
								Message message = new Message();
								message.what = REGISTER_OK;
								message.obj="恭喜你,注册成功";
								handler.sendMessage(message);
							}
						}else{
							Message message = new Message();
							message.what = REGISTER_FAIL;
							handler.sendMessage(message);
						}
					}else{
						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				} catch (Exception e){
					if(loading!=null){
						loading.dismiss();
					}
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
			}
		}).start();
	}
	
	/**
	 * Has no network check, and the spinner is shown at once; a JSONException is only printed, and
	 * the request is still sent with whatever fields were added.
	 */
	public void updatename(String nicheng){
		final ProgressDialog pdWaitingMessage = new ProgressDialog(context);
		pdWaitingMessage.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pdWaitingMessage.show();

		final JSONObject para = new JSONObject();
		String user_id=sp.getString("user_id", "");
		try {
			para.put("mac", "");
			para.put("sname", "person.PersonLogin");
			para.put("action", "updateUserInfo");
			para.put("userId", user_id);
			para.put("nickName", nicheng);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new Thread(new Runnable() {
			public void run() {				
				try {
					HttpHelper httpHelper = new HttpHelper(context);
					String rtn = httpHelper.getHttp(para);
					JSONObject rj = new JSONObject(rtn);
					String status = rj.getString("status");
		            // A status other than "200" sends no Message; the finally block only closes
		            // the spinner.
		            if (status.equals("200")) {
		            	String body = rj.getString("body");
						// Only the literal body "true" counts as success; any other body gives
						// 500.
						if (body.equals("true")) {
							Message message = new Message();
							message.what = UPDATE_NAME_SUCCESS;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 500;
							handler.sendMessage(message);
						}
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				} finally {
					if (pdWaitingMessage != null)
						pdWaitingMessage.dismiss();
				}
			}
		}).start();
	}
	
	//用户id与设备一起提交
	public void commit(){		
		// Offline, it returns silently; the reply is never read, and errors are swallowed, so no
		// Message is sent and a null handler is fine.
		if (!Utility.isNetworkConnected(context)) {
			return;
		}
		
		new Thread(new Runnable() {
			public void run() {
				try {
					String channelId = sp.getString("channelId", "");
					String appId = sp.getString("appId", "");
					String user_id = sp.getString("user_id", "");
					String ispushmessage = sp.getString("ispushmessage", "open");
					
					String is_open="1";
					if("close".equals(ispushmessage)){
						is_open="0";
					}
					final String imei = sp.getString("imei", "");
					final JSONObject para = new JSONObject();
					para.put("pname", context.getPackageName());
					para.put("sname", "person.PersonLogin");
					para.put("action", "commit");
					para.put("user_id", user_id);
					para.put("channel_id", channelId);
					para.put("app_id", appId);
					// The push user id sent is user_id itself, matching what regJgpush stores.
					para.put("baidu_user_id", user_id);
					para.put("device_type", "android");
					para.put("imei", imei);
					// Sent as the string "1" or "0", unlike login, which maps the same setting to
					// status 0 or 2.
					para.put("is_open", is_open);
					new HttpHelper(context).getHttp(para);
				} catch (Exception e) {
				}
			}

		}).start();
	}
	
	/**
	 * "invite_courier" holds entries "<courierId>-date-<date>/" joined end to end, allowing one
	 * invitation per courier per day.
	 */
	public void inviteCourier(final InviteCourier entity){
		String invite_courier=sp.getString("invite_courier", "");
		String fullCourier=entity.getCourierId()+"-date-";
		// The leading "/" forces a match at an entry start, so courier 7 does not match inside
		// "17-date-". For "5-date-D1/7-date-D2/" and courier 7, the index is 10, which is also
		// where "7-date-" starts in the unprefixed string.
		int courier_id_index=("/"+invite_courier).indexOf("/"+fullCourier);
		if(courier_id_index!=-1){
			// Takes the text after "-date-" up to the entry's closing "/".
			String date=invite_courier.substring(courier_id_index+fullCourier.length());
			date=date.substring(0, date.indexOf("/"));
			// Already invited today: it reports INVITE_NG and sends no request.
			if(date.equals(DateUtils.GetAndroidNowDate())){
				Message message=new Message();
				message.what=INVITE_NG;
				handler.sendMessage(message);
				return;
			}else{
				// An older entry for this courier is cut out, front plus the rest after its "/".
				// This happens before the network check, so it is removed even if the request then
				// fails.
				String front=invite_courier.substring(0, courier_id_index);
				String behind=invite_courier.substring(courier_id_index+fullCourier.length());
				behind=behind.substring(behind.indexOf("/")+1);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("invite_courier", front+behind);
				editor.commit();
			}
		}
		//判断网络状态
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		final ProgressDialog loading = ProgressDialog.show(context, "",context.getResources().getString(R.string.i_laoding));		
		loading.setCancelable(true);
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject para = new JSONObject();
					String strUserId = sp.getString("user_id", "");
					para.put("pname", context.getPackageName());
					para.put("sname", "person.PersonCourier");
					para.put("pr", "6");
					para.put("action", "inviteCourier");
					para.put("time_stamp", DateUtils.GetAndroidNowTime());
					para.put("user", strUserId);
					para.put("data", JSONUtils.toJSON(entity));
					para.put("deviceType", "android");
					para.put("version", "v1");
					HttpHelper http = new HttpHelper(context);
					String result = http.getHttp(para);
					// An empty response ends the thread with no Message; the finally block closes
					// the dialog.
					if(result.equals("")){
						return;
					}
					JSONObject obj=new JSONObject(result);
					String status=obj.getString("status");
					if(status.equals("200")){
						String invite_courier=sp.getString("invite_courier", "");
						
						// A new entry dated today is appended only after a 200 reply, which
						// enables the same-day check above.
						invite_courier+=entity.getCourierId()+"-date-"+DateUtils.GetAndroidNowDate()+"/";
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("invite_courier", invite_courier);
						editor.commit();
						Message message = new Message();
						message.what = INVITE_OK;
						handler.sendMessage(message);	
					}else{
						Message message = new Message();
						message.what = 500;
						handler.sendMessage(message);
					}
				} catch (Exception e) {
					Message message = new Message();
					message.what = 500;
					handler.sendMessage(message);
				}
				finally{
					if(loading!=null){
						loading.dismiss();
					}
				}
			}
		}).start();
	}
	
	/**
	 * Stores the values that login later sends: push user id = user_id, channelId from
	 * JPushUtil.getImei, and appId = package name.
	 */
	public void regJgpush() {
		String channelId = JPushUtil.getImei(context.getApplicationContext(), "");
		String uid = sp.getString("user_id", "");
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("baiduuserId", uid);
		editor.putString("channelId", channelId);
		editor.putString("appId", context.getPackageName());
		editor.commit();
		// When a user is logged in, the device binding is sent and the JPush alias becomes user_id
		// instead of the channelId.
		if (!"".equals(uid)) {
			PersonAction action = new PersonAction(context, handler);
			action.commit();
			channelId = uid;
		}
		JPushInterface.setAliasAndTags(context.getApplicationContext(),channelId, null, mAliasCallback);
	}

	/**
	 * On code 0 it sends commit again, unless push messages are set to "close" or no user is
	 * stored. On 6002 it runs regJgpush again while JPushUtil reports a connection. Other codes
	 * are ignored.
	 */
	private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
		@Override
		public void gotResult(int code, String alias,
				Set<String> tags) {
			switch (code) {
			case 0:
				String ispushmessage=sp.getString("ispushmessage", "open");
				if(!ispushmessage.equals("close")&& !sp.getString("user_id", "").equals("")){
					PersonAction action = new PersonAction(context,null);
					action.commit();
				}
				break;
			case 6002:
				 if(JPushUtil.isConnected(context.getApplicationContext())) {  
			         new PersonAction(context,handler).regJgpush();  
			     }
				
				break;
			}
		}
	};
	
	/**
	 * Offline, it does nothing and shows no toast. An empty response or an exception sends no
	 * Message. A non-200 status sends LOGOUT_FAIL with errmsg. Stored preferences are left
	 * unchanged.
	 */
	public void logout(){
		if (Utility.isNetworkConnected(context)) {
			new Thread(new Runnable() {
				public void run() {
					try {
						String user_id = sp.getString("user_id", "");
						JSONObject json = new JSONObject();
						json.put("pname", context.getPackageName());
						json.put("sname", "person.PersonLogin");
						json.put("action", "logout");
						json.put("user_id", user_id);				
						json.put("device_type", "android");
						HttpHelper http = new HttpHelper(context);
						String result = http.getHttp(json);
						if(result.equals("")){
							return;
						}
						JSONObject root=new JSONObject(result);
						String state=root.getString("status");
		            	if(state.equals("200")){
		            		Message msg=new Message();
		            		msg.what=LOGOUT_OK;
		            		handler.sendMessage(msg);
		            	}
		            	else{
		            		Message msg=new Message();
		            		msg.what=LOGOUT_FAIL;
		            		msg.obj=root.getString("errmsg");
		            		handler.sendMessage(msg);
		            	}						
					} catch (Exception e) {
					}
				}
			}).start();
		}
	}
	
	/**
	 * Only status 200 reaches the handler, with the "body" string as the version. An empty reply,
	 * another status or an exception ends silently.
	 */
	public void getNewVersion(){
		if (!Utility.isNetworkConnected(context)) {
			Utility.showToast(context,"网络连接不上,要不您等会再试试!");
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONObject json = new JSONObject();
					json.put("pname", context.getPackageName());
					json.put("sname", "version.ExpressApp");
					HttpHelper http = new HttpHelper(context);
					String result = http.getHttp(json);
					if(result.equals("")){
						return;
					}
					JSONObject root=new JSONObject(result);
					String state=root.getString("status");
	            	if(state.equals("200")){
	            		String version=root.getString("body");
	            		Message msg=new Message();
	            		msg.obj=version;
	            		msg.what=GET_NEWVERSION_OK;
	            		handler.sendMessage(msg);
	            	}						
				} catch (Exception e) {
				}
			}
		}).start();
	}
}
