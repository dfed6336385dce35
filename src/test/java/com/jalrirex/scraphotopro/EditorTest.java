package com.jalrirex.scraphotopro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import transformImages.PinchWidget;

/** Starts the editor as the app does and drives it as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class EditorTest {

	protected EditorActivity editor;

	/** The launcher's cover writes the first-run settings; its New button opens the editor. */
	@Before
	public void startEditor() {
		Robolectric.buildActivity(CoverActivity.class).setup();
		editor = Robolectric.buildActivity(EditorActivity.class).setup().get();
	}

	/** Lets animations and posted work run for the given time. */
	protected static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected void click(int id) {
		editor.findViewById(id).performClick();
		idle(10);
	}

	/** Taps the cell at position of the bottom picker grid. */
	protected void pick(int position) {
		gridCells().getChildAt(position).performClick();
		idle(10);
	}

	/** The newest widget on the canvas. */
	protected PinchWidget newest() {
		return editor.stickersView.pinchWidgets.get(editor.stickersView.pinchWidgets.size() - 1);
	}

	/** The text of an alert's message. */
	protected static String message(Dialog dialog) {
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	protected ViewGroup gridCells() {
		return (ViewGroup) ((ViewGroup) editor.findViewById(R.id.gridview)).getChildAt(0);
	}

	protected static void touch(View view, int action, float[]... points) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
		for (int i = 0; i < points.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = points[i][0];
			coords[i].y = points[i][1];
		}
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	protected static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, new float[] {x, y});
		touch(view, MotionEvent.ACTION_UP, new float[] {x, y});
		idle(10);
	}
}
