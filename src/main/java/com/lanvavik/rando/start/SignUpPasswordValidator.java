/*
 * Password check shared by both sign-up password fields, passing whenever
 * InputValidator.isLongEnough accepts the text; the watchers check that the pair is equal.
 */
package com.lanvavik.rando.start;

import android.text.Editable;

import com.lanvavik.rando.debug.InputValidator;
import com.lanvavik.rando.widget.TextValidator;

final class SignUpPasswordValidator implements TextValidator {
	final SignUpActivity activity;

	SignUpPasswordValidator(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean validate(Editable s) {
		return InputValidator.isLongEnough(s.toString());
	}
}
