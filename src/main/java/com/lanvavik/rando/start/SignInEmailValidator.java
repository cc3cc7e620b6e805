/*
 * Email check for the sign-in email field; it passes the field's current text to
 * InputValidator.isValidEmail and returns its result.
 */
package com.lanvavik.rando.start;

import android.text.Editable;

import com.lanvavik.rando.debug.InputValidator;
import com.lanvavik.rando.widget.TextValidator;

final class SignInEmailValidator implements TextValidator {
    final SignInActivity activity;

    SignInEmailValidator(SignInActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean validate(Editable s) {
        return InputValidator.isValidEmail(s.toString());
    }
}
