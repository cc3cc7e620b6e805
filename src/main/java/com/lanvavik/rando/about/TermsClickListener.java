/*
 * Same flow as the privacy button but with the terms and conditions URL: it clears the web view,
 * loads the page and shows the web view child.
 */
package com.lanvavik.rando.about;

import android.view.View;

import com.lanvavik.rando.R;

final class TermsClickListener implements View.OnClickListener {

    final AboutActivity activity;

    TermsClickListener(final AboutActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public final void onClick(View aView) {
        activity.webView.clearView();
        activity.webView.loadUrl(activity.getString(R.string.path_terms_conditions));
        activity.viewSwitcher.showNext();
    }

}
