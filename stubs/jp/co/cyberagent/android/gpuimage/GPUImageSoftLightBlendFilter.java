/*
 * Stand-in for GPUImage's soft-light blend filter (see GPUImage.java). It blends the picture with a
 * second image; the app gives it none, and a blend with an empty second image leaves each pixel as
 * it is.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSoftLightBlendFilter extends GPUImageFilter {
}
