/*
 * Shows sticker drawables named by the String items, marks the ones already picked, and dims the
 * grid until the activity reports the content downloaded. Picked stickers are matched against
 * editorActivity.selectedStickers, whose entries carry a "drawable/" prefix that the items lack.
 */
package com.jalrirex.scraphoto.adapters;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.jalrirex.scraphotopro.EditorActivity;
import com.jalrirex.scraphotopro.R;

import java.util.ArrayList;

public class StickersViewAdapter extends ArrayAdapter<String> {

	private final EditorActivity editorActivity;
	
	public StickersViewAdapter(final Context context, final int resource, final ArrayList<String> objects) {
		super(context, resource, objects);
		editorActivity = (EditorActivity) context;
	}
	
	static class ViewHolder {
		
		ImageView sticker;
		ImageView stickerBorder;
	}
	
	@Override
	public int getViewTypeCount() {		    	
		return 1;
	}
	
	@Override
	public int getItemViewType(int position) {       
        return 0;
    }
    
	@TargetApi(16)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView= convertView;
	    LayoutInflater inflater = editorActivity.getLayoutInflater();
	    // reuse views
	    if (rowView == null) {
	  
			rowView = inflater.inflate(R.layout.sticker_view_cell, null);
			// configure view holder
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.sticker = (ImageView) rowView.findViewById(R.id.sticker);
			viewHolder.stickerBorder = (ImageView)rowView.findViewById(R.id.stickerCorners);
			rowView.setTag(viewHolder);
	    }	   
	    ViewHolder holder = (ViewHolder) rowView.getTag();
	    // getIdentifier finds the drawable by name; a name with no matching drawable yields 0,
	    // which getDrawable rejects with an exception.
	    Drawable sticker = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier(super.getItem(position), "drawable", editorActivity.getPackageName()));
		holder.sticker.setImageDrawable(sticker);
		
		boolean control = false;
		// A linear scan sets control when any entry equals the prefixed name, so item "star"
		// matches the entry "drawable/star".
		for(String selectedSticker : editorActivity.selectedStickers){
			if(selectedSticker.equals("drawable/"+super.getItem(position)))
				control = true;
		}
		// Both branches set a border, so a recycled row never keeps the selected border of its
		// previous position.
		if(control)
			holder.stickerBorder.setBackgroundResource(R.drawable.rounded_corner_thin);
		else holder.stickerBorder.setBackgroundResource(R.drawable.squared_corner_trans);
		
		// Enabled state and alpha are reset on every bind for the same reason; until the content
		// is downloaded, rows are disabled and drawn at half opacity.
		if(editorActivity.isDownloaded()){
			rowView.setEnabled(true);
	    	rowView.setAlpha(1f);
	    }
	    else{
	    	rowView.setEnabled(false);
	    	rowView.setAlpha(0.5f);
	    }
		
	    return rowView;
	}
}
