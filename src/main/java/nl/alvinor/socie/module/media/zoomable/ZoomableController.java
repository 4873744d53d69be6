package nl.alvinor.socie.module.media.zoomable;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Turns touch input into a zoom and pan transform for an image shown in a view.
 */
public interface ZoomableController {

    interface Listener {
        void onTransformChanged(Matrix transform);
    }

    void setListener(Listener listener);

    /**
     * 1 when the image is shown at its fitted size.
     */
    float getScaleFactor();

    /**
     * Drawn over the fitted image; the identity matrix means no zoom and no pan.
     */
    Matrix getTransform();

    /**
     * The bounds of the fitted image inside the view, before any zoom.
     */
    void setImageBounds(RectF imageBounds);

    /**
     * In view coordinates, from (0, 0) to the view's width and height.
     */
    void setViewBounds(RectF viewBounds);

    boolean onTouchEvent(MotionEvent event);
}
