/*
 * Turns installed-app ApplicationInfo entries into rows of icon and label, with one fixed row in
 * front of them. Row 0 shows the share text and a bundled drawable, and each later position p
 * shows items.get(p - 1). Labels and icons are loaded through the editor activity's
 * packageManager, and rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.jalrirex.scraphoto.adapters;

import android.content.pm.ApplicationInfo;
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

public class AppsInfoAdapter extends ArrayAdapter<ApplicationInfo> {

	public EditorActivity editorActivity;
	public List<ApplicationInfo> items;
	
	public AppsInfoAdapter(final EditorActivity editorActivity, final List<ApplicationInfo> items) {
		super(editorActivity, 0, 0, items);
		this.editorActivity = editorActivity;
		this.items = items;
	}
	
	static class ViewHolder {
		TextView name;
		ImageView img;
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
	public int getCount() {
		// One more than the list, to make room for the fixed first row; three apps give four rows,
		// at positions 0 to 3.
		return items.size()+1;
	}
    
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View rowView= convertView;
	    LayoutInflater inflater = editorActivity.getLayoutInflater();
	    // reuse views
	    if (rowView == null) {
	        rowView = inflater.inflate(R.layout.app_info_cell, null);
	        // configure view holder
	        ViewHolder viewHolder = new ViewHolder();
	        viewHolder.name = (TextView) rowView.findViewById(R.id.name);
	        // The font is loaded only when a row is inflated, so recycled rows keep it without
	        // reading the asset again.
	        viewHolder.name.setTypeface(Typeface.createFromAsset(editorActivity.getBaseContext().getAssets(), "fonts/Montserrat-Regular.ttf"));
	        viewHolder.img = (ImageView) rowView.findViewById(R.id.img);
	        rowView.setTag(viewHolder);
	        
	    }
	    if(position == 0){   	  	
	    	
	    		ViewHolder holder = (ViewHolder) rowView.getTag();
	    		holder.name.setText(editorActivity.getResources().getString(R.string.share_text));
	    		// The drawable is looked up by name at run time; if no drawable has that name,
	    		// getIdentifier yields 0 and getDrawable throws.
	    		Drawable icon = editorActivity.getResources().getDrawable(editorActivity.getResources().getIdentifier("polaroid", "drawable", editorActivity.getPackageName()));
				holder.img.setImageDrawable(icon);
    	   
	    }
	    else{	   	    	
	    	ViewHolder holder = (ViewHolder) rowView.getTag();	    	
		    // Subtract one to undo the shift from the fixed row: position 1 maps to index 0, and
		    // the last position, items.size(), maps to the last item.
		    ApplicationInfo appInfo = items.get(position-1);
		    holder.name.setText(appInfo.loadLabel(editorActivity.packageManager));
			holder.img.setImageDrawable(appInfo.loadIcon(editorActivity.packageManager));
	    
	    }
	    
	    return rowView;
	}
}
