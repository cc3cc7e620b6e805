/*
 * Hosts the sign-in form: an email field and a password field, each checked by its own validator,
 * and a confirm button that stays disabled until both pass. Edits to either field go through one
 * shared text watcher, which toggles the button. Either the button or the keyboard's done action
 * starts a background SignInTask, which reads this activity's package-private fields directly. The
 * static error formatter turns a failed API response into dialog text.
 */
package com.lanvavik.rando.start;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;
import com.lanvavik.rando.debug.JsonFlattener;
import com.lanvavik.rando.widget.ValidationEditText;

import java.util.ArrayList;

import org.json.JSONException;

public class SignInActivity extends RandoActivity{

	/**
	 * Application context that SignInTask passes to the ETag cache, the API call and AuthStore.
	 */
	Context appContext;
	ValidationEditText emailField;

	ValidationEditText passwordField;

	View signInButton;

	// Collects the error messages of an API response and joins them with blank lines
	static String formatErrors(Object json) throws JSONException {
		// JsonFlattener fills this list from the response; each entry is cast to String when
		// appended, so an entry of any other type would throw ClassCastException.
		ArrayList list = new ArrayList();
		JsonFlattener.flatten(json, null, list);
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < list.size(); i++) {
			// A separator goes before every entry except the first, so entries "a" and "b" give a,
			// a blank line, then b, and an empty list gives an empty string.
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
		setContentView(R.layout.signin);
		appContext = getApplicationContext();

		// Views
		emailField = (ValidationEditText) findViewById(R.id.signin_edittext_email);
		passwordField = (ValidationEditText) findViewById(R.id.signin_edittext_password);
		signInButton = findViewById(R.id.signin_button_confirm);

		// Validation
		emailField.setValidator(new SignInEmailValidator(this));
		passwordField.setValidator(new SignInPasswordValidator(this));

		// Editor Action Listener
		passwordField.setOnEditorActionListener(new SignInEditorActionListener(this));

		// Textwatcher
		SignInTextWatcher textWatcher = new SignInTextWatcher(this);
		emailField.addTextChangedListener(textWatcher);
		passwordField.addTextChangedListener(textWatcher);

		// Confirm button
		signInButton.setEnabled(false);
		signInButton.setOnClickListener(new SignInClickListener(this));

		findViewById(R.id.signin_textview_forgot_password).setOnClickListener( new ForgotPasswordClickListener(this));

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
}
