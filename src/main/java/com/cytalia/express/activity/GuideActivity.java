/*
 * Shows a two-page swipe guide. The enter button stores the app's current versionName under
 * "firstcome_version" in the "config" preferences, opens MainActivity and closes the guide. If the
 * package info can't be read, the error is printed and the guide stays open.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cytalia.express.R;
import com.cytalia.express.adapter.GuidPageAdapter;

import java.util.ArrayList;

public class GuideActivity extends Activity {
	ViewPager viewPager;
	GuidPageAdapter adapter;
	boolean flag = false;

	public void enter(View view) {
		try {
			String version = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
			SharedPreferences sp = getSharedPreferences("config",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("firstcome_version", version);
			// commit writes synchronously, so the value is stored before MainActivity starts.
			editor.commit();
			Intent mainIntent = new Intent(GuideActivity.this,
					MainActivity.class);
			startActivity(mainIntent);
			finish();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		viewPager = (ViewPager) findViewById(R.id.vp_guide);
		ArrayList<View> pageViews = new ArrayList<View>();

		// Inflated without a parent; the ViewPager adapter receives them in order as pages 0 and
		// 1.
		View view1 = getLayoutInflater().inflate(R.layout.guide_1, null);
		View view2 = getLayoutInflater().inflate(R.layout.guide_2, null);

		pageViews.add(view1);
		pageViews.add(view2);
		adapter = new GuidPageAdapter(GuideActivity.this, pageViews);
		viewPager.setAdapter(adapter);

		viewPager.setCurrentItem(0);

	}

}
