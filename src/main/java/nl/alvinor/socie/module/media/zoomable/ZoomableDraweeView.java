/*
 * Shows a Fresco image that can be pinched, panned and zoomed by sending touches to an
 * AnimatedZoomableController and drawing the normal content through that controller's matrix.
 * Bounds come in from layout and from the loaded image, touches go to the controller, and each
 * transform change comes back through onTransformChanged as a redraw. The controller owns the
 * transform; the view only reads it in onDraw.
 */
package nl.alvinor.socie.module.media.zoomable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.Nullable;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.GenericDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * Drawee view whose image can be pinched, panned and zoomed; the zoom is drawn as a transform
 * over the fitted image.
 */
public class ZoomableDraweeView extends GenericDraweeView implements ZoomableController.Listener {

    private final ZoomableController zoomableController;

    public ZoomableDraweeView(Context context) {
        this(context, null);
    }

    public ZoomableDraweeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        zoomableController = new AnimatedZoomableController(context);
        zoomableController.setListener(this);
    }

    public ZoomableController getZoomableController() {
        return zoomableController;
    }

    /**
     * The image bounds are updated once the final image is set, so zooming follows the loaded
     * image's fitted size.
     */
    @Override
    public void setController(@Nullable DraweeController draweeController) {
        // Only an AbstractDraweeController accepts the listener; other controllers are set without
        // it, and their bounds are then updated only on layout.
        if (draweeController instanceof AbstractDraweeController) {
            ((AbstractDraweeController) draweeController).addControllerListener(new BaseControllerListener<ImageInfo>() {
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    updateBounds();
                }
            });
        }
        super.setController(draweeController);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateBounds();
    }

    private void updateBounds() {
        RectF imageBounds = new RectF();
        // The hierarchy reports where the fitted image sits in the view. This unzoomed rectangle
        // is what the controller's limits and mapViewToImage measure against.
        getHierarchy().getActualImageBounds(imageBounds);
        zoomableController.setImageBounds(imageBounds);

        // The view bounds start at 0, 0 because the transform is applied in the view's own
        // coordinates.
        zoomableController.setViewBounds(new RectF(0, 0, getWidth(), getHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring the saved state after the concat keeps the zoom from applying to anything
        // drawn on this canvas afterwards.
        int saveCount = canvas.save();
        canvas.concat(zoomableController.getTransform());
        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = zoomableController.onTouchEvent(event);

        // While zoomed, the parent (such as a pager) must not take the pan over.
        if (zoomableController.getScaleFactor() > 1f && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // A touch the controller declines, such as any touch while an animation runs, falls
        // through to the normal view handling.
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void onTransformChanged(android.graphics.Matrix transform) {
        // A redraw is enough, because onDraw reads the current transform each time.
        invalidate();
    }
}
