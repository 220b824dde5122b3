/*
 * Splash screen that prepares local state and then hands off after 1.5 seconds. onCreate creates
 * the voice folder, stores a per-install id in the "config" preferences once, and starts an update
 * check and a feedback sync. It then posts a runnable that copies the bundled database when it is
 * missing and opens GuideActivity or MainActivity depending on whether the stored
 * firstcome_version matches the app's versionName. The first back press is swallowed while the
 * splash shows, and analytics are told of pause and resume.
 */
package com.cytalia.express.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cytalia.express.R;
import com.cytalia.express.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

public class SplashActivity extends InstrumentedActivity {

	private SharedPreferences sp;
	private String firstcome_version;
	private String versionName;

	private final int DOWNLOAD = 0;

	/**
	 * Built from the data directory, e.g. "/data" + "/data" + "/com.cytalia.express/databases" gives
	 * "/data/data/com.cytalia.express/databases"; onCreate sets it to the folder where the context
	 * keeps its databases, which DBHelper opens.
	 */
	String dbpath = "/data" + Environment.getDataDirectory().getAbsolutePath()
			+ "/" + "com.cytalia.express/databases";

	/**
	 * Needs onCreate to have read both versions first; only when they match does it load
	 * splash_c.jpg from the external storage folder as the splash background, creating the folder
	 * if absent.
	 */
	public void changeSplashImg() {

		if (firstcome_version.equals(versionName)) {
			File imagedirectory = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/wode/splashimg");
			if (!imagedirectory.exists()) {
				imagedirectory.mkdirs();
			}

			File imagefile = new File(Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/wode/splashimg/", "splash_c.jpg");
			if (imagefile.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ "/wode/splashimg/splash_c.jpg");
				((ImageView) findViewById(R.id.iv_splash))
						.setBackgroundDrawable(new BitmapDrawable(null,
								bm));
			}

		}
	}

	/** 检测软件更新 */
	private void checkVersion() {

		// The update setup runs on a new thread; the listener shows the dialog only for status 0
		// and ignores other statuses.
		new Thread(new Runnable() {

			@Override
			public void run() {
				UmengUpdateAgent.update(SplashActivity.this);
				UmengUpdateAgent.setUpdateOnlyWifi(true);
				UmengUpdateAgent.setUpdateAutoPopup(true); 
				UmengUpdateAgent.setDownloadListener(null);
				UmengUpdateAgent.setDialogListener(null);
				UmengUpdateAgent
						.setUpdateListener(new UmengUpdateListener() {
							public void onUpdateReturned(int updateStatus,
									UpdateResponse updateInfo) {
								switch (updateStatus) {
								case 0: // has update
									UmengUpdateAgent.showUpdateDialog(
											SplashActivity.this, updateInfo);
									break;

								}
							}
						});
			}
		}).start();

	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:

				break;

			default:
				break;
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		sp = getSharedPreferences("config", Context.MODE_PRIVATE);
		dbpath = getDatabasePath("a_local.db").getParent();
		String sDir = Utils.getLocalVoiceDir();
		File path = new File(sDir);
		if (!path.exists()) {
			path.mkdirs();
		}

		// 生成本机标识码
		String imei = sp.getString("imei", "");
		// The id is written only when none is stored, so it stays the same across starts; it is
		// "ac-", the current time in milliseconds, "-", and a whole number from 0 to 999.
		if (imei.equals("")) {
			sp.edit()
					.putString(
							"imei",
							"ac-" + new Date().getTime() + "-"
									+ (int) (Math.random() * 1000)).commit();
		}

		try {
			versionName = getPackageManager().getPackageInfo(getPackageName(),
					0).versionName;

			firstcome_version = sp.getString("firstcome_version",
					""); 

			String splashimg_version = sp.getString(   
					"splashimg_version", "");
			

			// 检测新版本
			checkVersion();

			FeedbackAgent agent = new FeedbackAgent(SplashActivity.this);
			agent.sync();

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 进入主界面

					// 数据库文件不存在时从资源中复制
					File dbfile = new File(dbpath + "/a_local.db");
					// copydb ends before the next screen starts, so that screen finds the whole file.
					if (!dbfile.exists()) {
						copydb();
					}

					// The guide screen opens when the stored version differs from the running one,
					// as on a first start or after an upgrade; the main screen opens otherwise.
					boolean first = !firstcome_version.equals(versionName);

					Intent in = new Intent(SplashActivity.this,
							first ? GuideActivity.class : MainActivity.class);  
					startActivity(in);
					
					finish(); 
				}
			}, 1500);

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the first back press event so the user cannot leave the splash; repeated events
		// go to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 创建数据库 */
	public void copydb() {
		// run() is called directly, so no thread is made and the copy runs on the caller's thread,
		// which here is the main looper after the delay.
		new Runnable() {

			@Override
			public void run() {
				File file = new File(dbpath);
				// mkdir creates only the last folder of dbpath, so its parent folders must already
				// exist.
				if (!file.exists()) {
					file.mkdir();
				}

				try {
					// The asset a_local.png is copied byte for byte into a_local.db in 1024-byte
					// chunks. On an error the partial file is deleted, so the next start copies again.
					InputStream is = getApplication().getResources()
							.getAssets().open("a_local.png");
					FileOutputStream fos = new FileOutputStream(dbpath
							+ "/a_local.db");
					byte[] buffer = new byte[1024];
					int count = 0;
					// read returns -1 at the end of the stream, which ends the loop.
					while ((count = is.read(buffer)) > 0) {
						fos.write(buffer, 0, count);
						fos.flush();
					}
					fos.close();
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
					new File(dbpath + "/a_local.db").delete();
				}

			}
		}.run();
	}

	@Override
	protected void onPause() {
		super.onPause();
		/** umeng **/
		MobclickAgent.onPause(SplashActivity.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		/** umeng **/
		MobclickAgent.onResume(SplashActivity.this);
	}
}
