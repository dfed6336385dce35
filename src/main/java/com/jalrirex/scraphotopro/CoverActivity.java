/*
 * Shows the app's opening screen and seeds the default sticker catalogue in shared preferences.
 * onCreate hides the action bar and inflates the layout, then animateCover sizes the cover images,
 * title and button as fractions of the screen width and animates their margins and opacity. After
 * that, initApp writes any missing collection keys into the preferences file and stores that file
 * in a static field. The two static converters turn dp into px and back using the screen density,
 * and goToEditor opens the editor.
 */
package com.jalrirex.scraphotopro;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.util.Locale;

public class CoverActivity extends Activity {
	/**
	 * Static, so it is shared by every instance of this activity. It is reassigned on each initApp
	 * call and stays null until the first onCreate has run.
	 */
	private static SharedPreferences mSharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().hide();
		// Must come before animateCover, because that method looks up its views with findViewById
		// in this layout.
		setContentView(R.layout.activity_cover);
		
		// Animate cover elements
		animateCover();
		
		// First run initialization
		initApp();
	}
	
	/**
	 * Seeds 26 sticker collections, indexes 0 through 25, writing each key only when it is absent,
	 * so values changed later survive relaunches. Collections 0 to 8 get three keys: a visibility
	 * string "true", type 0 and a name. Collections 9 to 25 get only a type, 1, and a name, with
	 * no visibility key. Each check reads the stored preferences, while one editor is reused for
	 * every write.
	 */
	public void initApp(){
		// Private mode keeps the file to this app. Every key below is read from and written to
		// this one file.
		mSharedPreferences = getSharedPreferences("scraphoto_prefs", Activity.MODE_PRIVATE);
		// If it's first run, save stickers in preferences
		SharedPreferences.Editor e = mSharedPreferences.edit();
		
		/*
		 * stickerCollectionN, visibility flag
		 * stickerCollectionNType, collection type
		 * stickerCollectionNName, name prefix of collection
		 */
		// First collection
		if (mSharedPreferences.getString("stickerCollection0", null) == null){
			// Collection active by default
			e.putString("stickerCollection0", "true");
			// commit writes synchronously and blocks until it finishes, so each default is on disk
			// before the next check runs. Because the editor is shared, a commit also flushes
			// anything still pending on it.
			e.commit();
		}
		// -1 serves as the "missing" sentinel, because the stored types are only ever 0 or 1.
		if (mSharedPreferences.getInt("stickerCollection0Type", -1) == -1){
			e.putInt("stickerCollection0Type", 0);
			e.commit();
		}
		// The stored name is a prefix for the collection's items, for example "friends_" for index
		// 0.
		if (mSharedPreferences.getString("stickerCollection0Name", null) == null){
			e.putString("stickerCollection0Name", "friends_");
			e.commit();
		}

		// Second collection
		if (mSharedPreferences.getString("stickerCollection1", null) == null){
			// Collection active by default
			e.putString("stickerCollection1", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection1Type", -1) == -1){
			e.putInt("stickerCollection1Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection1Name", null) == null){
			e.putString("stickerCollection1Name", "cute_love");
			e.commit();
		}
		
		// Third collection
		if (mSharedPreferences.getString("stickerCollection2", null) == null){
			// Collection active by default
			e.putString("stickerCollection2", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection2Type", -1) == -1){
			e.putInt("stickerCollection2Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection2Name", null) == null){
			e.putString("stickerCollection2Name", "vacation");
			e.commit();
		}
		
		// 4th collection
		if (mSharedPreferences.getString("stickerCollection3", null) == null){
			// Collection active by default
			e.putString("stickerCollection3", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection3Type", -1) == -1){
			e.putInt("stickerCollection3Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection3Name", null) == null){
			e.putString("stickerCollection3Name", "lovel_label_");
			e.commit();
		}
		
		// 5th collection
		if (mSharedPreferences.getString("stickerCollection4", null) == null){
			// Collection active by default
			e.putString("stickerCollection4", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection4Type", -1) == -1){
			e.putInt("stickerCollection4Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection4Name", null) == null){
			e.putString("stickerCollection4Name", "happy_summer");
			e.commit();
		}
		
		// 6th collection
		if (mSharedPreferences.getString("stickerCollection5", null) == null){
			// Collection active by default
			e.putString("stickerCollection5", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection5Type", -1) == -1){
			e.putInt("stickerCollection5Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection5Name", null) == null){
			e.putString("stickerCollection5Name", "frames");
			e.commit();
		}
		
		// 7th collection
		if (mSharedPreferences.getString("stickerCollection6", null) == null){
			// Collection active by default
			e.putString("stickerCollection6", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection6Type", -1) == -1){
			e.putInt("stickerCollection6Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection6Name", null) == null){
			e.putString("stickerCollection6Name", "washi_tape");
			e.commit();
		}
		
		// 8th collection
		if (mSharedPreferences.getString("stickerCollection7", null) == null){
			// Collection active by default
			e.putString("stickerCollection7", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection7Type", -1) == -1){
			e.putInt("stickerCollection7Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection7Name", null) == null){
			e.putString("stickerCollection7Name", "happy_birthday");
			e.commit();
		}
		
		// 9th collection
		if (mSharedPreferences.getString("stickerCollection8", null) == null){
			// Collection active by default
			e.putString("stickerCollection8", "true");
			e.commit();
		}
		if (mSharedPreferences.getInt("stickerCollection8Type", -1) == -1){
			e.putInt("stickerCollection8Type", 0);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection8Name", null) == null){
			e.putString("stickerCollection8Name", "true_love");
			e.commit();
		}
		
		// 10th collection
		if (mSharedPreferences.getInt("stickerCollection9Type", -1) == -1){
			e.putInt("stickerCollection9Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection9Name", null) == null){
			e.putString("stickerCollection9Name", "ilove_mum");
			e.commit();
		}
		
		// 11th collection
		if (mSharedPreferences.getInt("stickerCollection10Type", -1) == -1){
			e.putInt("stickerCollection10Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection10Name", null) == null){
			e.putString("stickerCollection10Name", "dad");
			e.commit();
		}
		
		// 12th collection
		if (mSharedPreferences.getInt("stickerCollection11Type", -1) == -1){
			e.putInt("stickerCollection11Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection11Name", null) == null){
			e.putString("stickerCollection11Name", "summertime");
			e.commit();
		}
		
		// 13th collection
		if (mSharedPreferences.getInt("stickerCollection12Type", -1) == -1){
			e.putInt("stickerCollection12Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection12Name", null) == null){
			e.putString("stickerCollection12Name", "holiday");
			e.commit();
		}
		
		// 14th collection
		if (mSharedPreferences.getInt("stickerCollection13Type", -1) == -1){
			e.putInt("stickerCollection13Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection13Name", null) == null){
			e.putString("stickerCollection13Name", "world_traveller");
			e.commit();
		}
		
		// 15th collection
		if (mSharedPreferences.getInt("stickerCollection14Type", -1) == -1){
			e.putInt("stickerCollection14Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection14Name", null) == null){
			e.putString("stickerCollection14Name", "summer_badges_");
			e.commit();
		}
		
		// 16th collection
		if (mSharedPreferences.getInt("stickerCollection15Type", -1) == -1){
			e.putInt("stickerCollection15Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection15Name", null) == null){
			e.putString("stickerCollection15Name", "old_summer");
			e.commit();
		}
		
		// 17th collection
		if (mSharedPreferences.getInt("stickerCollection16Type", -1) == -1){
			e.putInt("stickerCollection16Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection16Name", null) == null){
			e.putString("stickerCollection16Name", "flat_summer");
			e.commit();
		}
		
		// 18th collection
		if (mSharedPreferences.getInt("stickerCollection17Type", -1) == -1){
			e.putInt("stickerCollection17Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection17Name", null) == null){
			e.putString("stickerCollection17Name", "love_handmade_");
			e.commit();
		}
		
		// 19th collection
		if (mSharedPreferences.getInt("stickerCollection18Type", -1) == -1){
			e.putInt("stickerCollection18Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection18Name", null) == null){
			e.putString("stickerCollection18Name", "fantasy_love");
			e.commit();
		}
		
		// 20th collection
		if (mSharedPreferences.getInt("stickerCollection19Type", -1) == -1){
			e.putInt("stickerCollection19Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection19Name", null) == null){
			e.putString("stickerCollection19Name", "birthday_badges");
			e.commit();
		}
		
		// 21th collection
		if (mSharedPreferences.getInt("stickerCollection20Type", -1) == -1){
			e.putInt("stickerCollection20Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection20Name", null) == null){
			e.putString("stickerCollection20Name", "party");
			e.commit();
		}
		
		// 22th collection
		if (mSharedPreferences.getInt("stickerCollection21Type", -1) == -1){
			e.putInt("stickerCollection21Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection21Name", null) == null){
			e.putString("stickerCollection21Name", "our_weeding");
			e.commit();
		}
		
		// 23th collection
		if (mSharedPreferences.getInt("stickerCollection22Type", -1) == -1){
			e.putInt("stickerCollection22Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection22Name", null) == null){
			e.putString("stickerCollection22Name", "save_the_date");
			e.commit();
		}
		
		// 24th collection
		if (mSharedPreferences.getInt("stickerCollection23Type", -1) == -1){
			e.putInt("stickerCollection23Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection23Name", null) == null){
			e.putString("stickerCollection23Name", "vintage");
			e.commit();
		}
		
		// 25th collection
		if (mSharedPreferences.getInt("stickerCollection24Type", -1) == -1){
			e.putInt("stickerCollection24Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection24Name", null) == null){
			e.putString("stickerCollection24Name", "weekly");
			e.commit();
		}
		
		// 26th collection
		if (mSharedPreferences.getInt("stickerCollection25Type", -1) == -1){
			e.putInt("stickerCollection25Type", 1);
			e.commit();
		}
		if (mSharedPreferences.getString("stickerCollection25Name", null) == null){
			e.putString("stickerCollection25Name", "baby");
			// Index 25 is the last collection seeded, giving 26 in all.
			e.commit();
		}
	}
	
	/**
	 * Sizes each view as a fraction of the screen width in pixels, then starts three margin
	 * animators and one fade. On a 1080 px wide screen this gives: upImage 756x378, downImage
	 * 432x432, each cover 432x432, title 810x216 and the button 648x216.
	 */
	public void animateCover(){
		final ImageView cover = (ImageView)findViewById(R.id.cover);
		final ImageView cover2 = (ImageView)findViewById(R.id.cover2);
		final ImageView title = (ImageView)findViewById(R.id.title);
		final ImageButton btn_new = (ImageButton)findViewById(R.id.btn_new);
		
		ImageView upImage = (ImageView)findViewById(R.id.imageView2);
		ImageView downImage = (ImageView)findViewById(R.id.imageView3);
		
		 // Set correct image for new button based on Spanish
		 if (Locale.getDefault().getISO3Language().equalsIgnoreCase("spa") || Locale.getDefault().getISO3Language().equalsIgnoreCase("cat")){			// Spanish/Catalan
			 btn_new.setImageResource(R.drawable.btn_new_es);
		 }
		
		 // widthPixels and heightPixels are raw pixels of the current display, so every size below
		 // scales with the device.
		 DisplayMetrics displayMetrics = getBaseContext().getResources().getDisplayMetrics();
		 FrameLayout.LayoutParams params5 = (FrameLayout.LayoutParams)upImage.getLayoutParams();
		 params5.width = (int)(displayMetrics.widthPixels*0.7);
		 params5.height = (int)(displayMetrics.widthPixels*0.35);
		 upImage.setLayoutParams(params5);
		 
		 FrameLayout.LayoutParams params6 = (FrameLayout.LayoutParams)downImage.getLayoutParams();
		 params6.width = (int)(displayMetrics.widthPixels*0.4);
		 params6.height = (int)(displayMetrics.widthPixels*0.4);
		 downImage.setLayoutParams(params6);
		 
	     // Declared final because the update listener captures it and changes this same object on
	     // every animation frame.
	     final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)cover.getLayoutParams();
		 params.width = (int)(displayMetrics.widthPixels*0.4);
		 params.height = (int)(displayMetrics.widthPixels*0.4);
	     cover.setLayoutParams(params);

	     // Create custom animation for cover layout
	     ValueAnimator slideAnimator = ValueAnimator
	             .ofInt(params.rightMargin, (int)convertDpToPixel(40, getBaseContext()));

	     slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	         @Override
	         public void onAnimationUpdate(ValueAnimator valueAnimator) {
	             // Changing the params object in place does nothing visible by itself.
	             // requestLayout forces a new measure and layout pass so the new margin shows on
	             // screen.
	             params.rightMargin = (Integer) valueAnimator.getAnimatedValue();
	             cover.requestLayout();
	         }
	     });
	     // Starts 100 ms after start() and runs 1200 ms, so it finishes at 1300 ms.
	     slideAnimator.setStartDelay(100);
	     slideAnimator.setDuration(1200);
	     slideAnimator.start();
	     
	     final FrameLayout.LayoutParams params2 = (FrameLayout.LayoutParams)cover2.getLayoutParams();
		 params2.width = (int)(displayMetrics.widthPixels*0.4);
		 params2.height = (int)(displayMetrics.widthPixels*0.4);
	     cover2.setLayoutParams(params2);

	     // Create custom animation for cover layout
	     ValueAnimator slideAnimator2 = ValueAnimator
	             .ofInt(params2.leftMargin, (int)convertDpToPixel(40, getBaseContext()));

	     slideAnimator2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	         @Override
	         public void onAnimationUpdate(ValueAnimator valueAnimator) {
	             params2.leftMargin = (Integer) valueAnimator.getAnimatedValue();
	             cover2.requestLayout();
	         }
	     });
	     slideAnimator2.setStartDelay(100);
	     slideAnimator2.setDuration(1200);
	     slideAnimator2.start();
	     
		 final FrameLayout.LayoutParams params3 = (FrameLayout.LayoutParams)title.getLayoutParams();
		 params3.width = (int)(displayMetrics.widthPixels*0.75);
		 params3.height = (int)(displayMetrics.widthPixels*0.2);
	     title.setLayoutParams(params3);

	     // Create custom animation for title
	     ValueAnimator slideAnimator3 = ValueAnimator
	             .ofInt(params3.topMargin, (int)(displayMetrics.heightPixels/2.0-displayMetrics.heightPixels*0.15));

	     slideAnimator3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	         @Override
	         public void onAnimationUpdate(ValueAnimator valueAnimator) {
	             params3.topMargin = (Integer) valueAnimator.getAnimatedValue();
	             title.requestLayout();
	         }
	     });
	     // Begins 100 ms after the covers and lasts 1000 ms, so it ends at 1200 ms.
	     slideAnimator3.setStartDelay(200);
	     slideAnimator3.setDuration(1000);
	     slideAnimator3.start();
		 
		 FrameLayout.LayoutParams params7 = (FrameLayout.LayoutParams)btn_new.getLayoutParams();
		 params7.width = (int)(displayMetrics.widthPixels*0.6);
		 params7.height = (int)(displayMetrics.widthPixels*0.2);
	     btn_new.setLayoutParams(params7);

	     Animation aAnim = new AlphaAnimation(0, 1);
	     // The fade starts at 1200 ms, just as the title finishes moving. Before that the button
	     // is drawn at alpha 0, so it is hidden.
	     aAnim.setStartOffset(1200);
	     aAnim.setDuration(1000);
	     // Keeps the final opacity of 1 after the fade ends; without it the button would jump back
	     // to its pre-animation state.
	     aAnim.setFillAfter(true);
	     btn_new.startAnimation(aAnim);
	}
	
	/*
	 *  Convert dp values to px depending on device resolution
	 */
	public static float convertDpToPixel(float dp, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Scales by densityDpi over the 160 dpi baseline. At 320 dpi the factor is 2, so 40 dp
	    // becomes 80 px. The result is an unrounded float, and callers cast it to int, which drops
	    // the fraction.
	    float px = dp * (metrics.densityDpi / 160f);
	    return px;
	}
	
	/*
	 *  Convert px values to dp keeping device resolution
	 */
	public static float convertPixelsToDp(float px, Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // The exact inverse of convertDpToPixel: at 320 dpi, 80 px becomes 40 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	/**
	 * The View parameter matches the signature Android requires for an onClick handler named in a
	 * layout. The argument itself is unused.
	 */
	public void goToEditor(View v){
		Intent myIntent = new Intent(this, EditorActivity.class);
		// finish is not called, so this screen stays on the back stack and pressing Back from the
		// editor returns here.
		startActivity(myIntent);
	}
}
