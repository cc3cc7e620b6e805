package com.lanvavik.rando.overview;

import android.view.View;

/**
 * Forwards clicks to HelpFragment.logOut for the owning fragment.
 */
final class LogoutClickListener implements View.OnClickListener {
    final HelpFragment fragment;

    LogoutClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Goes through the static HelpFragment.logOut with the fragment this listener was built
        // for.
        HelpFragment.logOut(fragment);
    }
}
