/*
 * Stand-in for GPUImage (jp.co.cyberagent.android.gpuimage, the 1.x package layout), which renders
 * with OpenGL ES: no machine here has it, and no registry serves that layout. This one applies a
 * filter on the CPU, pixel by pixel, with the members EditorActivity calls.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {

	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter;
	}

	/** A new bitmap: the image with the filter applied. */
	public Bitmap getBitmapWithFilterApplied() {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		image.getPixels(pixels, 0, width, 0, 0, width, height);
		for (int i = 0; i < pixels.length; i++)
			pixels[i] = filter.apply(pixels[i]);
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		return result;
	}
}
