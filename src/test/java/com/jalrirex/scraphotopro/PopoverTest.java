/*
 * Exercises the popover that opens from a tap on the canvas, a template pick or the adjust button.
 * choose taps one of its buttons, checks that the popover closed, and returns the
 * activity-for-result the editor started. camera, gallery and unreadable then answer as the other
 * app would: they write bytes into the media provider registered under "media" and deliver the
 * result. The tests check the widgets that result (size, orientation, place, type), the request
 * code of each source, and how the seek bars change the canvas.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.jalrirex.scraphoto.utils.PopoverView;
import com.jalrirex.scraphoto.utils.RoundedCornersDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.OutputStream;

import media.MediaStoreProvider;
import transformImages.PinchWidget;

/**
 * Native graphics make PNG encoding and decoding real, so the photo's red and blue halves survive
 * the round trip.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PopoverTest extends EditorTest {

	/** Taps a button of the open popover; returns what it started. */
	private IntentForResult choose(int button) {
		PopoverView popover = editor.popoverView;
		popover.findViewById(button).performClick();
		// 300 ms lets the popover's closing finish, so it is detached by the assert.
		idle(300);
		assertNull(popover.getParent());
		// Gives the intent and request code the editor passed when starting the camera or gallery.
		return shadowOf(editor).getNextStartedActivityForResult();
	}

	/**
	 * The device's camera: writes an 800x600 photo, red on the left and blue on the right, to the
	 * file the app asked for and answers OK.
	 */
	private void camera(IntentForResult request) throws Exception {
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The editor chose this uri; the camera writes the photo there and returns no data, so the
		// editor must read the photo back from the uri.
		Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		new Canvas(photo).drawRect(400, 0, 800, 600, blue);
		// Mode "w" writes the PNG into the item the uri names in the registered media provider.
		try (OutputStream out = editor.getContentResolver().openOutputStream(output, "w")) {
			photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, null);
	}

	/** The widget shows the camera's photo: red on the left, blue on the right. */
	private static void assertPhoto(PinchWidget photo) {
		Bitmap shown = photo.mOriginalImage;
		// Samples 5 px in from each edge at mid height, so a crop or scale that kept both halves
		// in place still reads red on the left and blue on the right.
		assertEquals(Color.RED, shown.getPixel(5, shown.getHeight() / 2));
		assertEquals(Color.BLUE, shown.getPixel(shown.getWidth() - 5, shown.getHeight() / 2));
	}

	/** The device's gallery: a 60 x 30 picture stored with the orientation given, picked. */
	private void gallery(IntentForResult request, int orientation) throws Exception {
		assertEquals(Intent.ACTION_PICK, request.intent.getAction());
		ContentValues values = new ContentValues();
		// With orientation 90 the 60 x 30 picture arrives as 30 x 60, which shows the editor
		// applied the stored rotation.
		values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
		Uri picked = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		try (OutputStream out = editor.getContentResolver().openOutputStream(picked, "w")) {
			Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	/** The gallery picks a picture that can't be read: its file is missing, or holds no image. */
	private void unreadable(IntentForResult request, String bytes) throws Exception {
		// The item has no columns; with bytes null nothing is written, so opening its file finds
		// nothing, and "no image" gives bytes that do not decode.
		Uri picked = editor.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		if (bytes != null)
			try (OutputStream out = editor.getContentResolver().openOutputStream(picked, "w")) {
				out.write(bytes.getBytes());
			}
		shadowOf(editor).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
	}

	@Test
	public void aPhotoComesFromTheCameraOrTheGallery() throws Exception {
		// MediaStore uris use the "media" authority, so the content resolver routes them to this
		// provider.
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		tap(editor.stickersView, 150, 150);
		IntentForResult shot = choose(R.id.imageButton1);
		// The canvas tap gives request code 1 for the camera and 100 for the gallery; the template
		// popover uses 2 and 101.
		assertEquals(1, shot.requestCode);
		camera(shot);
		PinchWidget photo = newest();
		// The 280x340 canvas less 40dp leaves 240x300; the photo is fitted to its width.
		assertEquals(240, photo.mOriginalImage.getWidth());
		// 600 × 240 / 800 = 180, so the aspect ratio is kept at scale 1.
		assertEquals(180, photo.mOriginalImage.getHeight());
		assertEquals(1, photo.mScaleFactor, 0);
		assertPhoto(photo);
		assertEquals(0, photo.type);
		// Centred horizontally on the canvas, within 1 px.
		assertEquals(editor.stickersView.getWidth() / 2, photo.mCenterX, 1);

		tap(editor.stickersView, 20, 20);
		IntentForResult pick = choose(R.id.imageButton2);
		assertEquals(100, pick.requestCode);
		gallery(pick, 90);
		assertEquals(2, editor.stickersView.pinchWidgets.size());
		assertEquals(30, newest().mOriginalImage.getWidth());
		assertEquals(60, newest().mOriginalImage.getHeight());

		// A picture that can't be read, or isn't an image, adds nothing.
		for (String bytes : new String[] {null, "no image"}) {
			tap(editor.stickersView, 20, 20);
			unreadable(choose(R.id.imageButton2), bytes);
			assertEquals(2, editor.stickersView.pinchWidgets.size());
		}
	}

	@Test
	public void aTemplateIsLaidOutAroundThePhoto() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		click(R.id.templates);
		assertEquals(10, gridCells().getChildCount());
		pick(3);
		IntentForResult shot = choose(R.id.imageButton1);
		assertEquals(2, shot.requestCode);
		camera(shot);
		// Five widgets: the photo at index 0 and the newest of type 1.
		assertEquals(5, editor.stickersView.pinchWidgets.size());
		PinchWidget photo = editor.stickersView.pinchWidgets.get(0);
		assertEquals(0, photo.type);
		// Cropped to 0.9 of the square the template takes, min(280, 340) - 5.
		assertEquals(247, photo.mOriginalImage.getWidth());
		// (275 × 0.9) = 247.5, kept as 247 px on both sides; assertPhoto then shows the square
		// crop still holds both colours.
		assertEquals(247, photo.mOriginalImage.getHeight());
		assertPhoto(photo);
		assertEquals(0.06f, photo.border, 0);
		assertEquals(0.01f, photo.corner, 0);
		assertEquals(1, newest().type);
		assertEquals(22, editor.selectedBackground);
		// After the template the canvas background is a RoundedCornersDrawable, not the
		// GradientDrawable the adjust test reads.
		editor.updateCanvas(30);
		assertTrue(editor.canvas.getBackground() instanceof RoundedCornersDrawable);

		pick(0);
		// The unreadable gallery pick for template 0 adds nothing, so the count stays at five.
		unreadable(choose(R.id.imageButton2), null);
		assertEquals(5, editor.stickersView.pinchWidgets.size());
		pick(0);
		IntentForResult pick = choose(R.id.imageButton2);
		assertEquals(101, pick.requestCode);
		gallery(pick, 0);
		// From 5 to 10: template 0 adds five widgets and the first template's five stay.
		assertEquals(10, editor.stickersView.pinchWidgets.size());
		assertEquals(6, editor.selectedBackground);
	}

	private void drag(SeekBar bar, float fraction) {
		// Maps fraction onto the track inside the padding; for a 200 px bar with 10 px padding
		// each side, 0.8 gives 10 + 0.8 × 180 = 154.
		float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		float y = bar.getHeight() / 2f;
		touch(bar, MotionEvent.ACTION_DOWN, new float[] {x, y});
		touch(bar, MotionEvent.ACTION_MOVE, new float[] {x + 1, y});
		touch(bar, MotionEvent.ACTION_UP, new float[] {x + 1, y});
		// 600 ms lets the canvas change the drag sets off finish before the margins are read.
		idle(600);
	}

	@Test
	public void adjustCanvasChangesTheRadiusAndTheAspectRatio() {
		// The adjust popover opens with radius 50 and aspect 1.
		click(R.id.imageButton7);
		idle(300);
		SeekBar radius = (SeekBar) editor.popoverView.findViewById(R.id.seekBar2);
		SeekBar aspect = (SeekBar) editor.popoverView.findViewById(R.id.seekBar1);
		assertEquals(50, radius.getProgress());
		assertEquals(1, aspect.getProgress());

		// setProgress calls the bar's listener, which sets both the canvas radius and its
		// background's corner radius to 120.
		radius.setProgress(120);
		assertEquals(120, ((com.jalrirex.scraphoto.utils.ScraphotoCanvas) editor.canvas).radius);
		assertEquals(120, ((GradientDrawable) editor.canvas.getBackground()).getCornerRadius(), 0.01);

		// Read once and reused: the asserts only pass if the editor changes this same LayoutParams
		// object.
		FrameLayout.LayoutParams margins = (FrameLayout.LayoutParams) editor.canvas.getLayoutParams();
		FrameLayout frame = (FrameLayout) editor.findViewById(R.id.canvasFrame);
		// Dragging to 0.8 gives progress 300, and the bottom margin becomes the frame height less
		// the frame width, plus 40dp.
		drag(aspect, 0.8f);
		assertEquals(300, aspect.getProgress());
		assertEquals(frame.getHeight() - (frame.getWidth() - (int) EditorActivity.convertDpToPixel(40, editor)), margins.bottomMargin);
		drag(aspect, 0.3f);
		assertEquals(0, aspect.getProgress());
		assertEquals((int) EditorActivity.convertDpToPixel(60, editor), margins.bottomMargin);

		// A touch near the root's bottom-left corner, outside the popover's box, closes it.
		touch(editor.popoverView, MotionEvent.ACTION_DOWN, new float[] {2, editor.findViewById(R.id.rootLayout).getHeight() - 2});
		idle(300);
		assertNull(editor.popoverView.getParent());
	}
}
