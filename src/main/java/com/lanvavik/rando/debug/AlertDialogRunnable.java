package com.lanvavik.rando.debug;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Generates an AlertDialog.
 */
final class AlertDialogRunnable implements Runnable {

    /** calling activity. */
    final Activity context;

    /** dialog title. */
    final String title;

    /** dialog message. */
    final String message;

    /** Runnable to execute */
    final Runnable onOk;

    /**
     * Constructor.
     * @param contextRef calling activity
     * @param titleRef dialog title
     * @param messageRef dialog message
     */
    AlertDialogRunnable(final Activity contextRef, final String titleRef, final String messageRef) {
        this.context = contextRef;
        this.title = titleRef;
        this.message = messageRef;
        // This constructor always leaves onOk null.
        this.onOk = null;
    }

    @Override
    public void run() {
        // Builds views, so it must run on the UI thread. DialogUtils posts it there with
        // runOnUiThread.
        AlertDialog.Builder ad = new AlertDialog.Builder(context);
        ad.setTitle(title);
        ad.setMessage(message);
        // With cancel turned off, the OK button is the only way to close the dialog.
        ad.setCancelable(false);
        ad.setNeutralButton(android.R.string.ok, new AlertClickListener(this));
        ad.create().show();
    }

}
