/*
 * Click handler that opens the about screen; it builds the intent from the help fragment's context
 * field and starts it through that fragment.
 */
package com.lanvavik.rando.overview;

import android.content.Intent;
import android.view.View;

import com.lanvavik.rando.about.AboutActivity;

final class AboutClickListener implements View.OnClickListener {
    final HelpFragment fragment;

    AboutClickListener(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        fragment.startActivity(new Intent(fragment.context, AboutActivity.class));
    }
}
