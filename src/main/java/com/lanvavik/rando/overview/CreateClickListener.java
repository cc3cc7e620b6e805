/*
 * Click handler that opens the create screen, started from the overview activity with an intent
 * built on that activity's application-context field.
 */
package com.lanvavik.rando.overview;

import android.content.Intent;
import android.view.View;

import com.lanvavik.rando.create.CreateActivity;

final class CreateClickListener implements View.OnClickListener {
    final OverviewActivity activity;

    CreateClickListener(OverviewActivity overviewActivity) {
        this.activity = overviewActivity;
    }

    @Override
    public final void onClick(View view) {
        activity.startActivity(new Intent(activity.appContext, CreateActivity.class));
    }
}
