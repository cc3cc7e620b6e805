package com.lanvavik.rando.debug;

import android.content.DialogInterface;

/*
 * Runs the optional OK action when the button is clicked.
 */
final class AlertClickListener
        implements DialogInterface.OnClickListener {

    /** reference to containing runnable. */
    private final AlertDialogRunnable alertRunnable;

    /**
     * Constructor.
     * @param runnableRef reference to containing runnable
     */
    AlertClickListener(final AlertDialogRunnable runnableRef) {
        this.alertRunnable = runnableRef;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int id) {
        // onOk may be null, and then the click only closes the dialog, which the neutral button
        // does by itself.
        if (this.alertRunnable.onOk != null) {
            this.alertRunnable.onOk.run();
        }
    }
}
