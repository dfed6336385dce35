package transformImages;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.jalrirex.scraphotopro.EditorActivity;

import java.util.ArrayList;

/**
 * Draws the canvas widgets in order and lets the user move a widget with one finger and scale
 * and rotate it with two. A tap on a text selects it for editing; a tap where there is no widget
 * asks the editor for a new image.
 */
public class MultiTouchView extends View {

	public EditorActivity sticker;
	/** The widgets in drawing order; the last one is the newest. */
	public ArrayList<PinchWidget> pinchWidgets = new ArrayList<PinchWidget>();

	private final int touchSlop;
	private PinchWidget active;
	private boolean tap;
	private float downX, downY, lastX, lastY;
	private float startDistance, startFingerAngle, startScale, startAngle;
	private float startMidX, startMidY, startCenterX, startCenterY;

	public MultiTouchView(Context context) {
		this(context, null);
	}

	public MultiTouchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Adds a widget centred at (x, y), scaled and rotated by angle radians. type is 0 for a photo,
	 * 1 for a sticker and 2 for a text; for a text, scaleX and scaleY are the bounds of its
	 * placeholder at size 500, and it starts half as wide as the view. selectable is 1 for a widget
	 * that touches can pick.
	 */
	public void addMainPinchWidget(Bitmap image, float x, float y, float scaleX, float scaleY, String text, int type, int selectable, float angle) {
		PinchWidget widget = new PinchWidget(getContext(), image, text, type, selectable == 1);
		if (type == 2) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			scaleX = scaleY = width * 0.5f / scaleX;
		}
		widget.setPos(x, y, scaleX, scaleY, angle);
		pinchWidgets.add(widget);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (PinchWidget widget : pinchWidgets)
			widget.draw(canvas);
	}

	/** The topmost widget under the point, or null. */
	private PinchWidget widgetAt(float x, float y) {
		for (int i = pinchWidgets.size() - 1; i >= 0; i--) {
			PinchWidget widget = pinchWidgets.get(i);
			if (widget.selectable && widget.contains(x, y))
				return widget;
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			active = widgetAt(event.getX(), event.getY());
			downX = lastX = event.getX();
			downY = lastY = event.getY();
			tap = true;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			tap = false;
			if (active != null && event.getPointerCount() == 2) {
				startDistance = distance(event);
				startFingerAngle = fingerAngle(event);
				startScale = active.mScaleFactor;
				startAngle = active.mAngle;
				startMidX = (event.getX(0) + event.getX(1)) / 2;
				startMidY = (event.getY(0) + event.getY(1)) / 2;
				startCenterX = active.mCenterX;
				startCenterY = active.mCenterY;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.hypot(event.getX() - downX, event.getY() - downY) > touchSlop)
				tap = false;
			if (active == null)
				break;
			if (event.getPointerCount() >= 2 && startDistance > 0) {
				float scale = startScale * distance(event) / startDistance;
				float centerX = startCenterX + (event.getX(0) + event.getX(1)) / 2 - startMidX;
				float centerY = startCenterY + (event.getY(0) + event.getY(1)) / 2 - startMidY;
				active.setPos(centerX, centerY, scale, scale * active.mAspect, startAngle + fingerAngle(event) - startFingerAngle);
			} else if (event.getPointerCount() == 1) {
				active.setPos(active.mCenterX + event.getX() - lastX, active.mCenterY + event.getY() - lastY,
						active.mScaleFactor, active.mScaleFactor * active.mAspect, active.mAngle);
				lastX = event.getX();
				lastY = event.getY();
			}
			invalidate();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// The finger that stays goes on moving the widget from where it is.
			int stays = event.getActionIndex() == 0 ? 1 : 0;
			lastX = event.getX(stays);
			lastY = event.getY(stays);
			startDistance = 0;
			break;
		case MotionEvent.ACTION_UP:
			if (tap && sticker != null) {
				if (active == null)
					sticker.getNewImage(this, event);
				else if (active.type == 2)
					sticker.selText(active);
			}
			active = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			active = null;
			break;
		}
		return true;
	}

	private static float distance(MotionEvent event) {
		return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
	}

	private static float fingerAngle(MotionEvent event) {
		return (float) Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0));
	}
}
