/*
 * Checks EditorActivity: the tutorial overlay on first launch and on the info button, its Spanish
 * image under an es locale, and the back key going to the home screen.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EditorActivityTest {

	@Test
	public void tutorialShowsOnTheFirstLaunchOnlyAndOnTheInfoButton() {
		EditorActivity first = Robolectric.buildActivity(EditorActivity.class).setup().get();
		View info = first.findViewById(R.id.infoLayout);
		assertEquals(View.VISIBLE, info.getVisibility());
		first.findViewById(R.id.closeInfo).performClick();
		assertEquals(View.GONE, info.getVisibility());
		first.findViewById(R.id.imageButton9).performClick();
		assertEquals(View.VISIBLE, info.getVisibility());

		// A second activity in the same test shares the application's preferences, so it finds the
		// first launch already recorded and keeps the tutorial hidden.
		EditorActivity second = Robolectric.buildActivity(EditorActivity.class).setup().get();
		assertEquals(View.GONE, second.findViewById(R.id.infoLayout).getVisibility());
	}

	@Test
	@Config(qualifiers = "es")
	public void aSpanishLocaleGetsTheSpanishTutorial() {
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
		ImageView image = (ImageView) editor.findViewById(R.id.infoImage);
		// The es qualifier switches resources; getCreatedFromResId names the resource the tutorial
		// image came from.
		assertEquals(R.drawable.info_image_es, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backGoesToTheHomeScreen() {
		EditorActivity editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
		editor.onBackPressed();
		Intent home = shadowOf(editor).getNextStartedActivity();
		// Back starts a home intent: ACTION_MAIN with CATEGORY_HOME.
		assertEquals(Intent.ACTION_MAIN, home.getAction());
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
	}
}
