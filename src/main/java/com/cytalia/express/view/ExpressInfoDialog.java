/*
 * A titleless dialog with a branch's name, phone and address, built by Builder. The setters store
 * values and listeners. create() inflates the layout, puts labels before the phone and address,
 * and wires the call and back buttons. Each button forwards to its listener as a positive or
 * negative click, or simply dismisses when no listener is set.
 */
package com.cytalia.express.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cytalia.express.R;

//网点信息对话框:名称,电话,地址
public class ExpressInfoDialog extends Dialog {

	public ExpressInfoDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Only holds the values, so it can be filled off the UI thread; the dialog is made in
	 * create().
	 */
	public static class Builder {
		private Context context;
		private String name;
		private String tel;
		private String address;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener backListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setName(String name) {
			this.name = name;
			return this;
		}

		public Builder setTel(String tel) {
			this.tel = tel;
			return this;
		}

		public Builder setAddress(String address) {
			this.address = address;
			return this;
		}

		/**
		 * The call button; its listener dials or dismisses.
		 */
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			positiveListener = listener;
			return this;
		}

		public Builder setBackButton(DialogInterface.OnClickListener listener) {
			backListener = listener;
			return this;
		}

		public ExpressInfoDialog create() {
			// Each create() call builds a new dialog from the stored values, so one Builder can
			// make several dialogs.
			final ExpressInfoDialog dialog = new ExpressInfoDialog(context);
			dialog.setContentView(R.layout.dialog_expressinfo);
			((TextView) dialog.findViewById(R.id.tv_expressinfo_name)).setText(name);
			((TextView) dialog.findViewById(R.id.tv_expressinfo_tel)).setText("电话:" + (tel == null ? "" : tel));
			((TextView) dialog.findViewById(R.id.tv_expressinfo_address)).setText("地址:" + (address == null ? "" : address));
			dialog.findViewById(R.id.bt_expressinfo_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener receives the dialog and BUTTON_POSITIVE. Closing the dialog,
					// for example after dialling, is then the listener's job.
					if (positiveListener != null) {
						positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			dialog.findViewById(R.id.bt_expressinfo_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (backListener != null) {
						// The back button reports BUTTON_NEGATIVE, so one listener can serve both
						// buttons by checking which.
						backListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
					} else {
						dialog.dismiss();
					}
				}
			});
			return dialog;
		}
	}
}
