/*
 * An EditText that keeps the soft keyboard open on back, by consuming the back key before the
 * input method sees it. The four constructors only pass their arguments to EditText, so the view
 * can be built in code or inflated from XML.
 */
package com.jalrirex.scraphoto.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextNotHideKeyboard extends EditText {

    @SuppressLint("NewApi")
    public EditTextNotHideKeyboard(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public EditTextNotHideKeyboard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public EditTextNotHideKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EditTextNotHideKeyboard(Context context) {
        super(context);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        
    	// Only the key-up of BACK is consumed; its key-down and every other key get the default
    	// handling.
    	if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
            // Consume the back key so the keyboard stays open.
            return true;
        }

        return super.onKeyPreIme(keyCode, event);
    }    

}
