/*
 * Stand-in for TwoWayGridView of the two-way-gridview library (com.jess.ui), which no registry
 * here serves: the members EditorActivity calls, written from its calls. It shows every item of
 * its adapter in one scrolling row.
 */
package com.jess.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class TwoWayGridView extends TwoWayAdapterView {

	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public TwoWayGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		scrollTo(0, 0);
		fill();
	}

	/** Builds a cell for every item; a tap on a cell reports its position. */
	private void fill() {
		row.removeAllViews();
		if (adapter == null)
			return;
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			View cell = adapter.getView(i, null, row);
			cell.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onItemClickListener != null)
						onItemClickListener.onItemClick(TwoWayGridView.this, v, position, adapter.getItemId(position));
				}
			});
			row.addView(cell, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
}
