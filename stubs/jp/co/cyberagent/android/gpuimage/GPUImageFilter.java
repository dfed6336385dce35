/*
 * Stand-in for GPUImage's GPUImageFilter (see GPUImage.java): a filter that leaves each pixel as
 * it is. The filters below change apply.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageFilter {

	/** The filtered colour of one ARGB pixel. */
	int apply(int color) {
		return color;
	}

	static int clamp(float channel) {
		return Math.max(0, Math.min(255, Math.round(channel)));
	}

	static int argb(int color, float red, float green, float blue) {
		return Color.argb(Color.alpha(color), clamp(red), clamp(green), clamp(blue));
	}
}
