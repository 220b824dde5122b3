/*
 * Login screen that prefills the account field and validates both fields. It hands credentials to
 * PersonAction and reacts to the result on its handler. PersonAction and ExpressAction both get
 * this activity's handler, so login outcomes arrive as LOGIN_OK, LOGIN_FAIL or 500 messages on the
 * main thread. A successful login commits the session and refreshes through ExpressAction,
 * downloads a picture for the returned user id, closes the screen and registers push. Register and
 * forget-password both open RegisterMobileActivity. A finished registration comes back through
 * onActivityResult and logs in automatically.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.action.ExpressAction;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.util.Utility;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

/**
 * 登陆的Activity
 */
public class LoginActivity extends Activity {
	private Intent intent;
	private EditText et_name, et_pwd;
	private Button bt_pwd_close, bt_name_close;
	private InputMethodManager manager;
	private LinearLayout ll_main;
	private PersonAction personAction;
	private TextView tv_name;
	private ExpressAction action;
	/**
	 * Local message code for an empty field; it goes through the same handler as PersonAction's
	 * results.
	 */
	private final int LOGIN_NULL = 0;
	/**
	 * Stays false until the first onResume, so the stored user name is applied only once.
	 */
	private boolean nameFilled;

	public void back(View view) {
		finish();
	}

	/**
	 * Saves the file for a user under wode/touxiang on external storage, named user_<id>.jpg; for
	 * id "42" the target is user_42.jpg. The callbacks only delegate to the superclass.
	 */
	public void download_touxiang(String user_id) {
		File f = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath()
						+ "/wode/touxiang");
		// The target directory is created first so the download has somewhere to write.
		if (!f.exists()) {
			f.mkdirs();
		}
		FinalHttp fh = new FinalHttp();
		fh.download("http://203.0.113.69/upload/image/touxiang/user_" + user_id
				+ ".jpg", Environment
				.getExternalStorageDirectory().getAbsolutePath()
				+ "/wode/touxiang"
				+ "/user_" + user_id + ".jpg", new AjaxCallBack() {

			@Override
			public void onLoading(long count, long current) {

				super.onLoading(count, current);
			}

			public void onSuccess(File t) {
				super.onSuccess(t);
			}
		});
		

	}

	/**
	 * Same screen as register, but with a "forget" extra and without waiting for a result.
	 */
	public void forget(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterMobileActivity.class);
		intent.putExtra("forget", "forget");
		startActivity(intent);
	}

	/**
	 * Must run before setListener, which attaches listeners to the views found here. The name
	 * field starts with the device's line number, and onResume may replace it.
	 */
	public void getControl() {
		manager = (InputMethodManager) this
				.getSystemService((Context.INPUT_METHOD_SERVICE));

		et_name = (EditText) findViewById(R.id.et_login_name);
		et_pwd = (EditText) findViewById(R.id.et_login_pwd);
		ll_main = (LinearLayout) findViewById(R.id.ll_main_login);
		bt_name_close = (Button) findViewById(R.id.bt_login_name_close);
		bt_pwd_close = (Button) findViewById(R.id.bt_login_pwd_close);
		tv_name = (TextView) findViewById(R.id.title_name);
		tv_name.setText("我的快递登录");
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String phone_no = tm.getLine1Number();
		et_name.setText(phone_no);
	}

	/**
	 * Spaces only are stripped, so "138 0000 1111" becomes "13800001111" and is written back to
	 * the field. An empty name or password is reported through the handler; otherwise the result
	 * arrives later as a handler message.
	 */
	public void login(View view) {
		// 将用户所输入的电话号码中的空格去掉
		String strName = et_name.getText().toString().replaceAll(" ", "");
		et_name.setText(strName);
		String strPwd = et_pwd.getText().toString();
		if (strName.equals("") || strPwd.equals("")) {
			Message m = new Message();
			m.what = LoginActivity.this.LOGIN_NULL;
			handler.sendMessage(m);
		}else{
			personAction.login(strName, strPwd);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The handler is a field initialised at construction, so it already exists when the
		// actions are created with it here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		getControl();
		setListener();
		personAction = new PersonAction(this, handler);
		action = new ExpressAction(this, handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// On the first resume a stored user_name replaces the phone number set in getControl. An
		// empty one, or a later resume, leaves the field as it is, so a typed name stays.
		if (!nameFilled && !sp.getString("user_name", "").equals("")) {
			et_name.setText(sp.getString("user_name", ""));
		}
		nameFilled = true;
		MobclickAgent.onResume(this);
		
	}

	/**
	 * Request code 1 is the one onActivityResult checks.
	 */
	public void register(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RegisterMobileActivity.class);
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On a successful registration the returned name and password are filled in and login runs
		// at once. null is passed because login never reads its View.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				Bundle bundle = data.getExtras();
				et_name.setText(bundle.getString("user_name"));
				et_pwd.setText(bundle.getString("password"));
				login(null);
			}
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PersonAction.LOGIN_OK:
				personAction.commit();
				action.refresh();
				LoginActivity.this.download_touxiang(msg.obj.toString());
				gotoNext();
				// 注册极光推送
				PersonAction action =new PersonAction(LoginActivity.this,
						LoginActivity.this.handler);
				// Push registration happens after gotoNext, so it runs even though finish has
				// already been requested.
				action.regJgpush();
				break;
			case PersonAction.LOGIN_FAIL:
				Utility.showToast(LoginActivity.this, "对不起,帐号或密码有误,请重新输入!");
				break;
			case 500:
				Utility.showToast(LoginActivity.this, getResources().getString(
						R.string.e_system_exception));
				break;
			case LOGIN_NULL:
				Utility.showToast(LoginActivity.this, "对不起,帐号密码不能为空,请重新输入!");
				break;
			default:
				break;
			}
		};
	};

	// 登录成功之后根据不同情况来进行下一步的处理
	private void gotoNext() {
		// 服务类型
		if (getIntent().getStringExtra("service") != null) {
			// 查询历史
			if (getIntent().getStringExtra("find_record") != null) {
				// Only when both service and find_record extras are present is the history screen
				// started before this one closes.
				Intent intent3 = new Intent(LoginActivity.this,
						SearchExpressHistoryActivity.class);
				startActivity(intent3);
			} else if (getIntent().getStringExtra("isAgingPriceLogin") != null) {
				finish();
			}
		}
		// Every path reaches this finish, so the login screen closes after each successful login.
		finish();
	}

	public void setListener() {
		// A press anywhere on the main layout hides the keyboard. If nothing has focus,
		// getCurrentFocus is null, the exception is caught and the touch is not consumed.
		ll_main.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				try {
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						manager.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					return true;
				} catch (Exception e) {
					return false;
				}
			}
		});
		// 监听用户名编辑框
		et_name.addTextChangedListener(new TextWatcher() {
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
				// The clear icon is shown only while the field has text. A null background makes
				// the button invisible when the field is empty.
				if (et_name.getText().toString().equals("")) {
					bt_name_close.setBackgroundDrawable(null);
				} else {
					bt_name_close.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_close));
				}
			}
		});
		// 监听用户名关闭按钮
		bt_name_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_name.setText("");
			}
		});
		// 监听密码编辑框
		et_pwd.addTextChangedListener(new TextWatcher() {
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
				if (et_pwd.getText().toString().equals("")) {
					bt_pwd_close.setBackgroundDrawable(null);
				} else {
					bt_pwd_close.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_close));
				}
			}
		});
		// 监听密码关闭按钮
		bt_pwd_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_pwd.setText("");
			}
		});
		// 点击密码框关闭按钮变色
		bt_pwd_close.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The pressed icon shows on ACTION_DOWN and the normal one is restored on
				// ACTION_UP. Returning false lets the click listener still clear the field.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					bt_pwd_close.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_close_hover));
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					bt_pwd_close.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.icon_close));
				}
				return false;
			}
		});
		// 按回车键登录
		et_pwd.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int key_code, KeyEvent event) {
				// Only ACTION_DOWN of Enter triggers login, so one key press logs in once instead
				// of twice with the matching ACTION_UP.
				if (KeyEvent.KEYCODE_ENTER == key_code
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					login(findViewById(R.id.bt_login));
					return true;
				} else {
					return false;
				}
			}
		});
	}
}
