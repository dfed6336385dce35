/*
 * Checks what the first launch of CoverActivity writes to the scraphoto_prefs preferences, and
 * that its new button starts EditorActivity.
 */
package com.jalrirex.scraphotopro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoverActivityTest {

	@Test
	public void firstLaunchWritesTheStickerCollectionsAndKeepsStoredValues() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("scraphoto_prefs", Activity.MODE_PRIVATE);
		// Stored before the launch, so the checks below show that the launch keeps a name that
		// already exists.
		prefs.edit().putString("stickerCollection3Name", "mine").commit();
		Robolectric.buildActivity(CoverActivity.class).setup();

		String[] names = {"friends_", "cute_love", "vacation", "lovel_label_", "happy_summer", "frames", "washi_tape", "happy_birthday",
				"true_love", "ilove_mum", "dad", "summertime", "holiday", "world_traveller", "summer_badges_", "old_summer", "flat_summer",
				"love_handmade_", "fantasy_love", "birthday_badges", "party", "our_weeding", "save_the_date", "vintage", "weekly", "baby"};
		// Collections 0 to 8 have the enabled flag and type 0; 9 to 25 have no flag and type 1;
		// each name comes from the list, except collection 3, which keeps mine.
		for (int i = 0; i < 26; i++) {
			assertEquals(i < 9 ? "true" : null, prefs.getString("stickerCollection" + i, null));
			assertEquals(i < 9 ? 0 : 1, prefs.getInt("stickerCollection" + i + "Type", -1));
			assertEquals(i == 3 ? "mine" : names[i], prefs.getString("stickerCollection" + i + "Name", null));
		}
	}

	@Test
	public void newStartsTheEditor() {
		CoverActivity cover = Robolectric.buildActivity(CoverActivity.class).setup().get();
		// Setup alone starts nothing, so the intent read after the click comes from the button.
		assertNull(shadowOf(cover).getNextStartedActivity());
		cover.findViewById(R.id.btn_new).performClick();
		Intent started = shadowOf(cover).getNextStartedActivity();
		assertEquals(EditorActivity.class.getName(), started.getComponent().getClassName());
	}
}
