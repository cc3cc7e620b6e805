/*
 * Advances the sign-up view switcher to its other child when the help image is tapped.
 */
package com.lanvavik.rando.start;

import android.view.View;

import com.lanvavik.rando.R;

final class HelpClickListener implements View.OnClickListener {

	final SignUpActivity activity;

	HelpClickListener(SignUpActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.viewSwitcher.showNext();
		// These are set after the switch, so they apply to the return step that onBackPressed
		// takes.
		activity.viewSwitcher.setInAnimation(activity.getApplicationContext(), R.anim.legal_no_anim);
		activity.viewSwitcher.setOutAnimation(activity.getApplicationContext(), R.anim.legal_out);
	}
}
