/*
 * Shows the about screen with close, privacy policy and terms buttons. The two document buttons
 * load a URL from string resources into the web view and switch the ViewSwitcher to it. Back, or a
 * load error, switches back to the first child. The listeners and the web view client reach the
 * views through its package-visible fields.
 */
package com.lanvavik.rando.about;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ViewSwitcher;

import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;

public class AboutActivity extends RandoActivity {

    /**
     * Package-visible so the click listeners and ShowErrorRunnable can load pages and switch
     * children.
     */
    ViewSwitcher viewSwitcher;
    WebView webView;

    @Override
    protected void onCreate(final Bundle aSavedInstanceState) {
        super.onCreate(aSavedInstanceState);
        setContentView(R.layout.about);

        viewSwitcher = (ViewSwitcher) findViewById(R.id.about_viewswitcher);
        webView = (WebView) findViewById(R.id.about_webview);
        webView.setWebViewClient(new AboutWebViewClient(this));

        findViewById(R.id.about_button_close).setOnClickListener(new CloseClickListener(this));
        findViewById(R.id.about_button_privacy_policy).setOnClickListener(new PrivacyClickListener(this));
        findViewById(R.id.about_button_terms_conditions).setOnClickListener(new TermsClickListener(this));
    }

    @Override
    public void onBackPressed() {
        //child 1 is the web view
        if (viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.showPrevious();
        } else {
            //base close behaviour if not on the web view child
            super.onBackPressed();
        }
    }

}
