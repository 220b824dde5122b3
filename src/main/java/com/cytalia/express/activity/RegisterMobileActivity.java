/*
 * Runs a screen that registers a mobile number with an SMS code and a password. When the Intent
 * carries a "forget" extra, the same screen is used for password recovery. getCheckCode sends the
 * number to PersonAction, and replies come back through msghandler, where a passed check requests
 * the code. The received code is stored in vcode, the number field is locked and TimeCount starts
 * a 120-second lockout. checkForSubmit compares the typed code with vcode before submit calls
 * register, and a successful reply returns the credentials through setResult and closes the
 * screen.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.action.PersonAction;
import com.cytalia.express.util.Utility;

/**
 * 功能：手机号注册界面 任务：实现注册操作
 */
public class RegisterMobileActivity extends Activity {

	// 输入手机号的框
	private EditText et_mobile;
	// 用户点击来清空手机号输入框的X
	private Button bt_mobile_close;
	// 用户输入验证码的框
	private EditText et_regist_check_code;
	// 获取验证码按钮
	private Button btn_get_checkcode;
	// 输入设置新密码的框
	private EditText et_register_pwd;
	// 头布局的页名
	private TextView tv_name;
	// 整个activity的最外层
	private LinearLayout ll_main;

	// 手机号
	private String mobile;

	// 调用‘数据处理Action’大类下的PersonAction类的handler
	private PersonAction personAction;

	// 手机验证码
	private String vcode = "";

	// 倒计时功能
	private TimeCount time;

	/*---------------------------------------------------------------
	 * 【子线程调用主线程】的Handle：msghandler 
	 * 编 号       功      能 
	 * 102      手机号检查通过，获取验证码 
	 * 103      错误提示信息
	 * 104      用户注册成功 
	 * 105      注册失败，已注册用户或者无注册用户 
	 * 110      收到验证码并且赋值给vcode 
	 * 500　　　系统异常
	 ----------------------------------------------------------------*/
	Handler msghandler = new Handler() {
		// The Handler is created without a Looper while the activity is being constructed, so it
		// is bound to the main thread and may touch views directly; the branch is chosen by
		// msg.what.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case PersonAction.CHECK_OK:
				// Uses the mobile field stored by getCheckCode, so it requests the code for the
				// number that was checked.
				personAction.getVerificationCode(mobile);// 获取验证码
				break;
			case PersonAction.CHECK_FAIL:
				// Shows the message object that PersonAction attached to the reply.
				Utility.showToast(RegisterMobileActivity.this,
						msg.obj.toString());
				break;

			case PersonAction.REGISTER_OK:
				Utility.showToast(RegisterMobileActivity.this,
						msg.obj.toString());
				// 注册成功后返回前一个界面
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Hands the number and password back to the starting activity in the result
				// Intent, under the keys user_name and password.
				bundle.putString("user_name", et_mobile.getText().toString());
				bundle.putString("password", et_register_pwd.getText()
						.toString());
				intent.putExtras(bundle);
				RegisterMobileActivity.this.setResult(RESULT_OK, intent);
				finish();
				break;
			case PersonAction.REGISTER_FAIL:
				Utility.showToast(RegisterMobileActivity.this, "操作失败，手机已注册或者没注册，你懂得。");
				break;
			// 得到验证码，并设置按钮及计时器
			case PersonAction.GET_VCODE_OK:
				// Stores the sent code so checkForSubmit can compare against it. Disabling the
				// number field and the button stops a new request, or a different number, until
				// TimeCount.onFinish re-enables them.
				vcode = (String) msg.obj;
				et_mobile.setEnabled(false);
				btn_get_checkcode.setClickable(false);
				btn_get_checkcode.setText("验证码已发送\n+120秒");
				time.start();
				break;
			// Catches the generic failure code and shows the system-exception string resource.
			case 500:
				Utility.showToast(
						RegisterMobileActivity.this,
						getResources().getString(R.string.e_system_exception));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 功能：检查手机号，申请发送6位验证码
	 */
	public void getCheckCode(View v) {
		// 得到手机号码
		mobile = et_mobile.getText().toString();
		// Only the length is checked. For example, "13800000000" (11 characters) goes to
		// checkPhoneNo, while a 10-character entry shows the toast. Spaces are already removed by
		// the text watcher.
		if (mobile.length() == 11)
			personAction.checkPhoneNo(mobile);
		else
			Utility.showToast(this, "请输入正确手机号");
	}

	/** 获取控件 */
	public void getControl() {
		et_mobile = (EditText) findViewById(R.id.et_register_mobile);
		bt_mobile_close = (Button) findViewById(R.id.bt_register_mobile_close);
		et_regist_check_code = (EditText) findViewById(R.id.et_regist_check_code);
		btn_get_checkcode = (Button) findViewById(R.id.btn_get_checkcode);
		et_register_pwd = (EditText) findViewById(R.id.et_register_pwd);
		tv_name = (TextView) findViewById(R.id.title_name);
		ll_main=(LinearLayout)findViewById(R.id.ll_main_register_mobile);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_mobile);
		// Order matters here: getControl must fill the view fields before setListener and setData
		// use them.
		getControl(); // 获取控件
		setListener(); // 添加监听
		setData(); // 获取默认数据，比如手机号码
		// 调用本工程‘数据处理Action大类’PersonAction类下的handler
		personAction = new PersonAction(this, msghandler);
		// 定义获取验证码的倒计时间：120秒，频率1秒
		time = new TimeCount(120000L, 1000L);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	// 获取手机默认号码
	public void setData() {
		TelephonyManager phoneMgr = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Only a null result is guarded below.
		String str = phoneMgr.getLine1Number();// 在该语句之前，必须在AndroidManifest.xml文件下添加权限 <uses-permission
												// android:name="android.permission.READ_PHONE_STATE" />
		tv_name.setText("注册");
		if (str != null) {
			// Strips a +86 prefix, so "+8613800000000" becomes "13800000000".
			et_mobile.setText(str.replace("+86", ""));
		}
		
		// The same extra is passed to register in submit, so it also selects recovery there.
		if (getIntent().getStringExtra("forget") != null) {
			tv_name.setText("找回密码");
			if (str != null) {
				et_mobile.setText(str.replace("+86", ""));
			}
		}
	}

	// 添加所有的监听
	public void setListener() {
		// 当用户输入手机号，而且出现了空格时
		et_mobile.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			/** 自动把手机号码中的空格去掉 */
			public void afterTextChanged(Editable s) {
				// 有空格就去掉空格，并把光标移到末尾
				if (et_mobile.getText().toString().indexOf(" ") != -1) {
					// Calling setText inside afterTextChanged fires the watcher again. The second
					// pass finds no space, so the recursion stops after one extra call.
					et_mobile.setText(et_mobile.getText().toString()
							.replace(" ", ""));
					Editable etext = et_mobile.getText();
					if (etext instanceof Spannable) {
						// setText places the cursor at the start, so it is moved back to the end.
						Selection.setSelection(etext, etext.length());
					}
				}
				// 输入框为空就隐藏‘清空’按钮，否则显示
				if (et_mobile.getText().toString().equals(""))
					bt_mobile_close.setBackgroundDrawable(null);
				else
					bt_mobile_close
							.setBackgroundResource(R.drawable.icon_close);
				return;
			}
		});

		// 用户点击清空手机号输入框的X按钮时 
		bt_mobile_close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				et_mobile.setText("");
			}

		});
		
		// 点击空白处时隐藏软键盘
		ll_main.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		});
	}

	/**
	 * 点击注册按钮时，检查输入并运行注册申请
	 */
	public void checkForSubmit(View v) {
		// length() counts characters, so only an exact 11-character entry passes.
		if (et_mobile.length() != 11) {
			Utility.showToast(this, "请输入正确手机号");
			return;
		}
		if (et_regist_check_code.length() != 6) {
			Utility.showToast(this, "验证码长度为6位");
			return;
		}
		// Accepts only a password of exactly 6 characters; lengths of 5 or 7 both show the toast.
		if (et_register_pwd.length() != 6 || et_register_pwd.length() > 16) {
			Utility.showToast(this, "密码长度为6位");
			return;
		}
		// The typed code is trimmed and then compared locally with the code stored by the
		// GET_VCODE_OK branch.
		if (!vcode.equals(et_regist_check_code.getText().toString().trim())) {
			Utility.showToast(this, "验证码输入不正确");
			return;
		}
		submit(null);// 提交注册申请
	}

	/**
	 * 提交注册申请
	 */
	public void submit(View view) {
		String userName = et_mobile.getText().toString();
		String passport = et_register_pwd.getText().toString();
		// The value is null when the screen was opened without the extra, and it is passed on as
		// is.
		String str = getIntent().getStringExtra("forget");
		personAction.register(userName, passport,str);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the countdown so that onTick and onFinish do not update views after the activity
		// is destroyed.
		time.cancel();
	}

	public void back(View view) {
		finish();
	}

	/**
	 * 类名TimeCount 功能：【计时】:如果用户已经获取验证码，又再一次获取新的验证码(计数完毕之后才可以再次获取验证码)
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 计时结束后的动作
		public void onFinish() {
			// Restores the controls that were locked by the GET_VCODE_OK branch.
			btn_get_checkcode.setText("重新获取验证码");
			btn_get_checkcode.setClickable(true);
			et_mobile.setEnabled(true);
		}

		// 每次计时的动作
		public void onTick(long millisUntilFinished) {
			// Re-applies the lock on every tick, so the button stays unclickable for the whole
			// countdown.
			btn_get_checkcode.setClickable(false);
			btn_get_checkcode.setText("验证码已经发送\n"
					+ (millisUntilFinished / 1000) + "秒");
		}
	}
}
