/*
 * Builds and shows a custom dialog that can't be cancelled, all at construction time, with the
 * layout and buttons chosen by type. Type 0 is a notice whose only button dismisses it. Type 1 is
 * a confirmation whose confirm button calls clearCanvasFinal on the editor before dismissing. Any
 * other type shows the loading layout with no buttons, so the caller must dismiss it through the
 * public alertDialog field. Each branch casts act to EditorActivity, so act must be one, and v is
 * used only for its context.
 */
package com.jalrirex.scraphoto.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jalrirex.scraphotopro.EditorActivity;
import com.jalrirex.scraphotopro.R;

@SuppressLint("InflateParams")
public class AlertView {
	
	/**
	 * Final and assigned once in each switch branch, so each AlertView owns exactly one dialog,
	 * already showing when the constructor returns.
	 */
	public final Dialog alertDialog;
	final View layout;
	AlertDialog.Builder alertDialogBuilder;
	public Typeface mainTypeface;
	public Typeface secondaryTypeface;
	
	@SuppressLint("NewApi")
	public AlertView(View v, int type , Activity act, String title, String message){
		
		DisplayMetrics dm = act.getBaseContext().getResources().getDisplayMetrics();
		float screenWidth = dm.widthPixels/dm.density;
		
		mainTypeface = Typeface.createFromAsset(act.getBaseContext().getAssets(), "fonts/Montserrat-Regular.ttf");
		secondaryTypeface = Typeface.createFromAsset(act.getBaseContext().getAssets(), "fonts/Montserrat-Bold.ttf");
		LayoutInflater inflater = act.getLayoutInflater();
	
		GradientDrawable shape =  new GradientDrawable();
        // One rounded background in the bottom-bar colour backs the panel in every branch; the
        // corner radius is given in pixels, not dp.
        shape.setCornerRadius(30);
        shape.setColor(act.getResources().getColor(R.color.bottom_bar));

		switch(type){
		
			case 0:
				
				layout = inflater.inflate(R.layout.multi_purpose_alert,
				null);
				layout.setBackground(shape);
				
				alertDialogBuilder = new AlertDialog.Builder(v.getContext());
				alertDialog = new Dialog(v.getContext());
				// The no-title feature must be requested before setContentView, or the Dialog
				// throws; the transparent window background lets the panel's rounded corners show
				// through.
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(layout);
				// With cancelling turned off, back presses and outside touches don't close it, so
				// only a button handler or the caller can dismiss it.
				alertDialog.setCancelable(false);
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
				
				final EditorActivity activity = (EditorActivity)act;
				TextView t1 = (TextView) layout.findViewById(R.id.title);
				t1.setTypeface(secondaryTypeface);
				t1.setText(title);
				TextView t2 = (TextView) layout.findViewById(R.id.message);
				t2.setTypeface(mainTypeface);
				t2.setText(message);
				
		        ((Button)layout.findViewById(R.id.cancelButton)).setVisibility(View.GONE);
		        
		        // With the cancel button hidden, confirm is the only button left; it gets its own
		        // light rounded background.
		        GradientDrawable shape1 =  new GradientDrawable();
		        shape1.setCornerRadius(30);
		        shape1.setColor( act.getResources().getColor(R.color.canvas_white));
		        ((Button)layout.findViewById(R.id.confirmButton)).setBackground(shape1);
		        ((Button)layout.findViewById(R.id.confirmButton)).setTypeface(secondaryTypeface);

		        ((Button)layout.findViewById(R.id.confirmButton)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});
				
				break;
			case 1:
				
				layout = inflater.inflate(R.layout.multi_purpose_alert,
				null);
				layout.setBackground(shape);
				
				alertDialogBuilder = new AlertDialog.Builder(v.getContext());
				alertDialog = new Dialog(v.getContext());
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(layout);
				alertDialog.setCancelable(false);
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
				final EditorActivity sact = (EditorActivity)act;
				TextView titleView = (TextView) layout.findViewById(R.id.title);
				titleView.setTypeface(secondaryTypeface);
				titleView.setText(title);
				TextView messageView = (TextView) layout.findViewById(R.id.message);
				messageView.setTypeface(mainTypeface);
				messageView.setText(message);
				
		        // One drawable instance backs both the confirm and the cancel button.
		        GradientDrawable shape3 =  new GradientDrawable();
		        shape3.setCornerRadius(30);
		        shape3.setColor( act.getResources().getColor(R.color.canvas_white));
		        ((Button)layout.findViewById(R.id.confirmButton)).setBackground(shape3);
		        ((Button)layout.findViewById(R.id.confirmButton)).setTypeface(secondaryTypeface);
		        ((Button)layout.findViewById(R.id.cancelButton)).setBackground(shape3);
		        ((Button)layout.findViewById(R.id.cancelButton)).setTypeface(secondaryTypeface);

		        ((Button)layout.findViewById(R.id.confirmButton)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The canvas is cleared before the dialog closes, while cancel only closes
						// it.
						sact.clearCanvasFinal();
						alertDialog.dismiss();
					}
				});
		        
				((Button)layout.findViewById(R.id.cancelButton)).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						alertDialog.dismiss();
					}
				});


		        
				break;
				
			default:
				
				// The loading layout gets the same title and message setup but no button handlers,
				// so it stays up until alertDialog.dismiss() is called from outside.
				layout = inflater.inflate(R.layout.loading_alert,
				null);
				layout.setBackground(shape);
				
				alertDialogBuilder = new AlertDialog.Builder(v.getContext());
				alertDialog = new Dialog(v.getContext());
				alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				alertDialog.setContentView(layout);
				alertDialog.setCancelable(false);
				alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
				alertDialog.show();
				
				final EditorActivity actvt = (EditorActivity)act;
				TextView tt1 = (TextView) layout.findViewById(R.id.title);
				tt1.setTypeface(secondaryTypeface);
				tt1.setText(title);
				TextView tt2 = (TextView) layout.findViewById(R.id.message);
				tt2.setTypeface(mainTypeface);
				tt2.setText(message);
				
				break;
		}

	}
}
