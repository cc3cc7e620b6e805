/*
 * Hosts the sign-up form: email and password fields, each paired with a confirmation field, a
 * terms checkbox, and a confirm button. The button stays disabled until every field validates,
 * both pairs match and the box is ticked. A view switcher moves between the form and a web view
 * showing the terms, driven by the help image and the back key. Edit watchers, the checkbox
 * listener and the click listener all read this activity's package-private fields directly. The
 * loading flag keeps a second submission from starting while one is running.
 */
package com.lanvavik.rando.start;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;
import com.lanvavik.rando.debug.JsonFlattener;
import com.lanvavik.rando.widget.ValidationEditText;

import java.util.ArrayList;

import org.json.JSONException;

public class SignUpActivity extends RandoActivity {

    /**
     * Application context that SignUpTask passes to the ETag cache and AuthStore.
     */
    Context appContext;

    ValidationEditText emailField;
    ValidationEditText emailConfirmField;
    ValidationEditText passwordField;
    ValidationEditText passwordConfirmField;

    private ImageView helpImageView;

    CheckBox legalCheckBox;

    /**
     * Has two children: the help image moves it to index 1, and the back key returns it to index
     * 0.
     */
    ViewSwitcher viewSwitcher;
    private WebView webView;

    View confirmButton;

    /**
     * SignUpClickListener sets this to 1 before starting a task, and the task sets it back to 0
     * when it ends without success, so repeat taps are ignored in between.
     */
    int loading = 0;

    // Collects the error messages of an API response and joins them with blank lines
    static String formatErrors(Object json) throws JSONException {
        ArrayList list = new ArrayList();
        JsonFlattener.flatten(json, null, list);
        StringBuilder builder = new StringBuilder();
        // A separator goes before every entry except the first: entries "a" and "b" give a, a
        // blank line, then b, and no entries give an empty string.
        for (int i = 0; i < list.size(); i++) {
            if (i != 0) {
                builder.append("\n\n");
            }
            builder.append((String) list.get(i));
        }
        return builder.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.signup);

        // Views
        viewSwitcher = (ViewSwitcher) findViewById(R.id.signup_viewswitcher);
        webView = (WebView) findViewById(R.id.signup_webview);
        emailField = (ValidationEditText) findViewById(R.id.signup_edittext_email);
        emailConfirmField = (ValidationEditText) findViewById(R.id.signup_edittext_email_confirm);
        passwordField = (ValidationEditText) findViewById(R.id.signup_edittext_password);
        passwordConfirmField = (ValidationEditText) findViewById(R.id.signup_edittext_password_confirm);
        helpImageView = (ImageView) findViewById(R.id.signup_imageview_help);
        legalCheckBox = (CheckBox) findViewById(R.id.signup_radiobutton_legal);
        confirmButton = findViewById(R.id.signup_button_confirm);

        // Set view switcher animations
        viewSwitcher.setInAnimation(getApplicationContext(), R.anim.legal_in);
        viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.legal_no_anim);

        // Load webview
        webView.loadUrl(getString(R.string.path_terms_conditions));

        // Help button
        helpImageView.setOnClickListener(new HelpClickListener(this));

        // Validation
        SignUpEmailValidator emailValidator = new SignUpEmailValidator(this);
        emailField.setValidator(emailValidator);
        emailField.setMatchingEditText(emailConfirmField);
        emailConfirmField.setValidator(emailValidator);
        emailConfirmField.setMatchingEditText(emailField);
        SignUpPasswordValidator passwordValidator = new SignUpPasswordValidator(this);
        passwordField.setValidator(passwordValidator);
        passwordField.setMatchingEditText(passwordConfirmField);
        passwordConfirmField.setValidator(passwordValidator);
        passwordConfirmField.setMatchingEditText(passwordField);

        // Textwatcher
        emailField.addTextChangedListener(new ValidationTextWatcher(this, emailField));
        emailConfirmField.addTextChangedListener(new ValidationTextWatcher(this, emailConfirmField));
        passwordField.addTextChangedListener(new ValidationTextWatcher(this, passwordField));
        passwordConfirmField.addTextChangedListener(new ValidationTextWatcher(this, passwordConfirmField));


        // Checkbox
        legalCheckBox.setOnCheckedChangeListener(new LegalCheckedChangeListener(this));

        // Confirm button
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(new SignUpClickListener(this));
    }

    @Override
    public void onBackPressed() {
        // On the terms page, back returns to the form instead of leaving, and the forward
        // animations are restored for the next switch.
        if (viewSwitcher.getDisplayedChild() == 1) {
            viewSwitcher.showPrevious();
            viewSwitcher.setInAnimation(getApplicationContext(), R.anim.legal_in);
            viewSwitcher.setOutAnimation(getApplicationContext(), R.anim.legal_no_anim);
        }
        else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    };

}
