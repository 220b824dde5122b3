/*
 * Shows the image clipped to a circle centred in the view, and reuses one Path for every draw.
 */
package com.cytalia.express.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

//圆形头像
public class CircularImage extends ImageView {

	private Path path = new Path();

	public CircularImage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// Nothing is drawn until the view has a size and a drawable, so no zero-radius clip is
		// built.
		if (w == 0 || h == 0 || getDrawable() == null) {
			return;
		}
		// The picture is drawn as usual, clipped to the largest circle that fits the view.
		path.reset();
		path.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// For a 100x60 view the circle is centred at (50,30) with radius 30. Saving before the
		// clip and restoring after keeps the clip off anything drawn later on the same canvas.
		int save = canvas.save();
		canvas.clipPath(path);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
