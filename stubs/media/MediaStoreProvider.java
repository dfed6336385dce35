/*
 * Stand-in for the device's media store (authority "media"), which Robolectric does not have. It
 * keeps each inserted item's values and the bytes written to it in a folder of the app, serves
 * them back through openFileDescriptor / openInputStream and query (the ORIENTATION column among
 * them), and lets them be updated and deleted. Like the device's, it answers "scan_file" with an
 * item for a file on disk, which is how Android hands a camera a file:// output. Tests register it with
 * Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class MediaStoreProvider extends ContentProvider {

	private final Map<Long, ContentValues> items = new LinkedHashMap<Long, ContentValues>();
	private long nextId = 1;

	@Override
	public boolean onCreate() {
		return true;
	}

	private File folder() {
		File folder = new File(getContext().getFilesDir(), "media-store");
		folder.mkdirs();
		return folder;
	}

	/** The item a uri names (its last segment), or null for a collection. */
	private ContentValues item(Uri uri) {
		try {
			return items.get(ContentUris.parseId(uri));
		} catch (RuntimeException e) {
			return null;
		}
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		long id = nextId++;
		ContentValues stored = new ContentValues(values);
		stored.put(MediaStore.MediaColumns._ID, id);
		items.put(id, stored);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	/** "scan_file": the item of the file at arg, made on the first scan; its uri as EXTRA_STREAM. */
	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method))
			return null;
		long id = -1;
		for (ContentValues values : items.values())
			if (arg.equals(values.getAsString(MediaStore.MediaColumns.DATA)))
				id = values.getAsLong(MediaStore.MediaColumns._ID);
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		if (id < 0) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATA, arg);
			uri = insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		}
		Bundle result = new Bundle();
		result.putParcelable(Intent.EXTRA_STREAM, uri);
		return result;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		String[] columns = projection != null ? projection : new String[] {MediaStore.MediaColumns._ID};
		MatrixCursor cursor = new MatrixCursor(columns);
		ContentValues single = item(uri);
		for (ContentValues values : single != null ? Collections.singletonList(single) : items.values()) {
			Object[] row = new Object[columns.length];
			for (int i = 0; i < columns.length; i++)
				row[i] = values.containsKey(columns[i]) ? values.get(columns[i])
						: MediaStore.Images.ImageColumns.ORIENTATION.equals(columns[i]) ? 0 : null;
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		ContentValues stored = item(uri);
		if (stored == null)
			return 0;
		stored.putAll(values);
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		ContentValues stored = item(uri);
		if (stored == null)
			return 0;
		items.remove(stored.getAsLong(MediaStore.MediaColumns._ID));
		new File(folder(), String.valueOf(stored.getAsLong(MediaStore.MediaColumns._ID))).delete();
		return 1;
	}

	@Override
	public synchronized String getType(Uri uri) {
		ContentValues stored = item(uri);
		return stored != null ? stored.getAsString(MediaStore.MediaColumns.MIME_TYPE) : null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		ContentValues stored = item(uri);
		if (stored == null)
			throw new FileNotFoundException(uri.toString());
		File file = stored.containsKey(MediaStore.MediaColumns.DATA) ? new File(stored.getAsString(MediaStore.MediaColumns.DATA))
				: new File(folder(), String.valueOf(stored.getAsLong(MediaStore.MediaColumns._ID)));
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
	}
}
