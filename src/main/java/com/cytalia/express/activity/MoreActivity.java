/*
 * Runs the "more" tab: an account header with a cached avatar, a push-notification switch, a
 * new-version badge and entries that open other screens, most of them gated on being logged in.
 * All of it reads and writes the shared "config" preferences, which hold the login keys, the user
 * name, the push switch and the push registration values. onCreate binds the views and calls
 * setData, which starts a version request; its reply, like the failure signal from the download
 * thread, comes back through the handler field on the main thread. onRestart refreshes the account
 * header, and onResume downloads the avatar again to the same file that setData and onRestart
 * decode.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.ConversationActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cytalia.express.R;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.util.HttpHelper;
import com.cytalia.express.util.Utility;
import com.cytalia.express.view.CustomDialog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: MoreActivity
 * @Description: 更多Activity
 */
public class MoreActivity extends Activity {

	private LinearLayout ll_user, ll_versions, ll_feedback,
			ll_about;
	private ImageView iv_touxiang, iv_push_message,iv_more_center_courier;
	private TextView tv_user;
	private Bitmap touxiang;
	private SharedPreferences sp;
	private String user_id;
	private long mExitTime;
	private File file;
	private ProgressDialog pd;
	private String versionUpdata_context;

	/**
	 * Dispatches on message codes. Code 1 shows a confirm dialog whose positive button starts
	 * downLoadApk. The download thread posts code 2 on any exception, and that case dismisses the
	 * progress dialog. GET_NEWVERSION_OK carries the server's version name in obj.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 版本更新时弹出的对话框
				CustomDialog.Builder builder = new CustomDialog.Builder(
						MoreActivity.this);
				builder.setTitle("更新提示");
				builder.setMessage(versionUpdata_context);
				builder.setPositiveButton("立即更新",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								// 开始下载更新
								downLoadApk();
							}
						});

				builder.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});

				builder.create().show();
				break;
			case 2:
				pd.dismiss();
				Utility.showToast(MoreActivity.this, "下载新版本失败!");
				break;
			case 3:
				Utility.showToast(MoreActivity.this,
						getResources().getString(R.string.e_networok_exception));
				break;
			case PersonAction.GET_NEWVERSION_OK:
				try {
					String versionName = getApplicationContext()
							.getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
					String versionName_db = (String)msg.obj;
					// Any difference in the string shows the badge, not only a newer one: server
					// "1.3" against installed "1.2" shows it, and so would "1.1".
					if (versionName_db.equals(versionName)) {
						iv_more_center_courier.setVisibility(View.INVISIBLE);
					} else{
						iv_more_center_courier.setVisibility(View.VISIBLE);
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	// 点击个人中心触发的事件
	public void individual(View v) {
		// Login is judged by a non-empty session_id here and in setData and onRestart, while
		// sendrecord, address and collect check user_id instead.
		String isLogin = getSharedPreferences("config", MODE_PRIVATE).getString(
				"session_id", "");
		Intent intent = new Intent();
		if (isLogin.equals("")) {
			intent.setClass(MoreActivity.this, LoginActivity.class);
			startActivity(intent);
		} else {
			intent.setClass(MoreActivity.this, IndividualCenterActivity.class);
			startActivity(intent);
		}
	}

	// 点击版本更新时触发的事件
	public void versions(View v) {
		// The listener is registered after the check is started, so the result reaches it through
		// the callback. Statuses other than 0, 1 and 3 produce no feedback.
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(true);
		UmengUpdateAgent.setUpdateAutoPopup(true);// 设置在用户使用app过程中出现更新自动提示
		/* umeng update下载的监听器 */
		UmengUpdateAgent.setDownloadListener(null);
		/* 自定应对话框的监听器 */
		UmengUpdateAgent.setDialogListener(null);
		/* umeng update的监听器,可以包含逻辑处理 */
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				switch (updateStatus) {
				case 0: // 有更新
					UmengUpdateAgent.showUpdateDialog(MoreActivity.this,
							updateInfo);
					break;
				case 3: // 超时
					Utility.showToast(MoreActivity.this, "连接超时，请稍候重试");
					break;
				case 1: // 无更新
					Utility.showToast(MoreActivity.this, "当前已是最新版.");
					break;
				}
			}
		});
	}

	// 点击意见反馈时触发的事件
	public void feedback(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, ConversationActivity.class);
		startActivity(intent);
	}

	// 点击功能介绍触发的事件
	public void function(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, FunctionActivity.class);
		startActivity(intent);
	}

	// 点击关于我们触发的事件
	public void about(View v) {
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, AboutUsActivity.class);
		startActivity(intent);
	}

	// 点击消息中心触发的事件
	public void information(View v) {
		// The "new" marker is cleared before the screen opens, so it is consumed on the first
		// visit.
		if (sp.getString("new_information", "").equals("new")) {
			// 清除新消息标记
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("new_information", "");
			editor.commit();
		}
		Intent intent = new Intent();
		intent.setClass(MoreActivity.this, InformationActivity.class);
		startActivity(intent);
	}

	// 点击推送消息开关触发的事件
	public void pushmessage(View v) {

		// Shadows the field but reads the same "config" file. A missing key defaults to "open", so
		// the first tap turns push off. push("0") reports status 2 and push("1") reports status 0.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if (sp.getString("ispushmessage", "open").equals("open")) {
			editor.putString("ispushmessage", "close");
			iv_push_message.setImageDrawable(getResources().getDrawable(R.drawable.icon_push_close));
			push("0");
		} else {
			editor.putString("ispushmessage", "open");
			iv_push_message.setImageDrawable(getResources().getDrawable(R.drawable.icon_push_open));
			push("1");
		}
		editor.commit();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tabhost_more);
		// The field must be set here before setData, information, sendrecord, address or collect
		// run, because they read it without reloading.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		user_id = sp.getString("user_id", "");
		getControl();
		setData();
	}

	// 获取控件
	public void getControl() {
		ll_user = (LinearLayout) findViewById(R.id.ll_more_user);
		ll_versions = (LinearLayout) findViewById(R.id.ll_more_versions);
		ll_feedback = (LinearLayout) findViewById(R.id.ll_more_feedback);
		ll_about = (LinearLayout) findViewById(R.id.ll_more_about);
		iv_push_message = (ImageView) findViewById(R.id.iv_more_pushmessage);
		tv_user = (TextView) findViewById(R.id.tv_more_user);
		iv_touxiang = (ImageView) findViewById(R.id.iv_more_touxiang);
		iv_more_center_courier = (ImageView)findViewById(R.id.iv_more_center_courier);
	}

	// 设置数据
	public void setData() {
		sp = getSharedPreferences("config", MODE_PRIVATE);
		String isLogin = sp.getString("session_id", "");
		String user_id = sp.getString("user_id", "");
		// Logged out: only the default icon is set. Logged in: the stored push state, the name and
		// the cached avatar at external storage /wode/touxiang/user_<id>.jpg are applied if
		// present.
		if (isLogin.equals("")) {
			iv_touxiang
					.setImageResource(R.drawable.icon_findexpresscall_counterman);
		} else {
			String ispushmessage = sp.getString("ispushmessage", "open");
			if(ispushmessage.equals("close")){
				iv_push_message.setImageDrawable(getResources().getDrawable(R.drawable.icon_push_close));
			}
			iv_touxiang
					.setImageResource(R.drawable.icon_findexpresscall_counterman);
			tv_user.setText("我的帐号:" + sp.getString("user_name", ""));
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wode/touxiang/");
			if (new File(file, "user_" + user_id + ".jpg").exists()) {
				touxiang = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/wode/touxiang/user_" + user_id + ".jpg");
				iv_touxiang.setImageBitmap(touxiang);
			}
		}
		
		// The badge stays hidden until the GET_NEWVERSION_OK reply shows that the versions differ.
		iv_more_center_courier.setVisibility(View.INVISIBLE);
		// 版本更新数据处理
		PersonAction action = new PersonAction(MoreActivity.this,handler);
		action.getNewVersion();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Runs when returning from login or the personal center. The previous bitmap is recycled
		// before the new one is decoded, so two avatars are not held in memory at once. Logging
		// out resets the prompt text and the default icon.
		SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		String isLogin = sp.getString("session_id", "");
		String user_id = sp.getString("user_id", "");
		if (!isLogin.equals("")) {
			tv_user.setText("我的帐号:" + sp.getString("user_name", ""));
			File file = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/wode/touxiang/");
			if (new File(file, "user_" + user_id + ".jpg").exists()) {
				if (touxiang != null) {
					touxiang.recycle();
				}
				touxiang = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/wode/touxiang/user_" + user_id + ".jpg");
				iv_touxiang.setImageBitmap(touxiang);
			}
		} else {
			tv_user.setText("点击登录注册");
			iv_touxiang
					.setImageResource(R.drawable.icon_findexpresscall_counterman);
		}
	}

	/*
	 * 下载安装程序
	 */
	public void downLoadApk() {
		// The dialog counts in kilobytes. The worker thread streams the package to weikuaidi.apk
		// at the root of external storage, checks its signature, waits three seconds and then
		// opens the system installer.
		pd = new ProgressDialog(MoreActivity.this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					boolean sdCardExist = Environment
							.getExternalStorageState().equals(
									android.os.Environment.MEDIA_MOUNTED);
					// If external storage is not mounted, nothing is downloaded.
					if (sdCardExist) {
						// url地址
						URL url = new URL("http://download.example/app.apk");
						// 连接服务器
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						// 超时时间
						conn.setConnectTimeout(5000);
						// Kilobyte scale by integer division: a length of 2,500,000 bytes gives a
						// maximum of 2441. An unknown length of -1 gives 0.
						pd.setMax(conn.getContentLength() / 1024);
						// 获取服务器回应输入流
						InputStream inStream = conn.getInputStream();
						// 创建文件
						file = new File(
								Environment.getExternalStorageDirectory(),
								"weikuaidi.apk");
						// 创建文件输出流
						FileOutputStream os = new FileOutputStream(file);
						// 定义每次读取的字节数
						byte[] buffer = new byte[1024];
						// 开始读取
						int len = 0;
						int total = 0;
						BufferedInputStream bis = new BufferedInputStream(
								inStream);
						while ((len = bis.read(buffer)) != -1) {
							// 写入文件
							os.write(buffer, 0, len);
							// Progress uses the same scale as the maximum: after 3 full 1024-byte
							// reads, total is 3072 and progress is 3.
							total += len;
							// 更新进度
							pd.setProgress(total / 1024);
						}

						// 关闭输出流
						os.close();
						// 关闭输入流
						bis.close();
						inStream.close();
						// 校验安装包与当前应用的包名及签名一致
						if (!isSignedLikeThisApp(file)) {
							file.delete();
							throw new SecurityException("安装包签名不一致");
						}
						sleep(3000);
						// install the apk and run
						Intent it = new Intent();
						it.setAction(Intent.ACTION_VIEW);
						it.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						// The flag starts the installer as a new task, because the call is made
						// from the worker thread.
						it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(it);
						pd.dismiss();

					}

				} catch (Exception e) {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}

	/**
	 * Returns false when the archive cannot be parsed, carries no signatures or declares another
	 * package name. Otherwise it compares the installed app's signature array with the archive's,
	 * element by element, so the count and order must both match.
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| archive.signatures.length == 0
				|| !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo own = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			return Arrays.equals(own.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	// 恢复时下载最新头像
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String user_id = sp.getString("user_id", "");
		String url = "http://203.0.113.10/upload/image/touxiang/user_" + user_id
				+ ".jpg";
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/wode/touxiang/user_" + user_id + ".jpg";
		FinalHttp fh = new FinalHttp();
		fh.download(url, path, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				// The decoded bitmap replaces the field without recycling the previous one, unlike
				// onRestart.
				super.onSuccess(t);
				touxiang = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/wode/touxiang/user_" + user_id + ".jpg");
				iv_touxiang.setImageBitmap(touxiang);
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// 点击返回键触发的事件
	public void back(View v) {
		finish();
	}

	// 双击返回键退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// mExitTime starts at 0, so the first press always shows the toast. Presses at 10,000
			// ms and 11,500 ms are 1,500 ms apart, which is within 2,000, so the activity finishes
			// and the process exits.
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				// 如果两次按键时间间隔大于2000毫秒，则不退出
				Utility.showToast(this, "想要关我，得再按一下！");
				// 将mExitTime设置为当前系统时间
				mExitTime = System.currentTimeMillis();
			} else {
				finish();
				System.exit(0);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * Builds an "updateForPush" request whose status is 2 when is_open is "0" and 0 otherwise. It
	 * is sent on a new thread through HttpHelper, and any error there is swallowed, so the
	 * preference and icon already changed by pushmessage stay changed. The request is skipped only
	 * when the stored channelId is the literal "null"; an empty value is still sent.
	 */
	public void push(final String is_open){
		 SharedPreferences sp = getSharedPreferences("config", MODE_PRIVATE);
		 String channelId = sp.getString("channelId", "");
		 if(!channelId.equals("null")){
			 String pushUserId = sp.getString("baiduuserId", "");
			 String appId = sp.getString("appId", "");
			 String user_id = sp.getString("user_id", "");
			 String imei = sp.getString("imei", "");
			 // The timestamp uses the device's default time zone.
			 String time_stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
				.format(new Date());
			 final JSONObject json = new JSONObject();
			try {
				json.put("pname", this.getPackageName());
				json.put("sname", "express.ExpressSearch");
				json.put("action", "updateForPush");
				json.put("pr", "6");
				json.put("user", user_id);
				json.put("channelId", channelId);
				json.put("pushUserId", pushUserId);
				json.put("appId", appId);
				json.put("status", "0".equals(is_open)?2:0);
				json.put("imei", imei);
				json.put("deviceType","android");
				json.put("version", "v1");
				json.put("time_stamp", time_stamp);
			} catch (JSONException e) {
			}
			 
			 
			 Runnable sendRunnable = new Runnable() {
					@Override
					public void run() {
						HttpHelper dh = new HttpHelper(
								MoreActivity.this);
						try {
							dh.getHttp(json);
						} catch (Exception e) {
						}
					}
				};
				Thread sendThread = new Thread(sendRunnable);
				sendThread.start();
			 
		 }
	}
	
	//寄件记录点击后触发的事件
	public void sendrecord(View v){
		Intent intent = new Intent();
		// Any non-empty user_id counts as logged in for this entry, even if session_id is empty.
		String isLogin = sp.getString("user_id", "");
		if(isLogin.equals("")){
			intent.setClass(MoreActivity.this, LoginActivity.class);
		}else{
			intent.setClass(MoreActivity.this, SendrecordActivity.class);
		}
		startActivity(intent);
	}
	
	//常用地址点击后触发的事件
	public void address(View v){
		Intent intent = new Intent();
		String isLogin = sp.getString("user_id", "");
		if(isLogin.equals("")){
			intent.setClass(MoreActivity.this, LoginActivity.class);
		}else{
			intent.setClass(MoreActivity.this, AddressActivity.class);
		}
		startActivity(intent);
	}
	
	public void findexpress(View v){
		startActivity(new Intent(this,SearchExpressHistoryActivity.class));
	}
	
	public void collect(View v){
		// Reloads the field, so later readers of user_id see the current login. The "service"
		// extra is passed to the login screen only from this entry.
		user_id = sp.getString("user_id", "");
		if(user_id.equals("")){
			Intent intent=new Intent();
			intent.putExtra("service", "service");
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
		}else{
			startActivity(new Intent(this,CollectExpressActivity.class));
		}
	}
}
