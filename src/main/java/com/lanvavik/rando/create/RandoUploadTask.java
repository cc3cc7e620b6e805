/*
 * Background job that gathers location details, saves the preview bitmap to the gallery,
 * JPEG-encodes it and uploads it, then hands the outcome to the UI thread. The location fields
 * stay null when mock locations are enabled, when there is no last known fix, or when geocoding is
 * unavailable or fails. In the mock case a handled exception is reported to Crittercism instead.
 * Progress is set to 0.1 once the location work ends, and UploadProgressListener maps the upload
 * fraction onto the rest.
 */
package com.lanvavik.rando.create;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.crittercism.app.Crittercism;
import com.lanvavik.rando.LocationTracker;
import com.lanvavik.rando.R;
import com.lanvavik.rando.api.RandoApi;
import com.lanvavik.rando.debug.DebugLog;
import com.lanvavik.rando.cache.BitmapUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

/*
 * Upload the Rando to the server in a background thread.
 */
final class RandoUploadTask implements Runnable {

    final CreateActivity activity;

    RandoUploadTask(final CreateActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void run() {
        String place = null;
        // Boxed types let null mean unknown, and these nulls are passed to uploadPhoto as they
        // are.
        Double latitude = null;
        Double longitude = null;
        String country = null;
        if (!activity.isMockLocationEnabled()) {
            LocationTracker locationTracker = LocationTracker.getInstance(activity.appContext);
            Location location = locationTracker.getLastKnownLocation();
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
                if (Geocoder.isPresent()) {
                    try {
                        Geocoder geocoder = new Geocoder(activity.appContext, Locale.ENGLISH);
                        // Asks for at most one address; the English locale sets the language of
                        // the returned names.
                        List<Address> addressList = geocoder.getFromLocation(latitude.doubleValue(),
                                longitude.doubleValue(), 1);
                        if (addressList != null && addressList.size() > 0) {
                            Address address = addressList.get(0);
                            country = address.getCountryCode();
                            place = address.getLocality();
                        }
                    } catch (IOException e) {
                        // A geocoder I/O failure is only logged, so any coordinates already read
                        // are still uploaded without country or place.
                        DebugLog.logError();
                    }
                }
            }
        } else {
            Crittercism.logHandledException(new Throwable("Mock locations enabled"));
        }
        // 10% marks the location phase as done; the remaining 90% belongs to the upload.
        activity.progressView.setProgress(0.1f);
        ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
        // setImageBitmap in ShowPictureRunnable wraps the picture in a BitmapDrawable, which is
        // what this cast reads back.
        Bitmap b = ((BitmapDrawable) activity.previewImage.getDrawable()).getBitmap();
        if (b != null) {
            BitmapUtils.saveToGallery(activity.appContext, b, activity
                    .getString(R.string.save_album_name));
            // Quality 90 of 100; the 1000-byte starting buffer grows as the JPEG is written.
            b.compress(Bitmap.CompressFormat.JPEG, 90, bos);
            byte[] jpegData = bos.toByteArray();
            int responseCode = RandoApi.uploadPhoto(activity.appContext, jpegData, longitude,
                    latitude, place, country, new UploadProgressListener(this)).getStatusCode();
            // 201 Created
            boolean succeeded = responseCode == 201;
            // Only status 201 counts as success; any other code, such as 200, takes the failure
            // path and carries the code along.
            activity.runOnUiThread(new UploadResultRunnable(this, succeeded, responseCode));
        } else {
            activity.runOnUiThread(new UploadErrorRunnable(this));
        }
    }
}
