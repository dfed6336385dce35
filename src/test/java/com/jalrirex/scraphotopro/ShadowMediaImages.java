/*
 * Robolectric shadow of MediaStore.Images.Media, registered for every run (tests and the start) by
 * the shadows= line of robolectric.properties. Robolectric's own shadow of getBitmap returns a new
 * blank 100x100 bitmap whatever the uri holds, which drops the camera's photo; this one decodes the
 * picture at the uri through the content resolver, as the device's framework does.
 */
package com.jalrirex.scraphotopro;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowMediaImages {

	@Implementation
	protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
		try (InputStream input = cr.openInputStream(url)) {
			return BitmapFactory.decodeStream(input);
		}
	}
}
