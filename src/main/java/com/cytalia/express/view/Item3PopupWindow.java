/*
 * A small popup menu of three text items that share one click listener, so that listener has to
 * tell the items apart by the clicked view's id, tv_1 to tv_3.
 */
package com.cytalia.express.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytalia.express.R;

//三项下拉菜单(tv_1,tv_2,tv_3)
public class Item3PopupWindow extends PopupWindow {

	public Item3PopupWindow(Context context, View.OnClickListener itemsOnClick,
			String text1, String text2, String text3) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.popup_item3, null);
		int[] ids = { R.id.tv_1, R.id.tv_2, R.id.tv_3 };
		String[] texts = { text1, text2, text3 };
		// ids and texts are paired by index, so text1 goes to tv_1, text2 to tv_2 and text3 to
		// tv_3.
		for (int i = 0; i < ids.length; i++) {
			TextView tv = (TextView) view.findViewById(ids[i]);
			tv.setText(texts[i]);
			tv.setOnClickListener(itemsOnClick);
		}
		setContentView(view);
		// 120 dp converted to pixels and rounded: 240 px at density 2.0 and 180 px at density 1.5.
		setWidth((int) (120 * context.getResources().getDisplayMetrics().density + 0.5f));
		setHeight(LayoutParams.WRAP_CONTENT);
		// Being focusable lets the popup receive the back key, so back closes it before reaching
		// the window below.
		setFocusable(true);
		setOutsideTouchable(true);
		// A background drawable is needed for a touch outside the popup to dismiss it.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}
}
