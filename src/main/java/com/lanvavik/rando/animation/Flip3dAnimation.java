package com.lanvavik.rando.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * A 3D flip animation that rotates around the Y axis through a pivot.
 */
public final class Flip3dAnimation extends Animation {

    //rotation range and pivot
    private final float fromDegrees;
    private final float toDegrees;
    private final float pivotX;
    private final float pivotY;

    //created in initialize()
    private Camera camera;

    /**
     * Creates a new 3D flip animation with provided degrees and pivot.
     */
    public Flip3dAnimation(final float aFromDegrees, final float aToDegrees, final float aPivotX,
        final float aPivotY) {

        fromDegrees = aFromDegrees;
        toDegrees = aToDegrees;
        pivotX = aPivotX;
        pivotY = aPivotY;
    }

    @Override
    public final void initialize(final int aWidth, final int aHeight, final int aParentWidth,
        final int aParentHeight) {

        super.initialize(aWidth, aHeight, aParentWidth, aParentHeight);
        camera = new Camera();
    }

    @Override
    protected final void applyTransformation(final float aInterpolatedTime,
        final Transformation aTransformation) {

        // Linear interpolation, e.g. from 0 to 90 at time 0.5 gives 45 degrees.
        final float degrees = fromDegrees + (toDegrees - fromDegrees) * aInterpolatedTime;
        final Matrix matrix = aTransformation.getMatrix();
        // save and restore keep the camera free of rotation between frames.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
        // Shifting to the origin before and back after makes the rotation turn around the pivot
        // rather than the top-left corner.
        matrix.preTranslate(-pivotX, -pivotY);
        matrix.postTranslate(pivotX, pivotY);
    }

}
