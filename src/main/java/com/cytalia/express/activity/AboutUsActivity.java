/*
 * Shows the about screen: the title, the installed version name and, in test builds only, an extra
 * build line. Two handlers check the active network and then either open LoadWebActivity with type
 * "sina" or hand a fixed URL to whatever app handles VIEW intents. A touch listener swaps the top
 * row's background to give pressed feedback. onPause and onResume report the screen to
 * MobclickAgent analytics.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.util.Utility;
import com.cytalia.express.util.Utils;

public class AboutUsActivity extends Activity {
	private TextView title_name;

	/**
	 * Its public (View) signature is the form a layout's android:onClick attribute can call.
	 */
	public void back(View view) {
		this.finish();
	}
	
	private int getTotalReceivedBytes() {
		return -1;
	}

	public void loadsinaweb(View view){
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// Without an active, available network it only shows a toast and starts nothing.
		if (manager == null || info == null || !info.isAvailable()) {
			Utility.showToast(this, getResources().getString(R.string.e_networok_exception));
		}else{
			Intent intent = new Intent();
			intent.putExtra("type", "sina");
			intent.setClass(this, LoadWebActivity.class);
			startActivity(intent);
		}
	}
	
	public void loadweb(View view){
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (manager == null || info == null || !info.isAvailable()) {
			Utility.showToast(this, getResources().getString(R.string.e_networok_exception));
		}else{
			Intent intent = new Intent();
			// A VIEW intent with an http Uri lets the system pick a browser rather than showing
			// the page in-app.
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.parcel-service.example");
			intent.setData(content_url);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		title_name = (TextView)findViewById(R.id.title_name);
		title_name.setText("关于我们");
		
		final LinearLayout llAboutUsWode = (LinearLayout)findViewById(R.id.ll_about_us_wode);
		
		try {
			TextView tv_version = (TextView)findViewById(R.id.tv_version);
			// Reads versionName of this app's own package; NameNotFoundException is checked by the
			// API but is not expected for the running package.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			tv_version.setText("消费者端    版本: "+version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (Utils.isTestVersion()) {
			try {
				TextView textViewBuild = (TextView) findViewById(R.id.tv_build);
				String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
				// Builds a line such as "V1.2 build version 1.2.<svn revision>" plus one of two
				// network labels chosen by Utils.isLocalTest().
				textViewBuild.setText("V" + versionName + " build version " + versionName + "." + Utils.getSvnVersion(this) + "（" + (Utils.isLocalTest() ? "内网" : "外网") + "）");
				textViewBuild.setVisibility(View.VISIBLE);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		// DOWN applies the hover background and UP restores the normal one; returning false leaves
		// the event unconsumed, so click handling on the row still runs.
		View.OnTouchListener listener = new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v,MotionEvent event){
				if(event.getAction() == MotionEvent.ACTION_DOWN){  
					llAboutUsWode.setBackgroundResource(R.drawable.morebg_top_hover);
				}
				if(event.getAction() == MotionEvent.ACTION_UP){  
					llAboutUsWode.setBackgroundResource(R.drawable.morebg_top);
				}  
				return false;
			}
		};
		llAboutUsWode.setOnTouchListener(listener);
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		// MobclickAgent.onPause and onResume are paired in the matching lifecycle callbacks so the
		// session tracking sees this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
