/*
 * Tests the create-rando screen from camera to upload, with Robolectric's camera shadow replaced
 * by DeviceCamera so a test chooses the JPEG the shutter returns and the preview sizes the camera
 * reports. Before each test a user is signed in, camera 0 is registered as back-facing, external
 * storage is mounted and a GPS fix at latitude 59.9, longitude 10.7 is set. Tests open
 * CreateActivity, wait until capture is enabled, and drive capture by answering the shadow's
 * autofocus request. They then read the activity's state, which they pair with the flipper's
 * child: 0 with the camera, 1 with the review and 2 with the upload progress.
 */
package com.lanvavik.rando.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CheckBox;

import com.lanvavik.rando.AppTestCase;
import com.lanvavik.rando.R;
import com.lanvavik.rando.data.RandoManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = CreateTest.DeviceCamera.class)
public class CreateTest extends AppTestCase {

    /**
     * The device's camera: Robolectric's, handing the JPEG callback the picture a test gives it
     * and listing the preview sizes a test gives it.
     */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        static byte[] picture;
        static String previewSizes;

        @Implementation
        protected Camera.Parameters getParameters() {
            Camera.Parameters parameters = super.getParameters();
            // Camera.Parameters parses this key as comma-separated WIDTHxHEIGHT pairs when listing
            // the supported preview sizes.
            parameters.set("preview-size-values", previewSizes);
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // Calls the jpeg callback at once on the calling thread with the test's bytes and a
            // null camera; the shutter and raw callbacks are never called.
            jpeg.onPictureTaken(picture, null);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();
    private LocationManager locationManager;

    @Before
    public void signInWithACamera() throws Exception {
        signIn("me@example.com");
        // Without this camera the activity has nothing to open; noCameraEndsTheScreen clears it to
        // test that case.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A 640x480 landscape picture, which the review shows as a 480x480 square.
        DeviceCamera.picture = landscapeJpeg();
        DeviceCamera.previewSizes = "320x240,640x480";
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled with a last known fix; the upload test later finds these coordinates on
        // the server.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(59.9);
        here.setLongitude(10.7);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    private static byte[] landscapeJpeg() {
        Bitmap bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private CreateActivity openCamera() throws Exception {
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        // Capture is enabled some time after setup returns, so this polls while running the main
        // looper.
        waitFor(() -> activity.captureButton.isEnabled());
        return activity;
    }

    private static void capture(CreateActivity activity) throws Exception {
        // Clicking capture requests autofocus first; reporting focus success lets capture go on to
        // the picture, and state 1 marks the review page.
        activity.captureButton.performClick();
        Camera camera = activity.cameraView.camera;
        waitFor(() -> ((ShadowCamera) Shadow.extract(camera)).hasRequestedAutoFocus());
        ((ShadowCamera) Shadow.extract(camera)).invokeAutoFocusCallback(true, camera);
        waitFor(() -> activity.state == 1);
    }

    private static float progress(CreateActivity activity) throws Exception {
        // Reads the progress view's private sweep angle; 360 degrees is a full circle, so 1.0
        // means complete and 0.9 means 324 degrees.
        Field sweep = ProgressView.class.getDeclaredField("sweepAngle");
        sweep.setAccessible(true);
        return sweep.getFloat(activity.progressView) / 360f;
    }

    private static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void captureReviewUploadAndClose() throws Exception {
        CreateActivity activity = openCamera();
        // The chosen preview size is one the camera lists, and the view records its width.
        Camera.Size preview = activity.cameraView.camera.getParameters().getPreviewSize();
        assertTrue(activity.cameraView.camera.getParameters().getSupportedPreviewSizes().contains(preview));
        assertEquals(preview.width, activity.cameraView.previewWidth);

        capture(activity);
        Bitmap review = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        // The 640x480 picture comes back as 480 by 480 on the review page, the flipper's child 1.
        assertEquals(480, review.getWidth());
        assertEquals(480, review.getHeight());
        assertEquals(1, activity.flipper.getDisplayedChild());
        assertTrue(activity.uploadButton.isEnabled());

        // Back from the review returns to state 0 and the camera page, and the camera is opened
        // again before a second capture.
        activity.onBackPressed();
        assertEquals(0, activity.state);
        assertEquals(0, activity.flipper.getDisplayedChild());
        waitFor(() -> activity.cameraView.camera != null);
        capture(activity);

        // Uploading reaches state 2 with the progress almost full and one rando on the server.
        activity.uploadButton.performClick();
        waitFor(() -> activity.state == 2);
        assertEquals(2, activity.flipper.getDisplayedChild());
        assertTrue(progress(activity) > 0.9f);
        // The rando carries the signed-in sender and the GPS fix from setup.
        assertEquals(1, server.randos.size());
        assertEquals("me@example.com", server.randos.get(0).sender.email);
        assertEquals(59.9, server.randos.get(0).sentLatitude, 0);
        assertEquals(10.7, server.randos.get(0).sentLongitude, 0);
        assertTrue(RandoManager.refreshCounts(context));
        assertEquals(1, RandoManager.getSentCount(context));
        // The upload also saves exactly one picture in the album folder, and afterwards the screen
        // closes by itself.
        File album = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
            context.getString(R.string.save_album_name));
        assertEquals(1, album.list().length);
        waitFor(activity::isFinishing);
    }

    @Test
    public void thePictureSizeComesFromThePictureSizesWhenNoneCoversTheLimit() throws Exception {
        // The first preview size is larger than every picture size (320x240 to 800x600).
        DeviceCamera.previewSizes = "1024x768,640x480";
        Camera.Parameters parameters = openCamera().cameraView.camera.getParameters();
        assertEquals(800, parameters.getPictureSize().width);
        assertEquals(600, parameters.getPictureSize().height);
    }

    @Test
    public void confirmClosesAtOnce() throws Exception {
        CreateActivity activity = openCamera();
        capture(activity);
        activity.uploadButton.performClick();
        waitFor(() -> activity.state == 2);
        // The confirm image on the progress page finishes the activity at once, without a wait.
        activity.findViewById(R.id.camera_imageview_confirm).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void locationWarningsOfferSettingsOrSendingAnyway() throws Exception {
        // With GPS disabled, upload shows a warning whose negative button offers to enable
        // location.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CreateActivity activity = openCamera();
        capture(activity);

        activity.uploadButton.performClick();
        AlertDialog dialog = latestDialog();
        assertEquals(context.getString(R.string.create_warning_location_enable),
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        ((CheckBox) dialog.findViewById(R.id.create_warning_checkbox)).setChecked(true);
        // Checking the box writes false to warn_location_provider at once, before any button is
        // pressed.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("warn_location_provider", true));
        // The positive button sends anyway, and the upload goes through.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.state == 2);
        assertEquals(1, server.randos.size());

        // Allowing mock locations makes the next upload show a new dialog, whose negative button
        // offers to disable mocked locations, even after the first warning was turned off.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, "1");
        CreateActivity second = openCamera();
        capture(second);
        second.uploadButton.performClick();
        assertNotNull(latestDialog());
        assertTrue(latestDialog() != dialog);
        assertEquals(context.getString(R.string.create_warning_mocked_disable),
            latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    }

    @Test
    public void aServerErrorShowsTheSendErrorAndEnablesUploadAgain() throws Exception {
        CreateActivity activity = openCamera();
        capture(activity);
        // Nothing is expected to answer on port 1 of localhost, so the upload fails; the property
        // is set after the camera opens, before the click.
        System.setProperty("rando.api.url", "http://127.0.0.1:1/");
        activity.uploadButton.performClick();
        // Once upload is enabled again, the dialog shows send_rando_error and the state stays at
        // 1, the review.
        waitFor(() -> activity.uploadButton.isEnabled());
        assertEquals(context.getString(R.string.send_rando_error), shadowOf(latestDialog()).getMessage().toString());
        assertEquals(1, activity.state);
    }

    @Test
    public void aFailedCaptureEnablesCaptureAgain() throws Exception {
        // An empty byte array is handed to the JPEG callback.
        DeviceCamera.picture = new byte[0];
        CreateActivity activity = openCamera();
        activity.captureButton.performClick();
        // Capture disables its button at once.
        assertFalse(activity.captureButton.isEnabled());
        Camera camera = activity.cameraView.camera;
        // The wait ends on either an autofocus request or the button already being enabled again;
        // the callback is invoked in both cases.
        waitFor(() -> ((ShadowCamera) Shadow.extract(camera)).hasRequestedAutoFocus() || activity.captureButton.isEnabled());
        ((ShadowCamera) Shadow.extract(camera)).invokeAutoFocusCallback(true, camera);
        // The failed capture ends with the button enabled and the state back at 0.
        waitFor(() -> activity.captureButton.isEnabled());
        assertEquals(0, activity.state);
    }

    @Test
    public void noCameraEndsTheScreen() throws Exception {
        // With no camera registered the activity finishes itself.
        ShadowCamera.clearCameraInfo();
        CreateActivity activity = Robolectric.buildActivity(CreateActivity.class).setup().get();
        waitFor(activity::isFinishing);
    }
}
