/*
 * Opens the sign-in screen from the start screen when its button is tapped.
 */
package com.lanvavik.rando.start;

import android.content.Intent;
import android.view.View;

final class OpenSignInListener implements View.OnClickListener {
	final StartActivity activity;

	OpenSignInListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(), SignInActivity.class);
		// Request code 1 lets StartActivity.onActivityResult recognise a successful sign-in and
		// move on to the walkthrough.
		activity.startActivityForResult(intent, 1);
	}
}
