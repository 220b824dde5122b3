// Stand-in for the Umeng feedback screen: keeps what the user sends in this process.
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ConversationActivity extends Activity {

	private static final List<String> sent = new ArrayList<String>();

	private EditText et_content;
	private TextView tv_sent;

	public static synchronized List<String> getSent() {
		return new ArrayList<String>(sent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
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
				synchronized (ConversationActivity.class) {
					sent.add(text);
				}
				et_content.setText("");
				showSent();
			}
		});
		layout.addView(tv_sent);
		layout.addView(et_content);
		layout.addView(btn_send);
		setContentView(layout);
		showSent();
	}

	private void showSent() {
		StringBuilder sb = new StringBuilder();
		for (String s : getSent()) {
			sb.append(s).append('\n');
		}
		tv_sent.setText(sb.toString());
	}
}
