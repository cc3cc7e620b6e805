/*
 * Runnable that signs the user out through the API, using the help fragment's context field.
 */
package com.lanvavik.rando.overview;

import com.lanvavik.rando.api.RandoApi;

final class LogoutRunnable implements Runnable {
    final HelpFragment fragment;

    LogoutRunnable(HelpFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        RandoApi.signOut(fragment.context);
    }
}
