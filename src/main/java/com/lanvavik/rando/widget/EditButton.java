/*
 * Image button that dims itself while disabled, so the disabled state is visible.
 */
package com.lanvavik.rando.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class EditButton extends ImageButton {	
	
	public EditButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void setEnabled(boolean enabled){
		super.setEnabled(enabled);
		// Alpha is on a 0–255 scale: 255 is fully opaque, 180 is partly faded.
		this.setAlpha(enabled ? 255 : 180 );
	}
	
}
