/*
 * Drives the editor's bottom tabs through the EditorTest helpers: each tab fills the picker grid
 * with a fixed number of cells, and a tap on a cell reaches the editor state it sets. The effects
 * tab is then checked by pixels: two bitmaps are placed on the canvas, a filter is picked, the
 * helper waits until the loading alert closes, and the drawn canvas is sampled. Picking filter 0
 * last must bring back the photo's first colours, so each filter starts from the unfiltered photo.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics give real pixel storage and drawing, so getPixel after draw returns the rendered
 * colours the asserts compare.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickersFiltersTest extends EditorTest {

	/**
	 * gridCells is the row inside the picker, so position counts cells in that row; id names a
	 * TextView inside that cell.
	 */
	private String cellText(int position, int id) {
		return ((TextView) gridCells().getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void eachTabFillsThePickerAndATapReachesItsHandler() {
		click(R.id.templates);
		assertEquals(10, gridCells().getChildCount());
		pick(4);
		assertEquals(4, editor.selectedTemplate);
		// The template pick attaches the popover; hidePopup detaches it before the next tab is
		// clicked.
		assertNotNull(editor.popoverView.getParent());
		editor.hidePopup();

		click(R.id.stickers);
		assertEquals(26, gridCells().getChildCount());
		pick(2);
		assertTrue(editor.colName.getText().toString().endsWith("Vacation"));

		click(R.id.backgrounds);
		assertEquals(60, gridCells().getChildCount());
		pick(10);
		assertEquals(10, editor.selectedBackground);

		click(R.id.texts);
		assertEquals(6, gridCells().getChildCount());
		assertEquals("Amatic SC", cellText(0, R.id.font));
		pick(5);
		assertEquals("SEASRN__.ttf", editor.selectedText.selectedTypeface);

		click(R.id.effects);
		assertEquals(13, gridCells().getChildCount());
		assertEquals("Gray Scale", cellText(4, R.id.filterName));
		// Clicked without pick's idle so the alert is checked as soon as the tap returns.
		gridCells().getChildAt(4).performClick();
		assertTrue(editor.loadingAlert.alertDialog.isShowing());
		assertEquals("Creating filter", ((TextView) editor.loadingAlert.alertDialog.findViewById(R.id.title)).getText().toString());
	}

	/** Picks a filter and waits for it, as the user does while the alert shows. */
	private Bitmap filter(int position) throws InterruptedException {
		gridCells().getChildAt(position).performClick();
		assertTrue(editor.loadingAlert.alertDialog.isShowing());
		// Each round sleeps 10 ms of real time and runs 10 ms of the main looper's posted work.
		// The loop ends when the alert closes or after 500 rounds; the assert below fails if it is
		// still showing.
		for (int i = 0; i < 500 && editor.loadingAlert.alertDialog.isShowing(); i++) {
			Thread.sleep(10);
			idle(10);
		}
		assertFalse(editor.loadingAlert.alertDialog.isShowing());
		// Sized to stickersView and drawn from it, so pixel coordinates equal view coordinates.
		Bitmap screen = Bitmap.createBitmap(editor.stickersView.getWidth(), editor.stickersView.getHeight(), Bitmap.Config.ARGB_8888);
		editor.stickersView.draw(new Canvas(screen));
		return screen;
	}

	/**
	 * Each channel may be off by up to 2, not exact.
	 */
	private static void assertColor(int red, int green, int blue, int pixel) {
		assertEquals(red, Color.red(pixel), 2);
		assertEquals(green, Color.green(pixel), 2);
		assertEquals(blue, Color.blue(pixel), 2);
	}

	@Test
	public void effectsFilterEveryPhotoFromItsOriginal() throws InterruptedException {
		// Photo layout: rows 0 to 19 are rgb(100, 150, 200) on the left half and white on the
		// right, rows 20 to 39 black. The asserts sample the blue-grey quadrant at (50, 50), the
		// black half at (60, 70) and the white quadrant at (70, 50).
		Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLACK);
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 20; y++)
				photo.setPixel(x, y, x < 20 ? Color.rgb(100, 150, 200) : Color.WHITE);
		Bitmap sticker = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		sticker.eraseColor(Color.RED);
		editor.stickersView.addMainPinchWidget(photo, 60, 60, 1, 1, "", 0, 1, 0);
		// The two widgets differ in position and the eighth argument; the asserts expect this one
		// to keep its pure red through every filter.
		editor.stickersView.addMainPinchWidget(sticker, 160, 60, 1, 1, "", 1, 1, 0);
		click(R.id.effects);

		Bitmap grey = filter(4);
		assertColor(143, 143, 143, grey.getPixel(50, 50));
		assertEquals(Color.RED, grey.getPixel(160, 60));

		assertColor(79, 167, 254, filter(1).getPixel(50, 50));

		Bitmap curved = filter(8);
		assertEquals(30, Color.green(curved.getPixel(60, 70)), 1);
		assertEquals(30, Color.blue(curved.getPixel(60, 70)), 1);
		assertEquals(230, Color.green(curved.getPixel(70, 50)), 1);
		// The curve leaves white's blue lower than its green.
		assertTrue(Color.blue(curved.getPixel(70, 50)) < 225);

		assertColor(38, 8, 0, filter(10).getPixel(60, 70));

		Bitmap original = filter(0);
		assertColor(100, 150, 200, original.getPixel(50, 50));
		assertEquals(Color.RED, original.getPixel(160, 60));
	}
}
