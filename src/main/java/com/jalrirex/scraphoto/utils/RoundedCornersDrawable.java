package com.jalrirex.scraphoto.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * Fills a width x height rectangle with rounded corners of the given radius with its bitmap,
 * tiled as setTileModeXY sets (clamped when it is not set).
 */
public class RoundedCornersDrawable extends BitmapDrawable {

	private final int radius;
	private final int width;
	private final int height;

	public RoundedCornersDrawable(Resources res, Bitmap bitmap, int radius, int width, int height) {
		super(res, bitmap);
		this.radius = radius;
		this.width = width;
		this.height = height;
	}

	@Override
	public void draw(Canvas canvas) {
		Shader.TileMode tileX = getTileModeX() != null ? getTileModeX() : Shader.TileMode.CLAMP;
		Shader.TileMode tileY = getTileModeY() != null ? getTileModeY() : Shader.TileMode.CLAMP;
		Paint paint = getPaint();
		paint.setAntiAlias(true);
		paint.setShader(new BitmapShader(getBitmap(), tileX, tileY));
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint);
	}
}
