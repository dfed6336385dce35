/*
 * Stand-in for TwoWayAdapterView of the two-way-gridview library (com.jess.ui), which no registry
 * here serves: the members EditorActivity calls, written from its calls.
 */
package com.jess.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/** A scrolling view of an adapter's items that reports a tap on an item. */
public abstract class TwoWayAdapterView extends HorizontalScrollView {

	public interface OnItemClickListener {
		void onItemClick(TwoWayAdapterView parent, View view, int position, long id);
	}

	OnItemClickListener onItemClickListener;

	public TwoWayAdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}
}
