/*
 * A titleless confirm dialog for removing one record, set up entirely in its constructor. The
 * delete button passes the clicked view to OnCustomDialogListener.click and leaves closing to that
 * listener. Cancel only dismisses.
 */
package com.cytalia.express.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytalia.express.R;

//删除记录对话框
public class DeleteDialog extends Dialog {

	private OnCustomDialogListener listener;

	/**
	 * title is the record ("公司  单号"), message the question shown under it. The "删除" button
	 * hands itself to the listener, which deletes and dismisses; "取消" only dismisses.
	 */
	public DeleteDialog(Context context, String title, String message,
			OnCustomDialogListener customDialogListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must be set right after the window feature request, because the findViewById
		// calls below depend on it.
		setContentView(R.layout.dialog_delete);
		this.listener = customDialogListener;
		((TextView) findViewById(R.id.tv_deletedialog_title)).setText(title);
		((TextView) findViewById(R.id.tv_deletedialog_message)).setText(message);
		findViewById(R.id.bt_deletedialog_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener, the delete button does nothing and the dialog stays open.
				if (listener != null) {
					listener.click(v);
				}
			}
		});
		findViewById(R.id.bt_deletedialog_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface OnCustomDialogListener {
		void click(View v);
	}
}
