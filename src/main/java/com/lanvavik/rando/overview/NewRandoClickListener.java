/*
 * Click handler for the received page's new button that opens the create screen from the fragment;
 * the fragment must be attached when clicked, because getActivity() is dereferenced directly.
 */
package com.lanvavik.rando.overview;

import android.content.Intent;
import android.view.View;

import com.lanvavik.rando.create.CreateActivity;

final class NewRandoClickListener implements View.OnClickListener {
    final ReceivedFragment fragment;

    NewRandoClickListener(ReceivedFragment receivedFragment) {
        this.fragment = receivedFragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity().getApplicationContext(), CreateActivity.class));
    }
}
