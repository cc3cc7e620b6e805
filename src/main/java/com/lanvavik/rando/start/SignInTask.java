/*
 * Runs a sign-in request off the main thread and turns the response into one outcome: saved
 * credentials and a finished activity, or an error dialog. A 401 means a bad username or password.
 * A missing JSON body means a generic failure. A 200 is stored through AuthStore. Any other status
 * shows the server's own messages. Each of these outcomes dismisses the progress dialog.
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

final class SignInTask implements Runnable {
	final SignInActivity activity;
	final String email;
	final String password;
	final ProgressDialog progressDialog;

	SignInTask(SignInActivity activity, String email, String password, ProgressDialog progressDialog) {
		this.activity = activity;
		this.email = email;
		this.password = password;
		this.progressDialog = progressDialog;
	}

	@Override
	public final void run() {
		// The cache is cleared before the request, so the new session starts with no stored ETags.
		EtagCache.clear(activity.appContext);
		ApiResponse response = RandoApi.postSignIn(activity.appContext, email, password);
		JSONObject object = response.getJson();
		// This is checked before the null-body test, so a 401 shows the credentials message even
		// when the server sent no JSON.
		if (response.getStatusCode() == 401) {
			String errorTitle = activity.getString(R.string.general_error);
			String errorMessage = activity.getString(R.string.signin_bad_username_or_password);
			DialogUtils.showErrorDialog(activity, errorTitle, errorMessage);
		} else if (object == null) {
			String errorTitle = activity.getString(R.string.general_error);
			String errorMessage = activity.getString(R.string.signin_fail);
			DialogUtils.showErrorDialog(activity, errorTitle, errorMessage);
		} else {
			if (response.getStatusCode() == 200) {
				// The activity reports RESULT_OK only when AuthStore stores the response;
				// StartActivity then opens the walkthrough.
				if (AuthStore.saveLoginResponse(activity.appContext, object)) {
					progressDialog.dismiss();

					activity.setResult(Activity.RESULT_OK);
					activity.finish();

					// Returns early because the dialog is already dismissed and the activity is
					// finishing.
					return;
				} else {
					String errorTitle = activity.getString(R.string.general_error);
					String errorMessage = activity.getString(R.string.signin_fail);
					DialogUtils.showErrorDialog(activity, errorTitle, errorMessage);
				}
			} else {
				// For a non-200 response with a body, formatErrors joins the server's error
				// values; a JSONException falls back to the generic failure text.
				try {
					String errorMessage = SignInActivity.formatErrors(object);
					DialogUtils.showErrorDialog(activity, activity.getString(R.string.general_error), errorMessage);
				} catch (JSONException e) {
					String errorTitle = activity.getString(R.string.general_error);
					String errorMessage = activity.getString(R.string.signin_fail);
					DialogUtils.showErrorDialog(activity, errorTitle, errorMessage);
				}
			}
		}

		progressDialog.dismiss();
	}
}
