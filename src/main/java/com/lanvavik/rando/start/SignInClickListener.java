/*
 * Starts a sign-in when the confirm button is tapped. It hides the keyboard, copies the email and
 * password text, shows a progress dialog, and runs SignInTask on a new thread, which dismisses
 * that dialog when it finishes.
 */
package com.lanvavik.rando.start;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DialogUtils;

final class SignInClickListener implements View.OnClickListener {
	final SignInActivity activity;

	SignInClickListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(activity.emailField.getWindowToken(), 0);
		String email = activity.emailField.getText().toString();
		String password = activity.passwordField.getText().toString();
		ProgressDialog progressDialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.signin_logging_in));
		// The text is read here on the calling thread, so the task works from fixed strings rather
		// than the live fields.
		Thread thread = new Thread(new SignInTask(activity, email, password, progressDialog));
		thread.start();
	}
}
