/*
 * Re-evaluates whether sign-up may be confirmed whenever the terms checkbox toggles, using the
 * same rule the text watchers apply on edits.
 */
package com.lanvavik.rando.start;

import android.widget.CompoundButton;

final class LegalCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
	final SignUpActivity activity;

	LegalCheckedChangeListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All four fields must pass their validators, each pair must match exactly, and the box
		// must be ticked; for example, matching valid emails and passwords with an unticked box
		// leave the button disabled.
		boolean enabled = activity.emailField.isValid()
		&& activity.emailConfirmField.isValid()
		&& activity.passwordField.isValid()
		&& activity.passwordConfirmField.isValid()
		&& activity.emailField.getText().toString().equals(activity.emailConfirmField.getText().toString())
		&& activity.passwordField.getText().toString().equals(activity.passwordConfirmField.getText().toString())
		&& activity.legalCheckBox.isChecked();
		activity.confirmButton.setEnabled(enabled);
	}
}
