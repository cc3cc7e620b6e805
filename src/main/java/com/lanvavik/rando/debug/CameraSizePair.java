package com.lanvavik.rando.debug;

import android.hardware.Camera;

/**
 * Pair of Camera sizes: one for the preview and one for the photo.
 */
public final class CameraSizePair {

    /** the camera's preview size. */
    private Camera.Size previewSize;

    /** the Camera's image size size. */
    private Camera.Size pictureSize;

    /**
     * Constructor.
     *
     * @param preview
     *            preview size
     * @param picture
     *            picture size
     */
    public CameraSizePair(final Camera.Size preview, final Camera.Size picture) {
        // Both sizes are stored as given, without any null check.
        this.previewSize = preview;
        this.pictureSize = picture;
    }

    /**
     * Get the preview size.
     *
     * @return preview size
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * Get the picture size.
     *
     * @return picture size
     */
    public Camera.Size getPictureSize() {
        return pictureSize;
    }

    /**
     * Return a stringified pair of sizes.
     *
     * @return pair in dimensions of width x height
     */
    @Override
    public String toString() {
        // Throws NullPointerException if either size is null. Output looks like "Preview:
        // 1280x720, Picture: 1920x1080".
        return "Preview: " + this.previewSize.width + "x"
                + this.previewSize.height + ", Picture: "
                + this.pictureSize.width + "x" + this.pictureSize.height;
    }
}
