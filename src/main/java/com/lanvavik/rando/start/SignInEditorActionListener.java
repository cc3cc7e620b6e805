/*
 * Lets the keyboard's done action on the password field submit the form, using the same steps as
 * the confirm button's listener, but only while that button is enabled.
 */
package com.lanvavik.rando.start;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.lanvavik.rando.R;
import com.lanvavik.rando.debug.DialogUtils;

final class SignInEditorActionListener implements TextView.OnEditorActionListener {

	final SignInActivity activity;

	SignInEditorActionListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Other actions fall through and return false, so the system handles them as usual;
		// returning true consumes the done action.
		if ((actionId == EditorInfo.IME_ACTION_DONE)) {

			// Checking the button reuses the text watcher's verdict, so done does nothing while
			// either field is invalid.
			if (activity.signInButton.isEnabled()) {
				InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(activity.emailField.getWindowToken(), 0);
				
				String email = activity.emailField.getText().toString();
				String password = activity.passwordField.getText().toString();
				ProgressDialog progressDialog = DialogUtils.showProgressDialog(activity, activity.getString(R.string.signin_logging_in));
				Thread thread = new Thread(new SignInTask(activity, email, password, progressDialog));
				thread.start();
				handled = true;
			}
		}
		return handled;
	}
}
