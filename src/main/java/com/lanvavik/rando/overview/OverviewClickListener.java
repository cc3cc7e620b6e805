package com.lanvavik.rando.overview;

import android.view.View;

/**
 * Forwards clicks to SentFragment.handleClick for the owning fragment.
 */
final class OverviewClickListener implements View.OnClickListener {
    final SentFragment fragment;

    OverviewClickListener(SentFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        SentFragment.handleClick(fragment);
    }
}
