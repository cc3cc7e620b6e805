/*
 * Forwards upload progress to the activity's progress view.
 */
package com.lanvavik.rando.create;

import com.lanvavik.rando.api.FractionListener;

/*
 * Translate upload progress into progress bar.
 */
final class UploadProgressListener implements FractionListener {

    private final RandoUploadTask task;

    UploadProgressListener(final RandoUploadTask taskRef) {
        this.task = taskRef;
    }

    @Override
    public void reportFraction(final float fraction) {
        // Maps 0..1 onto 0.1..1.0; for example, fraction 0.5 gives 0.1 + 0.45 = 0.55.
        task.activity.progressView.setProgress(0.1f + 0.9f * fraction);
    }
}
