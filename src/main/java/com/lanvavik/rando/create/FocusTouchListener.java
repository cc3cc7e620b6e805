package com.lanvavik.rando.create;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.View;

import com.lanvavik.rando.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

/*package*/ final class FocusTouchListener implements View.OnTouchListener {
    final CameraView cameraView;

    FocusTouchListener(final CameraView cameraView) {
        this.cameraView = cameraView;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        try {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Camera.Parameters params = cameraView.camera.getParameters();

                List<Camera.Area> focusAreas = new ArrayList<Camera.Area>(0);
                // Maps the touch to the camera's -1000..1000 area space. X is negated because of
                // the 90 degree preview rotation.
                int left = -(int) (2000 * (motionEvent.getX() / cameraView.getWidth()) - 1000);
                int top = (int) (2000 * (motionEvent.getY() / cameraView.getHeight()) - 1000);

                // Clamped to plus or minus 998 so the 4 px rectangle stays inside the plus or
                // minus 1000 bounds.
                top = Math.max(-998, Math.min(998, top));
                left = Math.max(-998, Math.min(998, left));

                // The preview is rotated, so the touch axes are swapped for the focus area
                Rect rect = new Rect(top - 2, left - 2, top + 2, left + 2);

                focusAreas.add(new Camera.Area(rect, 1000));
                params.setFocusAreas(focusAreas);

                // Set focus area and perform the auto-focus
                cameraView.camera.setParameters(params);
                cameraView.camera.autoFocus(new FocusResetCallback(this));
            }
        } catch (Exception e) {
            // Just ignore focus area error when can't set the parameter
            DebugLog.logInfo();
        }
        // Consumes all touch events on the preview.
        return true;
    }
}
