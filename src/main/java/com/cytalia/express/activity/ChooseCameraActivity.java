/*
 * Small chooser that reports where a new avatar should come from. camera and photo finish with
 * RESULT_OK and a "type" extra; cancel finishes with RESULT_CANCELED and no data.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.cytalia.express.R;

/**
 * 选择头像来源：返回type为"camera"(拍照)或"photo"(相册)
 */
public class ChooseCameraActivity extends Activity {

	public void camera(View v) {
		choose("camera");
	}

	public void photo(View v) {
		choose("photo");
	}

	public void cancel(View v) {
		setResult(RESULT_CANCELED);
		finish();
	}

	/**
	 * Sets the result and finishes in one step, so the caller gets exactly one answer per visit.
	 */
	private void choose(String type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choose_camera);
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
