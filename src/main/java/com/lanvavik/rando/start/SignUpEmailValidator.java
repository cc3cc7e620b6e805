/*
 * Email check for both sign-up email fields, accepting the text whenever
 * InputValidator.isValidEmail does; the watchers check that the two fields match.
 */
package com.lanvavik.rando.start;

import android.text.Editable;

import com.lanvavik.rando.debug.InputValidator;
import com.lanvavik.rando.widget.TextValidator;

final class SignUpEmailValidator implements TextValidator {
	final SignUpActivity activity;

	SignUpEmailValidator(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(Editable s) {
		return InputValidator.isValidEmail(s.toString());
	}
}
