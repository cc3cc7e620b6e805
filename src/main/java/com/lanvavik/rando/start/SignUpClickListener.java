/*
 * Submits the sign-up form. Unless a request is already running, it copies the email and both
 * password fields, marks the activity as loading, shows a progress dialog and runs SignUpTask on a
 * new thread.
 */
package com.lanvavik.rando.start;

import android.app.ProgressDialog;
import android.view.View;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DialogUtils;

final class SignUpClickListener implements View.OnClickListener {
	final SignUpActivity activity;

	SignUpClickListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// The loading flag drops taps while a task is running; SignUpTask clears it when it
		// finishes without success.
		if (activity.loading == 0) {
			String email = activity.emailField.getText().toString();
			String password = activity.passwordField.getText().toString();
			String passwordConfirm = activity.passwordConfirmField.getText().toString();
			activity.loading = 1;
			ProgressDialog progressDialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.signup_loading_spinner_text));
			Thread thread = new Thread(new SignUpTask(activity, email, password, passwordConfirm, progressDialog));
			thread.start();
		}
	}
}
