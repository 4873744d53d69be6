package nl.alvinor.socie.module.media.zoomable;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Pinch to zoom and drag to pan, kept within 1x to MAX_SCALE and within the image's edges, plus
 * zooming to a point with an animation that subclasses provide.
 */
public abstract class AbstractAnimatedZoomableController implements ZoomableController {

    /**
     * Bit flags for limit that can be combined with |; for example, LIMIT_TRANSLATION_X |
     * LIMIT_SCALE is 5.
     */
    public static final int LIMIT_NONE = 0;
    public static final int LIMIT_TRANSLATION_X = 1;
    public static final int LIMIT_TRANSLATION_Y = 2;
    public static final int LIMIT_SCALE = 4;
    public static final int LIMIT_ALL = LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y | LIMIT_SCALE;

    /**
     * Relative to the fitted image: 1 means no zoom, and 4 is four times the fitted size.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 4f;

    /**
     * The live transform. getTransform returns this same instance, so callers see every later
     * change.
     */
    private final Matrix transform = new Matrix();
    private final RectF imageBounds = new RectF();
    private final RectF viewBounds = new RectF();
    private final ScaleGestureDetector scaleGestureDetector;

    private Listener listener;
    private float lastFocusX;
    private float lastFocusY;

    protected AbstractAnimatedZoomableController(Context context) {
        scaleGestureDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * Moves from the current transform to the target over the given time, calling
     * setTransform for every step and onAnimationComplete (if any) at the end.
     */
    protected abstract void setTransformAnimated(Matrix target, long durationMs, Runnable onAnimationComplete);

    protected abstract void stopAnimation();

    protected abstract boolean isAnimating();

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public float getScaleFactor() {
        // Only MSCALE_X is read. Every transform set here scales X and Y by the same factor, so it
        // stands for both.
        float[] values = new float[9];
        transform.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    public Matrix getTransform() {
        return transform;
    }

    @Override
    public void setImageBounds(RectF imageBounds) {
        this.imageBounds.set(imageBounds);
    }

    @Override
    public void setViewBounds(RectF viewBounds) {
        this.viewBounds.set(viewBounds);
    }

    /**
     * Maps a point in the view to a point relative to the image, (0, 0) being its top left and
     * (1, 1) its bottom right.
     */
    public PointF mapViewToImage(PointF viewPoint) {
        Matrix inverse = new Matrix();
        // The zoom is undone first, so the point is in the fitted image's coordinates.
        transform.invert(inverse);

        float[] point = {viewPoint.x, viewPoint.y};
        inverse.mapPoints(point);

        // An empty bound gives 0 instead of dividing by zero. For example, bounds from 100 to 300
        // with the point at 200 give 0.5.
        float x = imageBounds.width() > 0 ? (point[0] - imageBounds.left) / imageBounds.width() : 0;
        float y = imageBounds.height() > 0 ? (point[1] - imageBounds.top) / imageBounds.height() : 0;
        return new PointF(x, y);
    }

    /**
     * Zooms to the scale so that the image point (relative, as from mapViewToImage) ends up at the
     * view point, kept within the limits given as LIMIT_ flags. A duration of 0 or less applies
     * it at once.
     */
    public void zoomToPoint(float scale, PointF imagePoint, PointF viewPoint, int limitFlags, long durationMs, Runnable onAnimationComplete) {
        // Turns the relative point back into fitted-image coordinates.
        float imageX = imageBounds.left + imagePoint.x * imageBounds.width();
        float imageY = imageBounds.top + imagePoint.y * imageBounds.height();

        Matrix target = new Matrix();
        target.setScale(scale, scale);
        // Chosen so that imageX * scale + tx equals viewPoint.x. For example, imageX 100, scale 2
        // and view x 150 give tx = -50.
        target.postTranslate(viewPoint.x - imageX * scale, viewPoint.y - imageY * scale);
        // Limiting can move the image point away from viewPoint, for example near an edge or when
        // the scale is clamped.
        limit(target, limitFlags);

        if (durationMs > 0) {
            setTransformAnimated(target, durationMs, onAnimationComplete);
        } else {
            // Cancels any running animation, so its next frame cannot overwrite the transform set
            // here.
            stopAnimation();
            setTransform(target);
            if (onAnimationComplete != null) {
                onAnimationComplete.run();
            }
        }
    }

    /**
     * Copies into the shared matrix; the listener receives that instance, not newTransform.
     */
    protected void setTransform(Matrix newTransform) {
        transform.set(newTransform);
        if (listener != null) {
            listener.onTransformChanged(transform);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are returned unhandled during an animation, so a drag cannot fight the animated
        // transform.
        if (isAnimating()) {
            return false;
        }

        // The detector needs every event, including the ones that end up as a pan, to track
        // pinches.
        scaleGestureDetector.onTouchEvent(event);

        int action = event.getActionMasked();
        float focusX = getFocusX(event, action);
        float focusY = getFocusY(event, action);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            // The focus is reset whenever the pointer count changes, so the jump in the centroid
            // is not taken as a pan.
            case MotionEvent.ACTION_POINTER_UP:
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            case MotionEvent.ACTION_MOVE:
                // Panning only applies to a zoomed image; an image at 1x is left to the pager and
                // the drag-to-close gesture.
                if (getScaleFactor() > MIN_SCALE && !scaleGestureDetector.isInProgress()) {
                    Matrix newTransform = new Matrix(transform);
                    newTransform.postTranslate(focusX - lastFocusX, focusY - lastFocusY);
                    limit(newTransform, LIMIT_TRANSLATION_X | LIMIT_TRANSLATION_Y);
                    setTransform(newTransform);
                }
                // Updated even when no pan is applied, so a pan that starts later does not jump by
                // the distance moved meanwhile.
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The average of the pointers that stay down.
     */
    private static float getFocusX(MotionEvent event, int action) {
        // On POINTER_UP the lifted pointer is still in the event. Skipping it gives the focus of
        // the fingers that remain, which the next MOVE also uses.
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getX(i);
                count++;
            }
        }
        // 0 only when no pointer remains.
        return count > 0 ? sum / count : 0;
    }

    private static float getFocusY(MotionEvent event, int action) {
        int skipIndex = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float sum = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skipIndex) {
                sum += event.getY(i);
                count++;
            }
        }
        return count > 0 ? sum / count : 0;
    }

    /**
     * Keeps the scale between MIN_SCALE and MAX_SCALE and the image over the view: an image
     * narrower than the view is centred, a wider one may not leave a gap at either edge.
     */
    private void limit(Matrix matrix, int limitFlags) {
        if ((limitFlags & LIMIT_SCALE) != 0) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Clamped about the view centre. For example, 5x becomes 4x through a postScale of
            // 0.8.
            float scale = values[Matrix.MSCALE_X];
            float limitedScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
            if (limitedScale != scale) {
                matrix.postScale(limitedScale / scale, limitedScale / scale, viewBounds.centerX(), viewBounds.centerY());
            }
        }

        // The edges are checked after the scale clamp, on the image as it will then be drawn.
        RectF bounds = new RectF();
        matrix.mapRect(bounds, imageBounds);

        float dx = 0;
        float dy = 0;
        if ((limitFlags & LIMIT_TRANSLATION_X) != 0) {
            dx = getOffset(bounds.left, bounds.right, viewBounds.left, viewBounds.right);
        }
        if ((limitFlags & LIMIT_TRANSLATION_Y) != 0) {
            dy = getOffset(bounds.top, bounds.bottom, viewBounds.top, viewBounds.bottom);
        }
        matrix.postTranslate(dx, dy);
    }

    private static float getOffset(float imageStart, float imageEnd, float viewStart, float viewEnd) {
        float imageSize = imageEnd - imageStart;
        float viewSize = viewEnd - viewStart;

        // With a view from 0 to 1000: an image from 100 to 700 moves +100 to be centred, and an
        // image from 100 to 2100 moves -100 to close the left gap. An image of the same size as
        // the view falls through to the edge checks.
        if (imageSize < viewSize) {
            return (viewStart + viewEnd) / 2 - (imageStart + imageEnd) / 2;
        } else if (imageStart > viewStart) {
            return viewStart - imageStart;
        } else if (imageEnd < viewEnd) {
            return viewEnd - imageEnd;
        }
        return 0;
    }

    private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            Matrix newTransform = new Matrix(transform);
            // Scaling about the pinch focus keeps the point under the fingers in place before the
            // limits apply.
            newTransform.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            // All limits apply here, while panning limits only translation because it never
            // changes the scale.
            limit(newTransform, LIMIT_ALL);
            setTransform(newTransform);
            return true;
        }
    }
}
