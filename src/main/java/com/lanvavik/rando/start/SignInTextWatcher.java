/*
 * Keeps the sign-in button's enabled state in step with the form: after any edit it enables the
 * button only when both validators pass.
 */
package com.lanvavik.rando.start;

import android.text.Editable;
import android.text.TextWatcher;

final class SignInTextWatcher implements TextWatcher {
	final SignInActivity activity;

	SignInTextWatcher(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// One watcher serves both fields, so it rechecks both rather than just the one that was
		// edited.
		boolean enabled = activity.emailField.isValid() && activity.passwordField.isValid();
		activity.signInButton.setEnabled(enabled);
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {}
}
