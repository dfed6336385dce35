/*
 * Supplies grid cells for the editor's pickers, choosing layout and binding from
 * editorActivity.selectedIndex and, in mode 3, from selectedTextIndex. Each String item is a
 * drawable name, a font file under fonts/, or a hex colour, depending on the mode. The layout is
 * chosen only when a row is first inflated, while binding reads the mode on every call, so rows
 * must be built and bound under the same mode or the holder may lack the view being set.
 */
package com.jalrirex.scraphoto.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrirex.scraphotopro.EditorActivity;
import com.jalrirex.scraphotopro.R;

import java.util.List;

public class StickersAdapter extends ArrayAdapter<String> {

	private final EditorActivity editorActivity;
	
	/**
	 * Casting the context means only an EditorActivity can build this adapter; any other context
	 * throws ClassCastException.
	 */
	public StickersAdapter(final Context context, final int resource, final List<String> objects) {
		super(context, resource, objects);
		editorActivity = (EditorActivity) context;
	}
	
	static class ViewHolder {
		TextView name;
		ImageView sticker;
	}
	
	@Override
	public int getViewTypeCount() {		    	
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {       
        return 0;
    }
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView= convertView;
	    LayoutInflater inflater = editorActivity.getLayoutInflater();
	    // reuse views
	    if (rowView == null) {
	    	
	  
	        // Modes below 3 use the plain sticker cell. Mode 3 uses the font cell for text index 0
	        // and the sticker cell for colour swatches otherwise. Any other mode uses the filter
	        // cell, which has a name label.
	        if(editorActivity.selectedIndex < 3){
	        	rowView = inflater.inflate(R.layout.sticker_cell, null);
		        // configure view holder
		        ViewHolder viewHolder = new ViewHolder();
		        viewHolder.sticker = (ImageView) rowView.findViewById(R.id.sticker);
		        rowView.setTag(viewHolder);
	        }
	        else if(editorActivity.selectedIndex == 3){
	        	if(editorActivity.selectedTextIndex == 0){
	        		rowView = inflater.inflate(R.layout.font_cell, null);
	        		ViewHolder viewHolder = new ViewHolder();
	        		viewHolder.name = (TextView) rowView.findViewById(R.id.font);
	        		rowView.setTag(viewHolder);
	        	}
	        	else{
	        		rowView = inflater.inflate(R.layout.sticker_cell, null);
		        	ViewHolder viewHolder = new ViewHolder();
			        viewHolder.sticker = (ImageView) rowView.findViewById(R.id.sticker);
			        rowView.setTag(viewHolder);
	        	}
	        }
	        else{
	        	rowView = inflater.inflate(R.layout.filter_cell, null);
	        	ViewHolder viewHolder = new ViewHolder();
		        viewHolder.sticker = (ImageView) rowView.findViewById(R.id.sticker);
		        viewHolder.name = (TextView) rowView.findViewById(R.id.filterName);
		        rowView.setTag(viewHolder);
	        }  	   
	    }
	    
	    ViewHolder holder = (ViewHolder) rowView.getTag();
	    if(editorActivity.selectedIndex == 0){
	    	Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier(super.getItem(position), "drawable", editorActivity.getPackageName()));
			holder.sticker.setImageDrawable(sticker);
	    }
	    else if(editorActivity.selectedIndex == 1){
	    	Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier(super.getItem(position), "drawable", editorActivity.getPackageName()));
			holder.sticker.setImageDrawable(sticker);
	    }
	    else if(editorActivity.selectedIndex == 2){
	    	// Mode 2 picks a background: position 0 is the transparent pattern on white, positions
	    	// 1 to 36 are drawable names, and from 37 on each item is a hex colour shown behind
	    	// the pattern.
	    	if(position == 0){
	    		Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier("transparent_background", "drawable", editorActivity.getPackageName()));
	    		holder.sticker.setImageDrawable(sticker);
	    		holder.sticker.setBackgroundColor(Color.WHITE);
	    	}
	    	else if(position < 37){
	    		// Clear the background, because a recycled cell may still carry the white or the
	    		// colour set for another position.
	    		holder.sticker.setBackgroundColor(Color.TRANSPARENT);
	    		Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier(super.getItem(position), "drawable", editorActivity.getPackageName()));
	    		holder.sticker.setImageDrawable(sticker);
	    	}
	    	else{
	    		Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier("transparent_background", "drawable", editorActivity.getPackageName()));
	    		holder.sticker.setImageDrawable(sticker);
	    		// Parsing as a long and then casting to int lets eight-digit ARGB values fit:
	    		// "FFFF0000" parses to 4294901760, which casts to 0xFFFF0000, opaque red.
	    		holder.sticker.setBackgroundColor((int) Long.parseLong(super.getItem(position), 16));
	    	}
	    }
	    else if(editorActivity.selectedIndex == 3){
	    	if(editorActivity.selectedTextIndex == 0){
	    		// The label comes from fontNames and the typeface from the item at the same
	    		// position, so both lists must line up entry for entry.
	    		holder.name.setText(editorActivity.fontNames.get(position));
	    		holder.name.setTypeface(Typeface.createFromAsset(editorActivity.getAssets(), "fonts/"+super.getItem(position)));
	    	}
	    	else{
	    		// Removing the image leaves only the background colour visible in the swatch.
	    		holder.sticker.setImageResource(0);
	    		holder.sticker.setBackgroundColor((int) Long.parseLong(super.getItem(position), 16));
	    	}
	    }
	    
	    else if(editorActivity.selectedIndex == 4){
	    	Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier(super.getItem(position), "drawable", editorActivity.getPackageName()));
			holder.sticker.setImageDrawable(sticker);
			// filterNames is indexed in step with the items, so it needs at least as many entries
			// in the same order.
			holder.name.setText(editorActivity.filterNames.get(position));
			
	    }
	    return rowView;
	}
}
