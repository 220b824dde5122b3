// Stand-in for the Umeng feedback screen: keeps what the user sends in the app's own storage
// (SharedPreferences "umeng_feedback"), so the conversation is there after a restart.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;

public class ConversationActivity extends Activity {

	private EditText et_content;
	private TextView tv_sent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(16, 0, 16, 0);
		// The app's theme has no title bar, so the title is a view of the screen.
		TextView title = new TextView(this);
		title.setText("意见反馈");
		title.setTextSize(20);
		title.setGravity(Gravity.CENTER);
		title.setPadding(0, 24, 0, 24);
		tv_sent = new TextView(this);
		et_content = new EditText(this);
		Button btn_send = new Button(this);
		btn_send.setText("发送");
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = et_content.getText().toString().trim();
				if (text.length() == 0) {
					return;
				}
				// In this stub the text only joins the list kept on the device. Umeng's screen
				// also sends it to Umeng's feedback service.
				JSONArray sent = sent();
				sent.put(text);
				store().edit().putString("conversation", sent.toString()).commit();
				et_content.setText("");
				showSent();
			}
		});
		layout.addView(title);
		layout.addView(tv_sent);
		layout.addView(et_content);
		layout.addView(btn_send);
		setContentView(layout);
		showSent();
	}

	private SharedPreferences store() {
		return getSharedPreferences("umeng_feedback", MODE_PRIVATE);
	}

	private JSONArray sent() {
		try {
			return new JSONArray(store().getString("conversation", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private void showSent() {
		JSONArray sent = sent();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < sent.length(); i++) {
			sb.append(sent.optString(i)).append('\n');
		}
		tv_sent.setText(sb.toString());
	}
}
