/*
 * Stand-in for GPUImage's lookup filter (see GPUImage.java): maps each colour through a 512 x 512
 * colour lookup image of 8 x 8 tiles of 64 x 64 cells. Blue picks the tile (blending the two
 * nearest), red the cell's column and green its row.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImageLookupFilter extends GPUImageFilter {

	private int[] table;

	public void setBitmap(Bitmap bitmap) {
		table = new int[512 * 512];
		bitmap.getPixels(table, 0, 512, 0, 0, 512, 512);
	}

	@Override
	int apply(int color) {
		if (table == null)
			return color;
		float blue = Color.blue(color) * 63 / 255f;
		int low = (int) Math.floor(blue);
		int high = (int) Math.ceil(blue);
		float weight = blue - low;
		int x = Math.round(Color.red(color) * 63 / 255f);
		int y = Math.round(Color.green(color) * 63 / 255f);
		int a = cell(low, x, y);
		int b = cell(high, x, y);
		return argb(color, Color.red(a) + (Color.red(b) - Color.red(a)) * weight, Color.green(a) + (Color.green(b) - Color.green(a)) * weight,
				Color.blue(a) + (Color.blue(b) - Color.blue(a)) * weight);
	}

	private int cell(int tile, int x, int y) {
		return table[((tile / 8) * 64 + y) * 512 + (tile % 8) * 64 + x];
	}
}
