/*
 * Re-evaluates the sign-up form after each edit to one field. It first redraws that field's
 * matching partner, then enables the confirm button only when all four fields validate, both pairs
 * match and the terms box is ticked.
 */
package com.lanvavik.rando.start;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.lanvavik.rando.widget.ValidationEditText;

final class ValidationTextWatcher implements TextWatcher {

	final SignUpActivity activity;

	private ValidationEditText editText;

	public ValidationTextWatcher(SignUpActivity activity, ValidationEditText editText) {
		this.activity = activity;
		this.editText = editText;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		EditText matchingEditText = editText.getMatchingEditText();
		if (matchingEditText != null) {
			// Asks the partner to redraw, since the text it is compared with has just changed.
			matchingEditText.invalidate();
		}
		boolean enabled = activity.emailField.isValid()
		&& activity.emailConfirmField.isValid()
		&& activity.passwordField.isValid()
		&& activity.passwordConfirmField.isValid()
		&& activity.emailField.getText().toString().equals(activity.emailConfirmField.getText().toString())
		&& activity.passwordField.getText().toString().equals(activity.passwordConfirmField.getText().toString())
		&& activity.legalCheckBox.isChecked();
		activity.confirmButton.setEnabled(enabled);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}

}
