/*
 * A row of five star images that shows a rating. The constructor creates the stars, gives them the
 * normal size and shows level 0. setLevel recolours the stars and setSizeNoBig resizes them, and
 * the two can be called in any order.
 */
package com.cytalia.express.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cytalia.express.R;

//星级(0-5颗星)
public class LevelCustomView extends LinearLayout {

	private ImageView[] stars = new ImageView[5];
	private int level;

	public LevelCustomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		for (int i = 0; i < stars.length; i++) {
			stars[i] = new ImageView(context);
			addView(stars[i]);
		}
		setSizeNoBig(false);
		setLevel(0);
	}

	/**
	 * Lights stars 1 to level red and the rest grey. A null level counts as 0; values outside
	 * 0 to 5 are held to that range.
	 */
	public void setLevel(Integer level) {
		int l = level == null ? 0 : level;
		// A level of 7 becomes 5 and -2 becomes 0. With level 3, stars 0 to 2 are red and stars 3
		// and 4 are grey.
		this.level = Math.max(0, Math.min(5, l));
		for (int i = 0; i < stars.length; i++) {
			stars[i].setImageResource(i < this.level ? R.drawable.star_red_small_icon
					: R.drawable.star_grey_small_icon);
		}
	}

	/**
	 * true: small stars (comment rows), false: the normal size.
	 */
	public void setSizeNoBig(boolean noBig) {
		float density = getResources().getDisplayMetrics().density;
		// The sizes are in dp, rounded to pixels. At density 2.0 small stars are 24 px and normal
		// ones 36 px, each with a 4 px right margin.
		int size = (int) ((noBig ? 12 : 18) * density + 0.5f);
		int margin = (int) (2 * density + 0.5f);
		for (ImageView star : stars) {
			// Each star gets its own LayoutParams object.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.rightMargin = margin;
			star.setLayoutParams(params);
		}
	}
}
