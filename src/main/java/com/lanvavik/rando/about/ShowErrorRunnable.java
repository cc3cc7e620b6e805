/*
 * Runs on the UI thread after a web view load error. It shows a short error toast and switches the
 * about screen back from the web view.
 */
package com.lanvavik.rando.about;

import android.widget.Toast;

import com.lanvavik.rando.R;

final class ShowErrorRunnable implements Runnable {

    final AboutWebViewClient client;

    ShowErrorRunnable(final AboutWebViewClient aClient) {
        client = aClient;
    }

    @Override
    public final void run() {
        Toast.makeText(client.activity.getApplicationContext(), R.string.about_error_url,
            Toast.LENGTH_SHORT).show();

        client.activity.viewSwitcher.showPrevious();
    }

}
