package com.lanvavik.rando.debug;

import android.util.Patterns;

/** Simple helper utilities for input validation. */
public final class InputValidator {

    /**
     * Returns whether the string is null or zero-length.
     *
     * @param string
     *            the string to check
     * @return {@code true} if the string is null, or has a length of zero (0),
     *         {@code false} otherwise.
     */
    private static boolean isEmpty(final CharSequence string) {
        // length() is never negative, so <= 0 means empty.
        return string == null || string.length() <= 0;
    }

    /**
     * checks to see whether the entered string is at least MIN_PASSWORD_LENGTH
     * characters long.
     *
     * @param password
     *            string to check
     * @return true is the string is at least MIN_PASSWORD_LENGTH characters
     *         long, false otherwise
     */
    public static boolean isLongEnough(final CharSequence password) {
        // Length counts UTF-16 chars, so a surrogate pair counts as two toward the minimum of 6.
        final int MIN_PASSWORD_LENGTH = 6;
        return !isEmpty(password) && password.length() >= MIN_PASSWORD_LENGTH;
    }

    /**
     * checks to see whether the entered text is a valid email address format.
     *
     * @param email
     *            string to check
     * @return true if it is the correct format, false otherwise
     */
    public static boolean isValidEmail(final CharSequence email) {
        // The pattern must match the whole string, so surrounding whitespace fails. Null never
        // reaches the matcher.
        return !isEmpty(email)
                && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
