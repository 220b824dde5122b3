/*
 * Lets a logged-in user rate with one to five stars and write a text comment, then submits it
 * through CourierComment. Taps on the five star images set the star field and repaint the images
 * through setLevel. The submit button checks the saved login, validates the text and passes the
 * user id, star count and text to CourierComment. Results come back as messages on actionHandler,
 * which opens MainActivity on success or shows an error toast for code 500.
 */
package com.cytalia.express.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.cytalia.express.R;
import com.cytalia.express.action.CourierComment;
import com.cytalia.express.util.Utility;

public class CommentActivity extends Activity implements View.OnClickListener {

	private Button b_submit;
	private EditText et_content;
	private CourierComment courierComment;
	private SharedPreferences sp;
	/**
	 * Read from the "expressNo" extra in onCreate and used only to pass on to MainActivity, under
	 * the "expressno" key, after a successful save.
	 */
	private String expressNo;

	private ImageView iv_level_1;
	private ImageView iv_level_2;
	private ImageView iv_level_3;
	private ImageView iv_level_4;
	private ImageView iv_level_5;
	/**
	 * Star count sent with the comment, from 1 to 5. It is set to 5 in onCreate, so submitting
	 * without touching a star sends 5.
	 */
	private Integer star;

	/** 创建Handler */
	Handler actionHandler = new Handler() {

		// Receives the results that CourierComment posts, since it is given this handler in
		// onCreate. Code 500 shows a system-error toast; SAVE_COMMENT_OK opens MainActivity on tab
		// 0 with the express number and closes this screen.
		public void handleMessage(Message msg) {
			if (msg.what == 500) {
				Utility.showToast(CommentActivity.this, getResources()
						.getString(R.string.e_system_exception));
			} else if (CourierComment.SAVE_COMMENT_OK == msg.what) {
				Intent intent = new Intent(CommentActivity.this,
						MainActivity.class);
				intent.putExtra("expressno", expressNo);
				intent.putExtra("tab", 0);
				startActivity(intent);
				finish();
			}
		};

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		b_submit = (Button) findViewById(R.id.b_submit);
		et_content = (EditText) findViewById(R.id.et_content);
		iv_level_1 = (ImageView) findViewById(R.id.iv_level_1);
		iv_level_2 = (ImageView) findViewById(R.id.iv_level_2);
		iv_level_3 = (ImageView) findViewById(R.id.iv_level_3);
		iv_level_4 = (ImageView) findViewById(R.id.iv_level_4);
		iv_level_5 = (ImageView) findViewById(R.id.iv_level_5);
		Intent intent = getIntent();
		expressNo = intent.getStringExtra("expressNo");
		// CourierComment reports back through actionHandler, which the field initializer has
		// already created by the time this runs.
		courierComment = new CourierComment(this, actionHandler);
		sp = getSharedPreferences("config",
				android.content.Context.MODE_PRIVATE);
		setLinstener();
		star = 5;
	}

	public void setLinstener() {
		b_submit.setOnClickListener(this);
		iv_level_1.setOnClickListener(this);
		iv_level_2.setOnClickListener(this);
		iv_level_3.setOnClickListener(this);
		iv_level_4.setOnClickListener(this);
		iv_level_5.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		// Each star tap both stores the count and repaints. setLevel only changes images, so star
		// and the shown stars stay in step only because every case sets both.
		case R.id.iv_level_1:
			star = 1;
			setLevel(1);
			break;
		case R.id.iv_level_2:
			star = 2;
			setLevel(2);
			break;
		case R.id.iv_level_3:
			star = 3;
			setLevel(3);
			break;
		case R.id.iv_level_4:
			star = 4;
			setLevel(4);
			break;
		case R.id.iv_level_5:
			star = 5;
			setLevel(5);
			break;
		case R.id.b_submit:
			// An empty user_id in the "config" preferences means nobody is logged in, so submit
			// opens LoginActivity instead of saving.
			String user_id = sp.getString("user_id", "");
			if (!user_id.equals("")) {
				String comment = et_content.getText().toString();
				// Text over 200 characters or empty text shows a toast and stops here, so no
				// request is sent.
				if (comment.length() > 200) {
					Utility.showToast(this, "评论长度不能超过200");
					break;
				}
				if (comment.equals("")) {
					Utility.showToast(this, "提交内容不能为空");
					break;
				}
				courierComment.saveComment(user_id, star, comment);
			} else {
				intent = new Intent();
				intent.putExtra("service", "");
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}
			break;
		}

	}

	/**
	 * Paints stars 1 to i red and the rest grey. For example, i = 3 gives red, red, red, grey,
	 * grey. Any i outside 1 to 5 leaves the images unchanged.
	 */
	private void setLevel(int i) {
		switch (i) {
		case 1:
			iv_level_1.setImageResource(R.drawable.star_red_small_icon);
			iv_level_2.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_3.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_4.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_5.setImageResource(R.drawable.star_grey_small_icon);
			break;
		case 2:
			iv_level_1.setImageResource(R.drawable.star_red_small_icon);
			iv_level_2.setImageResource(R.drawable.star_red_small_icon);
			iv_level_3.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_4.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_5.setImageResource(R.drawable.star_grey_small_icon);
			break;
		case 3:
			iv_level_1.setImageResource(R.drawable.star_red_small_icon);
			iv_level_2.setImageResource(R.drawable.star_red_small_icon);
			iv_level_3.setImageResource(R.drawable.star_red_small_icon);
			iv_level_4.setImageResource(R.drawable.star_grey_small_icon);
			iv_level_5.setImageResource(R.drawable.star_grey_small_icon);
			break;
		case 4:
			iv_level_1.setImageResource(R.drawable.star_red_small_icon);
			iv_level_2.setImageResource(R.drawable.star_red_small_icon);
			iv_level_3.setImageResource(R.drawable.star_red_small_icon);
			iv_level_4.setImageResource(R.drawable.star_red_small_icon);
			iv_level_5.setImageResource(R.drawable.star_grey_small_icon);
			break;
		case 5:
			iv_level_1.setImageResource(R.drawable.star_red_small_icon);
			iv_level_2.setImageResource(R.drawable.star_red_small_icon);
			iv_level_3.setImageResource(R.drawable.star_red_small_icon);
			iv_level_4.setImageResource(R.drawable.star_red_small_icon);
			iv_level_5.setImageResource(R.drawable.star_red_small_icon);
			break;
		}
	}

	public void back(View v) {
		finish();
	}

}
