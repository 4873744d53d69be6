package nl.alvinor.socie.helper;

import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.lang.reflect.Field;

/**
 * Tweaks to ViewPager2 behaviour that the class offers no setting for.
 */
public final class ViewPagerHelper {

    /**
     * How much further a finger has to move before the pager takes the swipe.
     */
    private static final int TOUCH_SLOP_FACTOR = 3;

    private ViewPagerHelper() {
        // not initializable
    }

    /**
     * Makes the pager take a swipe only after a longer horizontal move, so vertical scrolling and
     * horizontal lists inside its pages are not interrupted by accidental page changes. ViewPager2
     * has no setting for this; the touch slop of its inner RecyclerView is raised instead.
     */
    public static void lowerSwipeSensitivity(ViewPager2 viewPager) {
        // ViewPager2 keeps its RecyclerView as its first child; if that child is something else,
        // nothing is changed.
        View child = viewPager.getChildAt(0);
        if (!(child instanceof RecyclerView)) {
            return;
        }
        try {
            // mTouchSlop is private to RecyclerView. If the field is absent, the catch only logs
            // and the default slop stays.
            Field touchSlopField = RecyclerView.class.getDeclaredField("mTouchSlop");
            touchSlopField.setAccessible(true);
            int touchSlop = (int) touchSlopField.get(child);
            // A slop of 8 px becomes 24 px. Calling twice multiplies again, to 72 px.
            touchSlopField.set(child, touchSlop * TOUCH_SLOP_FACTOR);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            Log.e("ViewPagerHelper", "Could not change the touch slop: " + e.getMessage());
        }
    }
}
