package nl.alvinor.socie.module.media.mediaviewer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.media.zoomable.AbstractAnimatedZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableController;
import nl.alvinor.socie.module.media.zoomable.ZoomableDraweeView;

/**
 * Turns gestures on a media page into dismiss and zoom actions: a vertical drag or fling moves the
 * view off screen and fades the background, a tap toggles the overlays, and a double tap zooms. It
 * also decides when the surrounding ViewPager2 may take horizontal swipes.
 */
public class MediaViewerTouchListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

    //The minimal velocity on the Y axis for a fling to move the view off screen
    private static final int MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y = 500;

    //The animation duration time
    private static final int ANIMATION_DURATION = 200;

    //The factor of what the image should be zoomed, when double tapped
    private static final float DOUBLE_TAP_ZOOM_FACTOR = 2f;

    //The view to swipe down to close
    private final View foregroundView;

    //The view to alpha the background with when swiping down
    private final View backgroundView;

    private final Fragment fragment;
    private final GestureDetector detector;
    private final View[] overlayViews;
    private final ViewPager2 viewPager;

    //Indicates that the view is already blocked from scrolling, to prevent the viewPager from forcibly overriding
    private boolean isBlockedByScroll;

    /**
     * The fragment's view must already exist and contain R.id.view_pager, because getView() is
     * dereferenced here. The overlay array is cloned, so later changes to the caller's array do
     * not reach this listener.
     */
    public MediaViewerTouchListener(Fragment fragment, View foregroundView, View backgroundView, View... overlayViews) {
        this.fragment = fragment;
        this.viewPager = fragment.getView().findViewById(R.id.view_pager);
        this.foregroundView = foregroundView;
        this.backgroundView = backgroundView;
        this.overlayViews = overlayViews.clone();

        detector = new GestureDetector(foregroundView.getContext(), this);
    }

    /**
     * Called on touch input. Will either go to an other gestureDetector, or reset the view positions.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The detector sees every event first. When it consumes one (tap, scroll, fling), the
        // snap-back and pager update below are skipped for that event.
        if (detector.onTouchEvent(event)) {
            return true;
        }
        // On release or cancel the dragged view snaps back, unless the image is zoomed. When
        // zoomed, the zoom controller keeps its own translation.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (!isZoomed()) {
                resetViews();
                return true;
            }
        }

        //There is no gesture recognized, so enable swipe if not zoomed
        if (foregroundView instanceof ZoomableDraweeView) {
            final ZoomableController zoomableController = ((ZoomableDraweeView) foregroundView).getZoomableController();
            // Page swiping is allowed only when no vertical drag has blocked it and the image is
            // not scaled above 1.
            viewPager.setUserInputEnabled(!isBlockedByScroll && zoomableController.getScaleFactor() <= 1f);
        }
        return v.performClick();
    }

    //Reset the views to their original position
    private void resetViews() {
        viewPager.setUserInputEnabled(true);
        // Clearing the flag lets a later onTouch re-enable the pager.
        isBlockedByScroll = false;
        foregroundView.animate().translationY(0).setDuration(ANIMATION_DURATION).start();

        // Set the opacity of the background back to 100%.
        backgroundView.animate().alpha(1).setDuration(ANIMATION_DURATION).start();

        // Set the opacity of the overlay views back to 100%.
        for (View view : overlayViews) {
            view.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
        }
    }

    /**
     * Called at the end of a tap gesture. Will fade the overlay if there is one.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        for (View view : overlayViews) {
            // Only an overlay at exactly 0 alpha fades back in. A partly faded overlay, for
            // example after a drag, fades out fully.
            if (view.getAlpha() == 0f) {
                // Set the opacity of the overlay view to 100%.
                view.animate().alpha(1).setDuration(ANIMATION_DURATION).start();
            } else {
                // Set the opacity of the overlay view to 0%.
                view.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
            }
        }
        return true;
    }

    /**
     * Called when an active movement has occurred. Will move the image with 1 finger
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // We don't want two-finger scrolling, and there should be some limitations on the scalefactor
        if ((e2.getPointerCount() == 1) && Math.abs(distanceY) > Math.abs(distanceX) && !isZoomed()) {
            // Disable the viewPager while image moves
            viewPager.setUserInputEnabled(false);
            // Keeps onTouch from re-enabling the pager while this drag is still in progress.
            isBlockedByScroll = true;
            // Both points are absolute, so the translation follows the finger's movement on screen
            foregroundView.setTranslationY(e2.getRawY() - e1.getRawY());

            // Set the opacity of the content views as the image moves out of the screen.
            updateBackgroundAlpha();
            return true;
        }
        return super.onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Convenience function, check if the item is zoomed.
     */
    private boolean isZoomed() {
        if (foregroundView instanceof ZoomableDraweeView) {
            final ZoomableController zoomableController = ((ZoomableDraweeView) foregroundView).getZoomableController();
            // Only animated controllers count as zoomed. Any other controller type never blocks
            // dragging.
            return zoomableController instanceof AbstractAnimatedZoomableController &&
                    zoomableController.getScaleFactor() > 1f;
        }
        return false;
    }

    //Update the background alpha depending on the movement of the image on the Y axis
    private void updateBackgroundAlpha() {
        float factor = 2;
        // The background reaches 0 alpha at half the view height, and the overlays reach it at a
        // quarter. For example, with height 1000 and translation 250, the background is 1 -
        // 250/500 = 0.5 and the overlays are 1 - 250/250 = 0.
        backgroundView.setAlpha(1f - Math.abs(foregroundView.getTranslationY()) / (foregroundView.getHeight() / factor));

        //The overlay views fade out twice as fast as the background
        factor = 4;
        for (View view : overlayViews) {
            view.setAlpha(1f - Math.abs(foregroundView.getTranslationY()) / (foregroundView.getHeight() / factor));
        }
    }

    /**
     * Called when a double-tap occurs. Will zoom in or out at the touched point.
     */
    @Override
    public boolean onDoubleTap(MotionEvent e) {
        if (foregroundView instanceof ZoomableDraweeView) {
            final ZoomableController zoomableController = ((ZoomableDraweeView) foregroundView).getZoomableController();
            if (zoomableController instanceof AbstractAnimatedZoomableController) {
                // Toggles the zoom: a zoomed image returns to scale 1, an unzoomed one goes to 2x.
                // The view-local touch point is mapped to image coordinates so that spot stays under the
                // finger.
                float scale = zoomableController.getScaleFactor() > 1f ? 1 : DOUBLE_TAP_ZOOM_FACTOR;
                PointF film = new PointF(e.getX(), e.getY());
                PointF image = ((AbstractAnimatedZoomableController) zoomableController).mapViewToImage(film);
                ((AbstractAnimatedZoomableController) zoomableController).zoomToPoint(scale, image, film, 7, ANIMATION_DURATION, null);
                return true;
            }
        }
        return super.onDoubleTap(e);
    }

    /**
     * Called when a fling occurs. Will move the image out there.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Only a mostly vertical fling faster than 500 px/s dismisses, and never while zoomed.
        // Slower flings fall through and are snapped back on ACTION_UP.
        if (Math.abs(velocityY) > Math.abs(velocityX) && Math.abs(velocityY) > MOVE_OF_SCREEN_MINIMAL_VELOCITY_Y && !isZoomed()) {
            // Constant, movement depends on finger position.
            moveOutOfScreenAndGoBack(e1.getRawY() - e2.getRawY());
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    /**
     * Animate the image out of the screen and call close.
     *
     * @param deltaY Whether to animate the image up.
     */
    private void moveOutOfScreenAndGoBack(float deltaY) {
        // This is an absolute Y target, one full view height below the screen, or above it when
        // negated.
        int moveTo = foregroundView.getHeight();
        if (deltaY > 0) {
            moveTo *= -1;
        }

        foregroundView.animate().y(moveTo).setDuration(ANIMATION_DURATION).setListener(new MoveOutOfScreenAnimatorListener()).start();
        // Set the opacity of the content views to 0%.
        backgroundView.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        for (View view : overlayViews) {
            view.animate().alpha(0f).setDuration(ANIMATION_DURATION).start();
        }
    }

    private class MoveOutOfScreenAnimatorListener extends AnimatorListenerAdapter {
        @Override
        public void onAnimationEnd(Animator animation) {
            // Only a DialogFragment is dismissed. With any other fragment the view stays off
            // screen and faded.
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).dismissAllowingStateLoss();
            }
        }
    }
}
