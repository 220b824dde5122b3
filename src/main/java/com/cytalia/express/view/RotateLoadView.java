/*
 * An ImageView used as a loading spinner. Each call to show makes it visible and starts a new
 * endless rotation, which replaces any rotation already running.
 */
package com.cytalia.express.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * 加载中的旋转图标
 * show()显示并一直旋转，停止时调用clearAnimation()并隐藏
 */
public class RotateLoadView extends ImageView {

	public RotateLoadView(Context context) {
		super(context);
	}

	public RotateLoadView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void show() {
		setVisibility(View.VISIBLE);
		// The pivot sits at half the view's width and height, so the image turns around its
		// centre. The linear interpolator keeps an even speed across repeats, one full turn per
		// 1000 ms.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		startAnimation(rotate);
	}
}
