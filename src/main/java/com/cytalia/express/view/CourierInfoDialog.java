/*
 * A titleless dialog with a courier's name, company, phone and company icon, built through
 * Builder. The setters only store values. create() inflates the layout, fills in the texts, loads
 * the icon and wires the call and back buttons. The call button dials the formatted number, or
 * shows a toast when no number is known, and both buttons close the dialog.
 */
package com.cytalia.express.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytalia.express.R;
import com.cytalia.express.util.AllInterface;
import com.cytalia.express.util.Utility;

import java.lang.reflect.Field;

//快递员信息对话框
public class CourierInfoDialog extends Dialog {

	public CourierInfoDialog(Context context) {
		super(context);
		// requestWindowFeature must run before any content is set, and create() sets the content
		// only after this constructor returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String brand;
		private String firm;
		private String call;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * brand is the company code; its icon_<code> is shown.
		 */
		public Builder setBrand(String brand) {
			this.brand = brand;
			return this;
		}

		public Builder setFirm(String firm) {
			this.firm = firm;
			return this;
		}

		public Builder setCall(String call) {
			this.call = call;
			return this;
		}

		public CourierInfoDialog create() {
			final CourierInfoDialog dialog = new CourierInfoDialog(context);
			dialog.setContentView(R.layout.dialog_courierinfo);
			((TextView) dialog.findViewById(R.id.tv_courierinfo_title)).setText(title);
			((TextView) dialog.findViewById(R.id.tv_courierinfo_firm)).setText(firm);
			((TextView) dialog.findViewById(R.id.tv_courierinfo_call)).setText("电话:" + (call == null ? "" : call));
			try {// 通过反射设置icon
				// The icon is found by field name in R.drawable, so brand "abc" reads
				// R.drawable.icon_abc. An unknown or null brand makes the lookup throw. The
				// exception is printed and the image stays as the layout defines it.
				Field f = R.drawable.class.getDeclaredField("icon_" + brand);
				((ImageView) dialog.findViewById(R.id.iv_courierinfo_brand)).setImageResource(f.getInt(null));
			} catch (Exception e) {
				e.printStackTrace();
			}
			dialog.findViewById(R.id.bt_courierinfo_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Besides null and empty, the literal text "null" also counts as no number.
					if (call == null || call.equals("") || call.equals("null")) {
						Utility.showToast(context, "对不起,未找到快递员电话!");
					} else {
						// ACTION_CALL places the call directly rather than opening the dialer,
						// which requires the CALL_PHONE permission. The number first goes through
						// AllInterface.formatCall.
						Intent intent = new Intent("android.intent.action.CALL",
								Uri.parse("tel:" + AllInterface.formatCall(call)));
						context.startActivity(intent);
					}
					// The dialog closes in both branches: after the toast, or once the call has
					// been started.
					dialog.dismiss();
				}
			});
			dialog.findViewById(R.id.bt_courierinfo_back).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			// The dialog is returned unshown; the caller has to call show().
			return dialog;
		}
	}
}
