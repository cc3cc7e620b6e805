/*
 * Text field that picks its background on every draw: neutral when empty, invalid when the
 * attached validator rejects the text or when a paired field holds different non-empty text, and
 * valid otherwise. The caller sets the validator and the pair, and both are optional.
 */
package com.lanvavik.rando.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.lanvavik.rando.R;

public class ValidationEditText extends EditText {
	private TextValidator validator;
	/**
	 * Optional partner field whose text must match this one only when both fields are non-empty.
	 */
	private ValidationEditText matchingEditText;

	private Drawable normalBackground;
	private Drawable validBackground;
	private Drawable invalidBackground;

	public ValidationEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setTypeface(Typeface.DEFAULT);
		
		final Resources resources = context.getResources();
		normalBackground  = resources.getDrawable(R.drawable.edittext_background_normal);
		validBackground   = resources.getDrawable(R.drawable.edittext_background_valid);
		invalidBackground = resources.getDrawable(R.drawable.edittext_background_invalid);
	}

	public final void setValidator(TextValidator v) {
		validator = v;
	}

	public final void setMatchingEditText(ValidationEditText e) {
		matchingEditText = e;
	}
	
	public final EditText getMatchingEditText() {
		return matchingEditText;		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		String text = this.getText().toString();
		
		// An empty field always shows the neutral background, whatever the validator would say.
		if (text == null || text.length() == 0) {
			this.setBackgroundDrawable(normalBackground);
		} else {
			boolean valid = isValid();
			
			if (valid) {
				if (matchingEditText != null) {
					String otherText = matchingEditText.getText().toString();
					// An empty partner is not a mismatch, so this field can show as valid before
					// the partner is filled in.
					if (otherText != null && otherText.length() > 0) {
						if (!text.equals(otherText)) {
							valid = false;
						}
					}
				}
				if (valid) setBackgroundDrawable(validBackground);
				else setBackgroundDrawable(invalidBackground);
			} else {
				setBackgroundDrawable(invalidBackground);
			}
		}
		
		super.onDraw(canvas);
	}

	public final boolean isValid() {
		// With no validator set, any text counts as valid.
		return (validator != null) ? validator.validate(this.getText()) : true;
	}

}
