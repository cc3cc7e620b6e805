/*
 * Opens the forgotten-password address, read from a string resource, with an ACTION_VIEW intent,
 * so whichever app handles that link shows it; the clicked view itself is not used.
 */
package com.lanvavik.rando.start;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.lanvavik.rando.R;

/**
 * Opens the forgotten-password page in the browser.
 */
final class ForgotPasswordClickListener implements View.OnClickListener {
	final SignInActivity activity;

	ForgotPasswordClickListener(SignInActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.path_forgot_password))));
	}
}
