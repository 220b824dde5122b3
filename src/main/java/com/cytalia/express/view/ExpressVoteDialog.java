/*
 * A titleless dialog for writing a comment on a company or branch. The constructor fills in the
 * name, the like state and the company icon. The submit button passes its view to
 * OnCustomDialogListener.click, and the listener then reads the typed text through getMessage.
 * Cancel only dismisses.
 */
package com.cytalia.express.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;

import java.lang.reflect.Field;

//写评论对话框
public class ExpressVoteDialog extends Dialog {

	private OnCustomDialogListener listener;
	private EditText et_content;

	/**
	 * expressinfo is the company or branch shown as the title, com the company code for its icon,
	 * is_good / is_bad ("true"/"false") whether the user has already liked or disliked it. The
	 * "发表" button hands itself to the listener, which reads getMessage() and dismisses.
	 */
	public ExpressVoteDialog(Context context, String expressinfo, String com,
			OnCustomDialogListener customDialogListener, String is_good, String is_bad) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_expressvote);
		this.listener = customDialogListener;
		// Kept in a field because getMessage reads it after construction.
		et_content = (EditText) findViewById(R.id.et_expressvotedialog_content);
		((TextView) findViewById(R.id.tv_expressvotedialog_name)).setText(expressinfo);
		TextView tv_state = (TextView) findViewById(R.id.tv_expressvotedialog_state);
		// is_good is checked first, so when both are "true" only "已赞" shows. Any value other than
		// "true", including null, counts as not set. When neither is set, the state line is
		// hidden.
		if ("true".equals(is_good)) {
			tv_state.setText("已赞");
		} else if ("true".equals(is_bad)) {
			tv_state.setText("已踩");
		} else {
			tv_state.setVisibility(View.GONE);
		}
		try {// 通过反射设置icon
			// com "abc" reads R.drawable.icon_abc. A missing field is printed and leaves the
			// layout's image in place.
			Field f = R.drawable.class.getDeclaredField("icon_" + com);
			((ImageView) findViewById(R.id.iv_expressvotedialog_brand)).setImageResource(f.getInt(null));
		} catch (Exception e) {
			e.printStackTrace();
		}
		findViewById(R.id.bt_expressvotedialog_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.click(v);
				}
			}
		});
		findViewById(R.id.bt_expressvotedialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public String getMessage() {
		// Returns the text exactly as typed, which may be empty and is not trimmed.
		return et_content.getText().toString();
	}

	public interface OnCustomDialogListener {
		void click(View view);
	}
}
