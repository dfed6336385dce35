/*
 * Stand-in for GPUImage's contrast filter (see GPUImage.java): each channel moves away from mid
 * grey (factor above 1) or toward it (below 1).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

public class GPUImageContrastFilter extends GPUImageFilter {

	private float contrast = 1.0f;

	public void setContrast(float contrast) {
		this.contrast = contrast;
	}

	@Override
	int apply(int color) {
		return argb(color, (Color.red(color) - 127.5f) * contrast + 127.5f, (Color.green(color) - 127.5f) * contrast + 127.5f,
				(Color.blue(color) - 127.5f) * contrast + 127.5f);
	}
}
