/*
 * Runs the photo flow: camera preview, review of the captured picture, then upload. An int state
 * tracks the step: 0 while the camera shows, 1 during review, 2 set by showUploaded and on return
 * from settings, and 3 while settings are open from a warning. Listener and task classes call the
 * static helpers to change state, flip the ViewFlipper and manage the timer. The camera is opened
 * on resume and released on pause only in state 0. Before upload, location warnings are shown in
 * order, and each can be muted through a checkbox stored in the default shared preferences.
 */
package com.lanvavik.rando.create;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lanvavik.rando.LocationTracker;
import com.lanvavik.rando.R;
import com.lanvavik.rando.RandoActivity;

import java.util.Timer;

public class CreateActivity extends RandoActivity {
    CameraView cameraView;
    Timer timer;
    Context appContext;
    ViewFlipper flipper;
    ProgressView progressView;
    private CameraListener listener = new CaptureListener(this);
    ImageView previewImage;
    View captureButton;
    View uploadButton;

    // Current state of the capture flow
    int state = 0;

    /**
     * Crops the bitmap to a centred square of at most 1500 pixels and rotates landscape images
     * upright, mirroring them for the front camera.
     */
    static Bitmap normalizeBitmap(CreateActivity activity, Bitmap bitmap) {
        // The bitmap is cropped to a centred square and scaled to at most 1500. For 4000x3000:
        // size 3000, target 1500, left 500, top 0, so the square is x 500..3500, drawn at half
        // scale. For 1600x1200: size 1200, target 1200, left 200, with no scaling.
        boolean landscape = bitmap.getWidth() >= bitmap.getHeight();
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int targetSize = Math.min(1500, size);
        Bitmap square = Bitmap.createBitmap(targetSize, targetSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(square);
        int top = (bitmap.getHeight() - size) / 2;
        int left = (bitmap.getWidth() - size) / 2;
        canvas.drawBitmap(bitmap, new Rect(left, top, size + left, size + top), new Rect(0, 0, targetSize, targetSize), new Paint(Paint.FILTER_BITMAP_FLAG));
        // The source bitmap is recycled here, so callers must not use it after this call.
        bitmap.recycle();

        // Back-camera images are rotated 90 degrees. Front-camera images are first flipped
        // vertically and then rotated 270 degrees, which gives a mirrored upright image.
        if (landscape) {
            boolean backCamera = !activity.cameraView.isFrontCamera();
            Matrix matrix = new Matrix();
            if (!backCamera) {
                matrix.preScale(1.0f, -1.0f);
            }
            matrix.postRotate(backCamera ? 90.0f : 270.0f);
            Bitmap rotated = Bitmap.createBitmap(square, 0, 0, square.getWidth(), square.getHeight(), matrix, true);
            square.recycle();
            square = rotated;
        }
        return square;
    }

    static void clearTimer(CreateActivity activity) {
        activity.timer = null;
    }

    static void markOpeningSettings(CreateActivity activity) {
        activity.state = 3;
    }

    static void showUploaded(CreateActivity activity) {
        activity.state = 2;
        activity.flipper.showNext();
        activity.timer = new Timer();
        // FinishTimerTask runs after the close_confirm_delay integer resource, counted in
        // milliseconds by Timer.schedule.
        activity.timer.schedule(new FinishTimerTask(activity), activity.getResources().getInteger(R.integer.close_confirm_delay));
    }

    static void showReview(CreateActivity activity) {
        activity.state = 1;
        activity.uploadButton.setEnabled(true);
        activity.flipper.showNext();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appContext = getApplicationContext();

        setContentView(R.layout.camera);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        flipper = (ViewFlipper) findViewById(R.id.camera_viewflipper_button);

        Animation show = new AlphaAnimation(0.0f, 1.0f);
        Animation hide = new AlphaAnimation(1.0f, 0.0f);
        show.setDuration(500);
        hide.setDuration(500);
        flipper.setInAnimation(show);
        flipper.setOutAnimation(hide);

        progressView = (ProgressView) findViewById(R.id.camera_progressview_progress);
        progressView.setProgress(0.0f);

        cameraView = (CameraView) findViewById(R.id.camera_cameraview);
        cameraView.setListener(listener);
        cameraView.limitPictureSize();

        previewImage = (ImageView) findViewById(R.id.camera_imageview_preview);

        captureButton = findViewById(R.id.camera_imageview_capture);
        captureButton.setEnabled(false);
        captureButton.setOnClickListener(new CaptureClickListener(this));

        uploadButton = findViewById(R.id.camera_imageview_upload);
        uploadButton.setOnClickListener(new UploadClickListener(this));

        findViewById(R.id.camera_imageview_confirm).setOnClickListener(new CloseClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // State 0 reopens the camera. State 3 means the user is back from a settings screen opened
        // from a warning, so the state moves to 2 and the warnings are checked again.
        if (state == 0) {
            cameraView.resume();
        } else if (state == 3) {
            state = 2;
            checkLocationWarnings();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The camera is released only in state 0, matching the reopen in onResume.
        if (state == 0) {
            cameraView.release();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // Back from the settings screen: check the warnings again
            checkLocationWarnings();
        }
    }

    @Override
    public void onBackPressed() {
        // If in review mode, we get back to camera
        if (state == 1) {
            // Don't allow back hitting once we have started processing
            if (progressView.getVisibility() != View.VISIBLE) {
                // Back to the camera
                cameraView.resume();
                previewImage.setVisibility(View.INVISIBLE);
                // The review bitmap is recycled and detached so its memory is freed before the
                // camera preview returns.
                if (previewImage.getDrawable() != null) {
                    ((BitmapDrawable) previewImage.getDrawable()).getBitmap().recycle();
                    previewImage.setImageBitmap(null);
                }
                state = 0;
                // showPrevious undoes the showNext in showReview.
                flipper.showPrevious();
                captureButton.setEnabled(true);
            }
        } else {
            // Normal functionality
            super.onBackPressed();
        }
    }

    final void checkLocationWarnings() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // The warnings are checked in order: missing location providers first, then mock
        // locations, and only when neither applies does the upload start. The default of true
        // shows a warning until its checkbox mutes it.
        if (!LocationTracker.getInstance(appContext).hasProviders() && prefs.getBoolean("warn_location_provider", true)) {
            AlertDialog.Builder builder = createWarningDialog(getString(R.string.create_warning_location_title), getString(R.string.create_warning_location_message), "warn_location_provider");
            builder.setNegativeButton(R.string.create_warning_location_enable, new LocationSettingsClickListener(this));
            builder.setPositiveButton(getString(R.string.create_warning_send), new MockLocationWarningListener(this));
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (isMockLocationEnabled() && prefs.getBoolean("warn_mocked_location", true)) {
            showMockedLocationWarning();
        } else {
            beginProcessing();
        }
    }

    final void showMockedLocationWarning() {
        AlertDialog.Builder builder = createWarningDialog(getString(R.string.create_warning_mocked_title), getString(R.string.create_warning_mocked_message), "warn_mocked_location");
        builder.setNegativeButton(getString(R.string.create_warning_mocked_disable), new OpenSettingsListener(this));
        builder.setPositiveButton(R.string.create_warning_send, new RetryLocationListener(this));
        builder.create().show();
    }

    private AlertDialog.Builder createWarningDialog(String title, String message, String prefKey) {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(this, R.style.DialogBaseTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
        builder.setTitle(title);
        // The message goes into the inflated text view instead of the builder, so it sits next to
        // the mute checkbox.
        builder.setMessage(null);

        View frame = LayoutInflater.from(wrapper).inflate(R.layout.create_warning, null);
        ((CheckBox)frame.findViewById(R.id.create_warning_checkbox)).setOnCheckedChangeListener(new WarningCheckListener(this, prefKey));
        ((TextView)frame.findViewById(R.id.create_warning_textview)).setText(message);

        builder.setView(frame);
        // Cancelling the dialog is handled separately from its two buttons.
        builder.setOnCancelListener(new DismissOnCancelListener(this));
        return builder;
    }

    final boolean isMockLocationEnabled() {
        String mockLocations = Settings.Secure.getString(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        // A null value or "0" for the mock location setting counts as off.
        return mockLocations != null && !mockLocations.equals("0");
    }

    final void beginProcessing() {
        // Run upload in background
        uploadButton.setEnabled(false);

        // The upload button is disabled so the task starts only once. Progress starts at 0.05,
        // which ProgressView draws as an 18 degree arc, so the ring is visible at once.
        progressView.setProgress(0.05f);
        progressView.setVisibility(View.VISIBLE);
        new Thread(new RandoUploadTask(this)).start();
    }
}
