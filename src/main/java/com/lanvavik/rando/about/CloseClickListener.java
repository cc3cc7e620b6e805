/*
 * Finishes the about activity when the close button is clicked, whichever child is currently
 * shown.
 */
package com.lanvavik.rando.about;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final AboutActivity activity;

    CloseClickListener(final AboutActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public final void onClick(View aView) {
        activity.finish();
    }

}
