package com.jalrirex.scraphoto.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The editor canvas. Everything it draws, background and widgets, is clipped to a rectangle with
 * rounded corners of radius pixels.
 */
public class ScraphotoCanvas extends FrameLayout {

	/**
	 * Corner radius in pixels, read by every canvas background. 50 is the radius of the first
	 * background that EditorActivity.initUI draws.
	 */
	public int radius = 50;

	private final Path clip = new Path();

	public ScraphotoCanvas(Context context) {
		super(context);
	}

	public ScraphotoCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void draw(Canvas canvas) {
		clip.reset();
		clip.addRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(clip);
		super.draw(canvas);
		canvas.restoreToCount(save);
	}
}
