/*
 * Opens the sign-up screen from the start screen when its button is tapped.
 */
package com.lanvavik.rando.start;

import android.content.Intent;
import android.view.View;

final class OpenSignUpListener implements View.OnClickListener {
	final StartActivity activity;

	OpenSignUpListener(StartActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		Intent intent = new Intent(activity.getApplicationContext(), SignUpActivity.class);
		// Request code 2 is the sign-up case that StartActivity.onActivityResult accepts alongside
		// 1.
		activity.startActivityForResult(intent, 2);
	}
}
