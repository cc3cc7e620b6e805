/*
 * Handles a page load failure in the about web view by posting ShowErrorRunnable to the activity's
 * UI thread, which shows a toast and switches back to the first child.
 */
package com.lanvavik.rando.about;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AboutWebViewClient extends WebViewClient {

    final AboutActivity activity;

    AboutWebViewClient(final AboutActivity anActivity) {
        activity = anActivity;
    }

    @Override
    public final void onReceivedError(final WebView aView, final int aErrorCode,
        final String aDescription, final String aFailingUrl) {

        activity.runOnUiThread(new ShowErrorRunnable(this));
    }

}
