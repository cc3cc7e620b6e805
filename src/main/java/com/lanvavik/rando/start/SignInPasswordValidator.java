/*
 * Password check for the sign-in form; it passes whenever InputValidator.isLongEnough accepts the
 * current text, and the length rule itself lives there.
 */
package com.lanvavik.rando.start;

import android.text.Editable;

import com.lanvavik.rando.debug.InputValidator;
import com.lanvavik.rando.widget.TextValidator;

final class SignInPasswordValidator implements TextValidator {
	final SignInActivity activity;

	SignInPasswordValidator(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(Editable s) {
		return InputValidator.isLongEnough(s.toString());
	}
}
