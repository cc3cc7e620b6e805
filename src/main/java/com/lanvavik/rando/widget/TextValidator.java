/*
 * Contract for judging whether the current text of an editable field is acceptable.
 */
package com.lanvavik.rando.widget;

import android.text.Editable;

public interface TextValidator {
	public boolean validate(Editable text);
}
