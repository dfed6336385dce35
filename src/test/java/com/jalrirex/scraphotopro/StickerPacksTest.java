/*
 * Covers sticker collections. openCollection opens the stickers tab, picks a collection, and waits
 * until its panel slides to top margin 0. Bundled collections can be selected at once, up to ten
 * stickers, and added as widgets. Other collections stay disabled until download starts a
 * StickerServer over files in a TemporaryFolder, clicks download, and polls until a newer dialog
 * replaces the loading alert. A download that succeeds marks stickerCollection<n> "true" in
 * scraphoto_prefs and stores the files in the app's files folder; a failed one leaves both unset.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import stickers.StickerServer;
import transformImages.PinchWidget;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickerPacksTest extends EditorTest {

	/**
	 * A new folder for each test, deleted after it.
	 */
	@Rule
	public TemporaryFolder serverFolder = new TemporaryFolder();

	private GridView openCollection(int collection) {
		click(R.id.stickers);
		pick(collection);
		idle(600);
		assertEquals(0, ((FrameLayout.LayoutParams) editor.collectionWrapper.getLayoutParams()).topMargin);
		return editor.stickersGridView;
	}

	private void tapSticker(GridView grid, int position) {
		// Only visible rows have child views, so the child index is the position less the first
		// visible position.
		grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position, position);
	}

	/** Downloads the open collection from a stand-in server holding files; waits for its alert. */
	private Dialog download(File files) throws Exception {
		// Stopped in finally, so a failed assert does not leave the server running into the next
		// test.
		StickerServer server = new StickerServer(files, 443);
		try {
			click(R.id.downloadButton);
			Dialog loading = editor.loadingAlert.alertDialog;
			assertTrue(loading.isShowing());
			// getLatestDialog changes once the editor shows its result alert. Up to 1000 rounds of
			// 10 ms sleep and 10 ms of looper work.
			for (int i = 0; i < 1000 && ShadowDialog.getLatestDialog() == loading; i++) {
				Thread.sleep(10);
				idle(10);
			}
			assertFalse(loading.isShowing());
			return ShadowDialog.getLatestDialog();
		} finally {
			server.stop();
		}
	}

	@Test
	public void bundledStickersAreSelectedAndAdded() {
		GridView grid = openCollection(0);
		assertTrue(editor.colName.getText().toString().endsWith("Friends"));
		assertTrue(editor.addButton.isEnabled());
		assertEquals(View.GONE, editor.downloadButton.getVisibility());
		// Scrolls position i into view before each tap; the eleventh tap leaves the count at ten.
		for (int i = 0; i < 11; i++) {
			if (grid.getLastVisiblePosition() < i) {
				grid.setSelection(i);
				idle(50);
			}
			tapSticker(grid, i);
		}
		assertEquals(10, editor.selectedStickers.size());
		// Cell 9 shows the thin rounded corner while selected; a second tap deselects it and gives
		// the squared transparent one.
		View corners = grid.getChildAt(9 - grid.getFirstVisiblePosition()).findViewById(R.id.stickerCorners);
		assertEquals(R.drawable.rounded_corner_thin, shadowOf(corners.getBackground()).getCreatedFromResId());
		tapSticker(grid, 9);
		assertEquals(9, editor.selectedStickers.size());
		assertEquals(R.drawable.squared_corner_trans, shadowOf(corners.getBackground()).getCreatedFromResId());

		click(R.id.addButton);
		idle(600);
		// Each of the nine selected stickers becomes a widget of type 1, and the panel slides away
		// (top margin above 0).
		assertEquals(9, editor.stickersView.pinchWidgets.size());
		for (PinchWidget sticker : editor.stickersView.pinchWidgets)
			assertEquals(1, sticker.type);
		assertTrue(((FrameLayout.LayoutParams) editor.collectionWrapper.getLayoutParams()).topMargin > 0);
	}

	@Test
	public void aPackIsDownloadedFromTheStickerServer() throws Exception {
		// Collection 15 reads scrapphoto/stickers/old_summer from the server. File n is filled
		// with green 20 × n.
		File pack = new File(serverFolder.getRoot(), "scrapphoto/stickers/old_summer");
		pack.mkdirs();
		Bitmap sticker = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		for (int n = 1; n <= 10; n++) {
			sticker.eraseColor(Color.rgb(0, 20 * n, 0));
			try (OutputStream out = new FileOutputStream(new File(pack, "old_summer" + n + ".png"))) {
				sticker.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
		}
		GridView grid = openCollection(15);
		assertEquals(View.VISIBLE, editor.downloadButton.getVisibility());
		assertFalse(editor.addButton.isEnabled());
		// Before download the cells show at half alpha and adding is disabled.
		assertEquals(0.5f, grid.getChildAt(0).getAlpha(), 0);

		Dialog done = download(serverFolder.getRoot());
		assertEquals(editor.getString(R.string.download_success), message(done));
		assertEquals("true", editor.getSharedPreferences("scraphoto_prefs", Context.MODE_PRIVATE).getString("stickerCollection15", null));
		assertTrue(editor.addButton.isEnabled());
		// Downloaded files go to the app's private files folder, under their own names.
		assertTrue(editor.getFileStreamPath("old_summer10.png").isFile());

		tapSticker(grid, 2);
		click(R.id.addButton);
		Bitmap added = editor.stickersView.pinchWidgets.get(0).mOriginalImage;
		assertEquals(24, added.getWidth());
		// Position 2 is old_summer3.png, so green 20 × 3 = 60, added at its 24 px size.
		assertEquals(Color.rgb(0, 60, 0), added.getPixel(5, 5));
	}

	@Test
	public void aMissingPackShowsOneErrorAndStaysNotDownloaded() throws Exception {
		// Collection 16 has no files in the folder, so the server has nothing to give.
		openCollection(16);
		Dialog error = download(serverFolder.getRoot());
		// 500 ms more lets any later alert show, so a second error would be counted below.
		idle(500);
		assertEquals(editor.getString(R.string.download_error), message(error));
		int errors = 0;
		// Counts every shown dialog with a message view whose text is download_error; exactly one
		// must match.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.findViewById(R.id.message) != null && editor.getString(R.string.download_error).equals(message(dialog)))
				errors++;
		assertEquals(1, errors);
		assertNull(editor.getSharedPreferences("scraphoto_prefs", Context.MODE_PRIVATE).getString("stickerCollection16", null));
		assertFalse(editor.addButton.isEnabled());
	}
}
