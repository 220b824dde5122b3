/*
 * Feature tour that reuses the two guide pages in a ViewPager under the "功能介绍" title. The user can
 * leave with the back button or with the button on the second page.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;
import com.cytalia.express.adapter.GuidPageAdapter;

import java.util.ArrayList;

/**
 * 功能介绍：与引导页相同的页面
 */
public class FunctionActivity extends Activity {

	public void back(View v) {
		finish();
	}

	// guide_2中按钮的onClick
	public void enter(View v) {
		// Here, entering simply closes the tour and returns to the caller.
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function);
		TextView title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText("功能介绍");
		ArrayList<View> pageViews = new ArrayList<View>();
		// Pages are inflated without a parent, in pager order: guide_1, then guide_2.
		pageViews.add(getLayoutInflater().inflate(R.layout.guide_1, null));
		pageViews.add(getLayoutInflater().inflate(R.layout.guide_2, null));
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_function);
		viewPager.setAdapter(new GuidPageAdapter(this, pageViews));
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
}
