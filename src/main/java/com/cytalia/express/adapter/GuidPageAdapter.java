/*
 * Pages through a fixed list of prebuilt views. instantiateItem adds the view for a position to
 * the container and returns that view as the page key, isViewFromObject matches by identity, and
 * destroyItem removes the same view again.
 */
package com.cytalia.express.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class GuidPageAdapter extends PagerAdapter {
	/** 界面列表 */
	List<View> views;
	Context context;

	public GuidPageAdapter(Context context, List<View> views) {
		this.views = views;
		this.context = context;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(views.get(position));
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View view = views.get(position);
		// A null entry is not added, and null is returned as that page's key.
		if (null != view) {
			container.addView(view);
		}
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the view itself as the key.
		return view == object;
	}

}
