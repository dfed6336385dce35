/*
 * Drives the editor's canvas, widgets and background pickers through the editor and the touch,
 * tap, click, pick and idle helpers of EditorTest, then checks widget fields, canvas backgrounds
 * and drawn pixels.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.jalrirex.scraphoto.utils.RoundedCornersDrawable;
import com.jalrirex.scraphoto.utils.ScraphotoCanvas;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import transformImages.PinchWidget;

/**
 * NATIVE mode makes Canvas and Bitmap really draw, which the pixel checks below depend on.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest extends EditorTest {

	/**
	 * A 40 by 40 selectable sticker at scale 1 and angle 0, so it covers 20 pixels each way from
	 * its centre.
	 */
	private PinchWidget addSticker(float x, float y) {
		Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		editor.stickersView.addMainPinchWidget(image, x, y, 1, 1, "", 1, 1, 0);
		return newest();
	}

	@Test
	public void oneFingerMovesAWidgetAndTwoScaleAndRotateIt() {
		PinchWidget widget = addSticker(100, 100);
		View view = editor.stickersView;
		// Down at (105, 95) lands inside the sticker; moving 30 pixels right and down carries its
		// centre from (100, 100) to (130, 130), and the 42-pixel move keeps the up from counting
		// as a tap.
		touch(view, MotionEvent.ACTION_DOWN, new float[] {105, 95});
		touch(view, MotionEvent.ACTION_MOVE, new float[] {135, 125});
		touch(view, MotionEvent.ACTION_UP, new float[] {135, 125});
		assertEquals(130, widget.mCenterX, 0.01);
		assertEquals(130, widget.mCenterY, 0.01);

		// This down is 10 pixels left of the moved centre, so it picks the widget again.
		touch(view, MotionEvent.ACTION_DOWN, new float[] {120, 130});
		// The fingers start 20 pixels apart, at angle 0, with midpoint (130, 130).
		touch(view, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {120, 130}, new float[] {140, 130});
		// Now 40 apart, so scale is 1 times 40/20 = 2; the angle is atan2(40, 0) = π/2; the
		// midpoint y of 140 moves the centre y from 130 to 140.
		touch(view, MotionEvent.ACTION_MOVE, new float[] {130, 120}, new float[] {130, 160});
		assertEquals(2, widget.mScaleFactor, 0.01);
		assertEquals(Math.PI / 2, widget.mAngle, 0.01);
		assertEquals(140, widget.mCenterY, 0.01);
		// Lifting pointer 1 leaves finger 0 at (130, 120) as the last point, so the next move adds
		// 10 to the centre x and keeps scale 2.
		touch(view, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), new float[] {130, 120}, new float[] {130, 160});
		touch(view, MotionEvent.ACTION_MOVE, new float[] {140, 120});
		touch(view, MotionEvent.ACTION_UP, new float[] {140, 120});
		assertEquals(140, widget.mCenterX, 0.01);
		assertEquals(2, widget.mScaleFactor, 0.01);
		// No gesture here was a tap, so no image popover opened.
		assertEquals(null, editor.popoverView);
	}

	@Test
	public void aTapOnEmptyCanvasOpensTheImagePopoverAndATapOnATextSelectsIt() {
		addSticker(100, 100);
		// (100, 100) hits the sticker, which is not a text, so nothing happens; (200, 250) hits no
		// widget, so the view asks the editor for a new image.
		tap(editor.stickersView, 100, 100);
		assertEquals(null, editor.popoverView);
		tap(editor.stickersView, 200, 250);
		assertSame(editor.findViewById(R.id.rootLayout), editor.popoverView.getParent());

		click(R.id.texts);
		PinchWidget first = editor.selectedText;
		click(R.id.newText);
		PinchWidget second = editor.selectedText;
		assertNotSame(first, second);
		// Drags the newer text 150 pixels down, so that widgetAt, which searches newest first,
		// reaches the first text at its centre.
		touch(editor.stickersView, MotionEvent.ACTION_DOWN, new float[] {second.mCenterX, second.mCenterY});
		touch(editor.stickersView, MotionEvent.ACTION_MOVE, new float[] {second.mCenterX, second.mCenterY + 150});
		touch(editor.stickersView, MotionEvent.ACTION_UP, new float[] {second.mCenterX, second.mCenterY + 150});
		click(R.id.okTextButton);
		// A drag is not a tap, so the options stay closed; the tap below opens them and selects
		// the first text.
		assertFalse(editor.optionsOpen);
		tap(editor.stickersView, first.mCenterX, first.mCenterY);
		assertSame(first, editor.selectedText);
		assertTrue(editor.optionsOpen);
	}

	@Test
	public void backgroundsTabDrawsTheCanvasAtTheCurrentRadius() {
		editor.updateCanvas(80);
		click(R.id.backgrounds);
		// The radius of 80 set first is the one the backgrounds picked below must use.
		assertEquals(60, gridCells().getChildCount());

		pick(5);
		Drawable tiled = editor.canvas.getBackground();
		assertTrue(tiled instanceof RoundedCornersDrawable);
		Bitmap pixels = Bitmap.createBitmap(editor.canvas.getWidth(), editor.canvas.getHeight(), Bitmap.Config.ARGB_8888);
		tiled.draw(new Canvas(pixels));
		int tile = editor.getResources().getIdentifier("background5", "drawable", editor.getPackageName());
		Bitmap tileBitmap = android.graphics.BitmapFactory.decodeResource(editor.getResources(), tile);
		// The middle of the drawn background holds tile content; (2, 2) falls in the 80-pixel
		// corner cut and stays transparent, and (80, 2) on the top edge lies just past the arc and
		// is opaque.
		assertEquals(tileBitmap.getPixel(1, 1), pixels.getPixel(pixels.getWidth() / 2, pixels.getHeight() / 2));
		assertEquals(0, Color.alpha(pixels.getPixel(2, 2)));
		assertEquals(0xFF, Color.alpha(pixels.getPixel(80, 2)));

		pick(37);
		GradientDrawable colour = (GradientDrawable) editor.canvas.getBackground();
		// Plain colours come back as GradientDrawable, with the same 80 radius.
		assertEquals(0xFF5D9CEC, colour.getColor().getDefaultColor());
		assertEquals(80, colour.getCornerRadius(), 0.01);

		pick(0);
		GradientDrawable white = (GradientDrawable) editor.canvas.getBackground();
		assertEquals(Color.WHITE, white.getColor().getDefaultColor());
		assertEquals(80, white.getCornerRadius(), 0.01);
	}

	@Test
	public void theCanvasClipsItsDrawingToItsRoundedCorners() {
		ScraphotoCanvas canvas = (ScraphotoCanvas) editor.canvas;
		canvas.setBackgroundColor(Color.RED);
		Bitmap pixels = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
		canvas.draw(new Canvas(pixels));
		// (1, 1) lies outside the rounded clip, so the red background leaves it transparent, while
		// the middle of the top edge is drawn.
		assertEquals(0, Color.alpha(pixels.getPixel(1, 1)));
		assertEquals(Color.RED, pixels.getPixel(canvas.getWidth() / 2, 1));
	}

	@Test
	public void textTabAddsAnEditableText() {
		click(R.id.texts);
		PinchWidget text = newest();
		assertEquals(2, text.type);
		assertEquals("TEST", text.text);
		float centerX = text.mCenterX, scale = text.mScaleFactor;

		EditText input = (EditText) editor.findViewById(R.id.editText1);
		input.setText("Hello there");
		// Typing updates the widget at once; setPos measures only its size again, so its centre
		// and scale stay.
		assertEquals("Hello there", text.text);
		assertEquals(centerX, text.mCenterX, 0.01);
		assertEquals(scale, text.mScaleFactor, 0.01);

		click(R.id.optionsButton);
		// Lets the options animation run before checking that the text tools show.
		idle(600);
		assertEquals(View.VISIBLE, editor.findViewById(R.id.textTools).getVisibility());
		pick(2);
		assertEquals("Cubano-Regular.otf", text.selectedTypeface);
		click(R.id.newColor);
		pick(0);
		assertEquals("#FF5D9CEC", text.textColor);
		click(R.id.newBackground);
		pick(1);
		assertEquals("#FF5D9CEC", text.textBackColor);

		click(R.id.okTextButton);
		FrameLayout.LayoutParams bar = (FrameLayout.LayoutParams) editor.findViewById(R.id.optionsLayout).getLayoutParams();
		// After OK the options bar sits off the bottom through a negative margin, and the input
		// consumes the back key itself.
		assertTrue(bar.bottomMargin < 0);
		assertTrue(input.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
	}

	@Test
	public void clearAsksFirstThenEmptiesTheCanvas() {
		addSticker(100, 100);
		click(R.id.backgrounds);
		pick(40);
		click(R.id.imageButton8);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Cancel leaves the canvas as it was, with its one sticker.
		dialog.findViewById(R.id.cancelButton).performClick();
		assertEquals(1, editor.stickersView.pinchWidgets.size());

		click(R.id.imageButton8);
		ShadowDialog.getLatestDialog().findViewById(R.id.confirmButton).performClick();
		assertTrue(editor.stickersView.pinchWidgets.isEmpty());
		// Confirm removes every widget, resets the background picked from cell 40 to white and
		// closes the dialog.
		assertEquals(Color.WHITE, ((GradientDrawable) editor.canvas.getBackground()).getColor().getDefaultColor());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Opening Adjust sets its sliders, which rebuilds the background: it stays white.
		click(R.id.imageButton7);
		// Lets the Adjust popover open before the background is checked again.
		idle(300);
		assertEquals(Color.WHITE, ((GradientDrawable) editor.canvas.getBackground()).getColor().getDefaultColor());
	}
}
