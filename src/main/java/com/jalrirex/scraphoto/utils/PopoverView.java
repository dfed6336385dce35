/*
 * Shows a content view inside a bubble with an arrow, as an overlay that fills a view group. The
 * constructors wrap the content in the bubble frame. setContentSizeForViewInPopover and
 * setDelegate belong before showPopoverFromRectInViewGroup, which reads both when it runs. Showing
 * moves the target rectangle into the group's coordinates, picks an arrow direction, sets the
 * bubble's and arrow's margins, adds the overlay to the group and fades it in or not. The delegate
 * hears before and after showing and dismissing; a touch down outside the bubble, or
 * dissmissPopover, removes the overlay once.
 */
package com.jalrirex.scraphoto.utils;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalrirex.scraphotopro.EditorActivity;
import com.jalrirex.scraphotopro.R;

/**
 * A bubble that shows a view next to a rectangle of the screen, with an arrow pointing at it. It
 * covers the view group it is shown in, and a tap outside the bubble dismisses it.
 */
public class PopoverView extends FrameLayout implements View.OnTouchListener {

	/**
	 * Callbacks come in this order: popoverViewWillShow before any layout, popoverViewDidShow when
	 * the fade ends (or at once when not animated), popoverViewWillDismiss before the fade out,
	 * and popoverViewDidDismiss after the overlay leaves its group.
	 */
	public interface PopoverViewDelegate {
		void popoverViewWillShow(PopoverView view);
		void popoverViewDidShow(PopoverView view);
		void popoverViewWillDismiss(PopoverView view);
		void popoverViewDidDismiss(PopoverView view);
	}

	/** Arrow directions, a bit set: the arrow points up at the rectangle above the bubble, etc. */
	public static final int PopoverArrowDirectionUp = 1;
	public static final int PopoverArrowDirectionDown = 2;
	public static final int PopoverArrowDirectionLeft = 4;
	public static final int PopoverArrowDirectionRight = 8;

	private static final int ANIMATION_MS = 200;

	private final View contentView;
	private final FrameLayout bubble;
	private final ImageView arrow;
	/**
	 * Null until set; showing then sizes the bubble at half the group's width and height.
	 */
	private Point contentSize;
	private PopoverViewDelegate delegate;
	/**
	 * Set by the first dissmissPopover call that finds a parent and never cleared, so later calls
	 * return at once, also while a fade out runs.
	 */
	private boolean dismissing;

	/**
	 * The image-source popover: the layout's camera and gallery buttons bring a free photo (type
	 * 0) or the photo for the chosen template (type 1).
	 */
	public PopoverView(Context context, int layoutId, final int type) {
		// Inflated with no parent, so the bubble's MATCH_PARENT params size it rather than the
		// layout root's own attributes. The context must be an EditorActivity, or the cast below
		// throws ClassCastException.
		this(context, LayoutInflater.from(context).inflate(layoutId, null));
		final EditorActivity editor = (EditorActivity) context;
		contentView.findViewById(R.id.imageButton1).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any type other than 0 goes to the second handler.
				if (type == 0)
					editor.getImageFromCamera(v);
				else
					editor.getImageFromCamera2(v);
			}
		});
		contentView.findViewById(R.id.imageButton2).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (type == 0)
					editor.getImageFromGallery(v);
				else
					editor.getImageFromGallery2(v);
			}
		});
	}

	/** The adjust-canvas popover: its sliders start at the canvas radius and aspect ratio ar. */
	public PopoverView(Context context, View view, int radius, int ar) {
		// seekBar2 takes the radius and seekBar1 the aspect value; setting a progress reports to
		// any change listener already on the bar.
		this(context, view);
		((SeekBar) view.findViewById(R.id.seekBar2)).setProgress(radius);
		((SeekBar) view.findViewById(R.id.seekBar1)).setProgress(ar);
	}

	public PopoverView(Context context, View view) {
		super(context);
		contentView = view;
		bubble = new FrameLayout(context);
		bubble.setBackgroundResource(R.drawable.background_popover);
		// The content fills the bubble, so the bubble's layout params, set when showing, decide
		// its size.
		bubble.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		arrow = new ImageView(context);
		addView(bubble);
		addView(arrow);
		// The overlay listens itself, so touches that land on it, and not on a view in the bubble
		// that handles them, reach onTouch.
		setOnTouchListener(this);
	}

	public void setContentSizeForViewInPopover(Point size) {
		contentSize = size;
	}

	public void setDelegate(PopoverViewDelegate delegate) {
		this.delegate = delegate;
	}

	/** The view's rectangle on the screen. */
	public static Rect getFrameForView(View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// getLocationOnScreen fills x then y; the rect takes the view's current size, so it is
		// empty before layout.
		return new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
	}

	/**
	 * Shows the popover in group, pointing at rect (screen coordinates) from one of the allowed
	 * arrowDirections: the first that has room for it, else the one with the most room.
	 */
	public void showPopoverFromRectInViewGroup(ViewGroup group, Rect rect, int arrowDirections, boolean animated) {
		if (delegate != null)
			delegate.popoverViewWillShow(this);
		int[] origin = new int[2];
		group.getLocationOnScreen(origin);
		// Copied so the caller's rect keeps screen coordinates; the offset moves it into the
		// group's coordinates, which every margin below uses. Example: group at screen (0, 100)
		// and rect top 300 give anchor top 200.
		Rect anchor = new Rect(rect);
		anchor.offset(-origin[0], -origin[1]);
		int width = contentSize != null ? contentSize.x : group.getWidth() / 2;
		int height = contentSize != null ? contentSize.y : group.getHeight() / 2;

		// Fixed trial order Up, Down, Left, Right; only bits set in arrowDirections are tried.
		int[] directions = {PopoverArrowDirectionUp, PopoverArrowDirectionDown, PopoverArrowDirectionLeft, PopoverArrowDirectionRight};
		int direction = 0;
		int mostRoom = Integer.MIN_VALUE;
		for (int d : directions) {
			if ((arrowDirections & d) == 0)
				continue;
			// Room is the space left on the bubble's side once the bubble fits: for Up the bubble
			// sits below the anchor. Example: group 1000 high, bubble 400 high, anchor bottom 700
			// gives -100 for Up; anchor top 600 gives 200 for Down.
			int room = d == PopoverArrowDirectionUp ? group.getHeight() - anchor.bottom - height
					: d == PopoverArrowDirectionDown ? anchor.top - height
					: d == PopoverArrowDirectionLeft ? group.getWidth() - anchor.right - width
					: anchor.left - width;
			// The largest room so far is kept, so when nothing fits, the direction with the most
			// room wins. With no allowed bit set, direction stays 0 and the layout below treats it
			// as Right.
			if (room > mostRoom) {
				mostRoom = room;
				direction = d;
			}
			// Room at least the arrow's size along that axis stops the search; in the example,
			// Down's 200 stops it for any arrow under 200 pixels tall.
			if (room >= arrowSize(d))
				break;
		}

		Drawable arrowImage = getResources().getDrawable(direction == PopoverArrowDirectionUp ? R.drawable.icon_popover_arrow_up
				: direction == PopoverArrowDirectionDown ? R.drawable.icon_popover_arrow_down
				: direction == PopoverArrowDirectionLeft ? R.drawable.icon_popover_arrow_left : R.drawable.icon_popover_arrow_right);
		arrow.setImageDrawable(arrowImage);
		int arrowW = arrowImage.getIntrinsicWidth();
		int arrowH = arrowImage.getIntrinsicHeight();
		LayoutParams bubbleParams = new LayoutParams(width, height);
		LayoutParams arrowParams = new LayoutParams(arrowW, arrowH);
		if (direction == PopoverArrowDirectionUp || direction == PopoverArrowDirectionDown) {
			// Centred on the anchor, then clamped into the group. Example: group 800 wide, bubble
			// 400, anchor centre 100 gives -100, clamped to 0.
			bubbleParams.leftMargin = clamp(anchor.centerX() - width / 2, 0, group.getWidth() - width);
			// Up leaves one arrow height between the anchor and the bubble below it; Down puts the
			// bubble above, ending one arrow height over the anchor.
			bubbleParams.topMargin = direction == PopoverArrowDirectionUp ? anchor.bottom + arrowH : anchor.top - arrowH - height;
			// The arrow aims at the anchor's centre but stays within the bubble's span; in the
			// example it sits at 100 minus half its width.
			arrowParams.leftMargin = clamp(anchor.centerX() - arrowW / 2, bubbleParams.leftMargin, bubbleParams.leftMargin + width - arrowW);
			arrowParams.topMargin = direction == PopoverArrowDirectionUp ? anchor.bottom : anchor.top - arrowH;
		} else {
			bubbleParams.topMargin = clamp(anchor.centerY() - height / 2, 0, group.getHeight() - height);
			bubbleParams.leftMargin = direction == PopoverArrowDirectionLeft ? anchor.right + arrowW : anchor.left - arrowW - width;
			arrowParams.topMargin = clamp(anchor.centerY() - arrowH / 2, bubbleParams.topMargin, bubbleParams.topMargin + height - arrowH);
			arrowParams.leftMargin = direction == PopoverArrowDirectionLeft ? anchor.right : anchor.left - arrowW;
		}
		bubble.setLayoutParams(bubbleParams);
		arrow.setLayoutParams(arrowParams);

		// Fills the group so every touch in it meets the overlay; the popover must not have a
		// parent yet, or addView throws.
		group.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Runnable shown = new Runnable() {
			@Override
			public void run() {
				if (delegate != null)
					delegate.popoverViewDidShow(PopoverView.this);
			}
		};
		if (animated) {
			// Starts transparent so the fade runs from 0 to 1; popoverViewDidShow waits for the
			// animation's end action.
			setAlpha(0);
			animate().alpha(1).setDuration(ANIMATION_MS).withEndAction(shown);
		} else {
			shown.run();
		}
	}

	private int arrowSize(int direction) {
		// Up and Down (1 and 2) are measured by the up arrow's height, Left and Right by the left
		// arrow's width.
		return direction <= PopoverArrowDirectionDown ? getResources().getDrawable(R.drawable.icon_popover_arrow_up).getIntrinsicHeight()
				: getResources().getDrawable(R.drawable.icon_popover_arrow_left).getIntrinsicWidth();
	}

	/**
	 * Returns min whenever max is below min, because Math.max is applied last; a bubble wider than
	 * the group gets 0.
	 */
	private static int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(value, max));
	}

	/** Removes the popover from its group, fading it out when animated. */
	public void dissmissPopover(boolean animated) {
		// No parent means never shown or already removed, so nothing is reported.
		if (dismissing || getParent() == null)
			return;
		dismissing = true;
		if (delegate != null)
			delegate.popoverViewWillDismiss(this);
		Runnable removed = new Runnable() {
			@Override
			public void run() {
				// Checked again because the overlay may have left its parent during the fade.
				if (getParent() != null)
					((ViewGroup) getParent()).removeView(PopoverView.this);
				if (delegate != null)
					delegate.popoverViewDidDismiss(PopoverView.this);
			}
		};
		if (animated)
			animate().alpha(0).setDuration(ANIMATION_MS).withEndAction(removed);
		else
			removed.run();
	}

	/** Touches that the bubble's views leave reach here; one outside the bubble dismisses it. */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only the down event decides; getHitRect gives the bubble's frame in this overlay's
		// coordinates, the same ones as the event's.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			Rect frame = new Rect();
			bubble.getHitRect(frame);
			if (!frame.contains((int) event.getX(), (int) event.getY()))
				dissmissPopover(true);
		}
		// Every touch is consumed, so views under the overlay get none while it shows.
		return true;
	}
}
