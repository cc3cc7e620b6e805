/*
 * Loads the privacy policy URL from string resources into the about web view and moves the
 * ViewSwitcher to the web view child.
 */
package com.lanvavik.rando.about;

import android.view.View;

import com.lanvavik.rando.R;

final class PrivacyClickListener implements View.OnClickListener {

    final AboutActivity activity;

    PrivacyClickListener(final AboutActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public final void onClick(View aView) {
        // Clears what the web view shows before the new page loads.
        activity.webView.clearView();
        activity.webView.loadUrl(activity.getString(R.string.path_privacy_policy));
        activity.viewSwitcher.showNext();
    }

}
