/*
 * Stand-in for GPUImage's grayscale filter (see GPUImage.java): each pixel becomes its luminance.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageGrayscaleFilter extends GPUImageFilter {

	@Override
	int apply(int color) {
		float luminance = 0.2125f * Color.red(color) + 0.7154f * Color.green(color) + 0.0721f * Color.blue(color);
		return argb(color, luminance, luminance, luminance);
	}
}
