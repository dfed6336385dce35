/*
 * Stand-in for GPUImage's tone-curve filter (see GPUImage.java): reads a Photoshop .acv curve file
 * (the composite RGB curve, then the red, green and blue curves) and maps each channel through its
 * own curve, then through the composite one. Curves pass smoothly through their points (natural
 * cubic splines).
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Color;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class GPUImageToneCurveFilter extends GPUImageFilter {

	private int[] composite = identity();
	private int[] red = identity();
	private int[] green = identity();
	private int[] blue = identity();

	/**
	 * An .acv file: version and curve count (16-bit each), then for each curve its point count and
	 * every point as output, input (16-bit each, 0 to 255).
	 */
	public void setFromCurveFileInputStream(InputStream input) throws IOException {
		DataInputStream data = new DataInputStream(input);
		data.readShort();
		int count = data.readShort();
		int[][] curves = new int[count][];
		for (int c = 0; c < count; c++) {
			int points = data.readShort();
			float[] xs = new float[points];
			float[] ys = new float[points];
			for (int p = 0; p < points; p++) {
				ys[p] = data.readShort();
				xs[p] = data.readShort();
			}
			curves[c] = spline(xs, ys);
		}
		if (count > 0) composite = curves[0];
		if (count > 1) red = curves[1];
		if (count > 2) green = curves[2];
		if (count > 3) blue = curves[3];
	}

	@Override
	int apply(int color) {
		return argb(color, composite[red[Color.red(color)]], composite[green[Color.green(color)]], composite[blue[Color.blue(color)]]);
	}

	private static int[] identity() {
		int[] curve = new int[256];
		for (int i = 0; i < 256; i++)
			curve[i] = i;
		return curve;
	}

	/** The 256 values of the natural cubic spline through the points (xs ascending). */
	private static int[] spline(float[] xs, float[] ys) {
		int n = xs.length;
		if (n < 2)
			return identity();
		float[] second = new float[n];
		float[] u = new float[n];
		for (int i = 1; i < n - 1; i++) {
			float sig = (xs[i] - xs[i - 1]) / (xs[i + 1] - xs[i - 1]);
			float p = sig * second[i - 1] + 2;
			second[i] = (sig - 1) / p;
			u[i] = (ys[i + 1] - ys[i]) / (xs[i + 1] - xs[i]) - (ys[i] - ys[i - 1]) / (xs[i] - xs[i - 1]);
			u[i] = (6 * u[i] / (xs[i + 1] - xs[i - 1]) - sig * u[i - 1]) / p;
		}
		second[n - 1] = 0;
		for (int i = n - 2; i >= 0; i--)
			second[i] = second[i] * second[i + 1] + u[i];
		int[] curve = new int[256];
		int k = 0;
		for (int x = 0; x < 256; x++) {
			if (x <= xs[0]) {
				curve[x] = clamp(ys[0]);
				continue;
			}
			if (x >= xs[n - 1]) {
				curve[x] = clamp(ys[n - 1]);
				continue;
			}
			while (x > xs[k + 1])
				k++;
			float h = xs[k + 1] - xs[k];
			float a = (xs[k + 1] - x) / h;
			float b = (x - xs[k]) / h;
			curve[x] = clamp(a * ys[k] + b * ys[k + 1] + ((a * a * a - a) * second[k] + (b * b * b - b) * second[k + 1]) * h * h / 6);
		}
		return curve;
	}
}
