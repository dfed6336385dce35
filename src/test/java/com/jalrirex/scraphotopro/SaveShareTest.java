/*
 * Covers the share popover's list. openShareList puts a red 60 x 60 photo on the canvas at (100,
 * 100) and opens the list. Row 0 saves the canvas into the media store, with a success or an error
 * alert. Each other row is an app that takes ACTION_SEND of images, and a tap sends it the saved
 * picture's uri. Each test registers its own provider under "media" before the save path runs.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;

import media.MediaStoreProvider;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest extends EditorTest {

	private ListView openShareList() {
		Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		editor.stickersView.addMainPinchWidget(photo, 100, 100, 1, 1, "", 0, 1, 0);
		click(R.id.shareButton);
		// Found before idling; the 300 ms that follow lay out its rows so getChildAt returns them.
		ListView list = (ListView) editor.popoverView.findViewById(R.id.appsList);
		idle(300);
		return list;
	}

	@Test
	public void rowZeroSavesThePictureInTheMediaStore() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		ListView list = openShareList();
		TextView label = (TextView) list.getChildAt(0).findViewById(R.id.name);
		assertEquals(editor.getString(R.string.share_text), label.getText().toString());

		// Row 0 is the save row whose label the assert above reads.
		shadowOf(list).performItemClick(0);
		assertEquals(editor.getString(R.string.save_success), message(ShadowDialog.getLatestDialog()));
		// Asks for every image id; exactly one row shows the save inserted one item.
		Cursor saved = editor.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.MediaColumns._ID}, null, null, null);
		assertEquals(1, saved.getCount());
		saved.moveToFirst();
		// An item's uri is the images collection with its id appended.
		try (InputStream in = editor.getContentResolver().openInputStream(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.getString(0)))) {
			Bitmap picture = BitmapFactory.decodeStream(in);
			// The saved picture has the canvas's size, so it is the drawn canvas, not the 60 x 60
			// photo alone.
			assertEquals(editor.canvas.getWidth(), picture.getWidth());
			assertEquals(editor.canvas.getHeight(), picture.getHeight());
			int pixel = picture.getPixel(100, 100);
			// Checked by range, not exact: red above 200, green below 60.
			assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 60);
		}
	}

	/** A media store that has no room: it takes the item but refuses its bytes. */
	public static class FullMediaStore extends MediaStoreProvider {
		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			throw new IllegalStateException("No space left on the device");
		}
	}

	@Test
	public void whenTheMediaStoreRefusesTheSaveErrorShows() {
		// Registered under "media" in place of the working provider, so the editor's save reaches
		// openFile here.
		Robolectric.setupContentProvider(FullMediaStore.class, "media");
		ListView list = openShareList();
		shadowOf(list).performItemClick(0);
		assertEquals(editor.getString(R.string.save_error), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void anAppRowSendsTheStoredPictureToThatApp() throws Exception {
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.photopal";
		app.applicationInfo = new android.content.pm.ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		app.applicationInfo.nonLocalizedLabel = "Photo Pal";
		shadowOf(editor.getPackageManager()).installPackage(app);
		ComponentName target = new ComponentName(app.packageName, app.packageName + ".ShareActivity");
		shadowOf(editor.getPackageManager()).addActivityIfNotPresent(target);
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
		filter.addDataType("image/*");
		shadowOf(editor.getPackageManager()).addIntentFilterForActivity(target, filter);

		ListView list = openShareList();
		// Two rows: the save row and the one app.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Photo Pal", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		shadowOf(list).performItemClick(1);

		// The intent names the app's component, so it is explicit, and carries a PNG.
		Intent sent = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("image/png", sent.getType());
		assertEquals(target, sent.getComponent());
		Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
		// The stream uri can be queried, so the picture was stored before it was sent.
		assertNotNull(editor.getContentResolver().query(stream, null, null, null, null));
	}
}
