/*
 * Sends a sign-up request off the main thread and turns the response into one outcome: saved
 * credentials and a finished activity, or an error dialog. A missing JSON body is shown as a
 * network error titled with the HTTP status message. A 200 is stored through AuthStore. Any other
 * status shows the server's messages. Every outcome other than success dismisses the progress
 * dialog and clears the loading flag, so the form can be submitted again.
 */
package com.lanvavik.rando.start;

import android.app.Activity;
import android.app.ProgressDialog;

import com.lanvavik.rando.R;
import com.lanvavik.rando.api.ApiResponse;
import com.lanvavik.rando.api.EtagCache;
import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.debug.AuthStore;
import com.lanvavik.rando.debug.DialogUtils;

import org.json.JSONException;
import org.json.JSONObject;

final class SignUpTask implements Runnable {

	final SignUpActivity activity;
	final String email;
	final String password;
	final String passwordConfirm;
	final ProgressDialog progressDialog;

	SignUpTask(SignUpActivity activity, String email, String password, String passwordConfirm, ProgressDialog progressDialog) {
		this.activity = activity;
		this.email = email;
		this.password = password;
		this.passwordConfirm = passwordConfirm;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		EtagCache.clear(activity.appContext);
		ApiResponse response = RandoApi.postSignUp(activity.getApplicationContext(), email, password, passwordConfirm);
		JSONObject object = response.getJson();

		if (object == null) {
			String errorTitle = response.getStatusMessage();
			// Falls back to the generic sign-up title when the response carries no status message.
			if (errorTitle == null) {
				errorTitle = activity.getString(R.string.signup_error);
			}
			DialogUtils.showErrorDialog(activity, errorTitle, activity.getString(R.string.general_error_network));
		} else if (response.getStatusCode() == 200) {
			if (AuthStore.saveLoginResponse(activity.appContext, object)) {
				progressDialog.dismiss();

				activity.setResult(Activity.RESULT_OK);
				activity.finish();
				// Returns without clearing loading, since the activity is finishing.
				return;
			} else {
				String errorTitle = activity.getString(R.string.general_error);
				String errorMessage = activity.getString(R.string.signup_error);
				DialogUtils.showErrorDialog(activity, errorTitle, errorMessage);
			}
		} else {
			try {
				String errorMessage = SignUpActivity.formatErrors(object);
				DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_error), errorMessage);
			} catch (JSONException e) {
				String errorMessage = activity.getString(R.string.signup_error);
				DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_error), errorMessage);
			}
		}
		progressDialog.dismiss();
		// Cleared last, after the dialog is dismissed, so SignUpClickListener accepts the next
		// tap.
		activity.loading = 0;
	}
}
