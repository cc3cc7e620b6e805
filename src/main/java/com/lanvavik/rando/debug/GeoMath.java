package com.lanvavik.rando.debug;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Utility to project latitude/longitude pairs to Mercator-projected points.
 */
public final class GeoMath {

    /**
     * Centre of the 256-unit world tile, so latitude 0, longitude 0 projects to (128, 128).
     */
    private static final PointF center = new PointF(256 * 0.5f, 256 * 0.5f);

    private static PointF project(final float lat, final float lng) {
        PointF p = new PointF(0, 0);

        // 256/360 units per degree. Longitude 180 gives 128 + 128 = 256, the right edge.
        p.x = center.x + lng * (256 / 360f);

        // Truncating to 0.9999 effectively limits latitude to 89.189. This is
        // about a third of a tile past the edge of the world tile.
        float siny = Math.max(-0.9999f, Math.min(0.9999f, (float) Math.sin(Math.toRadians(lat))));
        // -40.74... is -256 / (2 * PI) at float precision
        p.y = (float) (center.y + 0.5 * Math.log((1 + siny) / (1 - siny)) * -40.7436637878418);
        // y grows southward. Latitude 0 gives 128, and the 0.9999 clamp keeps poles finite.
        return p;
    }

    /**
     * World units to pixels: the whole tile becomes 256 * 32 = 8192 pixels across.
     */
    private static final float bitmapScale = 32.0f;

    private static Point scalePoint(final PointF point) {
        // The int cast truncates toward zero, not toward negative infinity.
        return new Point((int) (point.x * bitmapScale), (int) (point.y * bitmapScale));
    }

    private static Point projectToPoint(final float lat, final float lng) {
        return scalePoint(project(lat, lng));
    }

    /** Return the pixel rectangle of <paramref>frameWidth</paramref> by <paramref>frameHeight</paramref>
     * centered on the projected point at <paramref>lat</paramref> and <paramref>lng</paramref>.
     *
     * @return Rect with the correct width/height ratio, but using pixel units
     */
    public static Rect rectAround(final int frameWidth, final int frameHeight, final float lat, final float lng) {
        // Odd frame sizes lose a pixel; for example, width 101 gives 101 / 2 = 50 each side, so
        // the rect is 100 wide.
        Point centerPoint = scalePoint(project(lat, lng));
        return new Rect(
                centerPoint.x - frameWidth / 2, centerPoint.y - frameHeight / 2,
                centerPoint.x + frameWidth / 2, centerPoint.y + frameHeight / 2);
    }

    /** Return the rectangle representing <paramref>bounds</paramref> into pixel coordinates using the Mercator projection.
     *
     * @return Rect in pixel units
     */
    public static Rect rectFromBounds(final RectF bounds) {
        // RectF fields carry degrees here: top and bottom are latitudes, left and right are
        // longitudes.
        Point topLeft = projectToPoint(bounds.top, bounds.left);
        Point bottomRight = projectToPoint(bounds.bottom, bounds.right);
        return new Rect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
    }
}
