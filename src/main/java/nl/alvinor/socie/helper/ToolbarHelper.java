package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Menu;
import android.view.View;
import android.view.Window;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.util.Util;

/**
 * Colours toolbars and the status bar, and gives fragment toolbars their back arrow.
 */
public final class ToolbarHelper {

    /**
     * Only static helpers; there is no instance state.
     */
    private ToolbarHelper() {
        // not initializable
    }

    /**
     * A toolbar in the community's primary colour.
     */
    public static void init(Toolbar toolbar) {
        // The primary colour is read from the toolbar's own context, so the colour overload sets
        // the back arrow and foreground the same way.
        init(toolbar, ColorHelper.getPrimaryColor(toolbar.getContext()));
    }

    public static void init(Toolbar toolbar, String title) {
        // Init runs first; the title colour it sets still applies, because Toolbar keeps that
        // colour for any title set afterwards.
        init(toolbar);
        toolbar.setTitle(title);
    }

    /**
     * Paints the background and gives title, back arrow and menu icons the colour that reads well
     * on it.
     *
     * Inside MainActivity the back arrow is only shown when the selected tab can go back, and it
     * navigates up in that tab. In other hosts the arrow is always shown and acts as back.
     */
    public static void init(Toolbar toolbar, @ColorInt int backgroundColor) {
        Context context = toolbar.getContext();
        toolbar.setBackgroundColor(backgroundColor);

        // A null controller means the toolbar sits outside a navigation host, so the arrow is
        // always shown.
        NavController navController = NavigationHelper.getNavController(context);
        // Shown when there is no controller or there is an entry to go back to; on a tab's start
        // destination the arrow is cleared.
        if (navController == null || navController.getPreviousBackStackEntry() != null) {
            TextDrawable backDrawable = FontAwesomeHelper.getDrawable(context, R.string.fa_arrow_left);
            toolbar.setNavigationIcon(backDrawable);
            toolbar.setNavigationContentDescription(R.string.common_back);
            if (navController != null) {
                toolbar.setNavigationOnClickListener(v -> navController.navigateUp());
            } else {
                // When no activity lies behind the context, the arrow is shown but does nothing
                // when tapped.
                Activity activity = Util.getActivityByContext(context);
                if (activity != null) {
                    toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
                }
            }
        } else {
            // Clears an arrow left by an earlier init of the same toolbar.
            toolbar.setNavigationIcon(null);
        }

        // Must run after the navigation icon is set, because setForegroundColor only tints the
        // icon that is present at that moment.
        setForegroundColor(toolbar, ColorHelper.getForegroundColor(context, backgroundColor));
    }

    /**
     * Sets the activity's toolbar (R.id.toolbar) as its action bar, with an up arrow.
     */
    public static void init(AppCompatActivity activity, String title, @ColorInt int backgroundColor) {
        // Always shows the up arrow.
        Toolbar toolbar = initActionBar(activity, title, true);
        toolbar.setBackgroundColor(backgroundColor);
        // Runs after initActionBar, so the up indicator it set is tinted as well.
        setForegroundColor(toolbar, ColorHelper.getForegroundColor(activity, backgroundColor));
    }

    /**
     * Sets the activity's toolbar (R.id.toolbar) as its action bar, in the primary colour.
     */
    public static void init(AppCompatActivity activity, String title, boolean displayHomeAsUp) {
        Toolbar toolbar = initActionBar(activity, title, displayHomeAsUp);
        int backgroundColor = ColorHelper.getPrimaryColor(activity);
        toolbar.setBackgroundColor(backgroundColor);
        setForegroundColor(toolbar, ColorHelper.getForegroundColor(activity, backgroundColor));
    }

    private static Toolbar initActionBar(AppCompatActivity activity, String title, boolean displayHomeAsUp) {
        // Precondition: the layout holds a Toolbar with id toolbar. Callers use the result without
        // a null check.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(displayHomeAsUp);
            // Without this, the default up arrow would show instead of the glyph.
            if (displayHomeAsUp) {
                actionBar.setHomeAsUpIndicator(FontAwesomeHelper.getDrawable(activity, R.string.fa_arrow_left));
            }
        }
        return toolbar;
    }

    /**
     * Only the up arrow goes; the title and the toolbar stay.
     */
    public static void hideHomeAsUp(AppCompatActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    /**
     * Colours the title, subtitle, back arrow, overflow icon and the icons of the menu items
     * present now.
     */
    public static void setForegroundColor(Toolbar toolbar, @ColorInt int color) {
        toolbar.setTitleTextColor(color);
        toolbar.setSubtitleTextColor(color);

        Drawable navigationIcon = toolbar.getNavigationIcon();
        if (navigationIcon != null) {
            // mutate() keeps the tint from spreading to other drawables that share the same state.
            navigationIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        Drawable overflowIcon = toolbar.getOverflowIcon();
        if (overflowIcon != null) {
            overflowIcon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }

        // Items added later, for example by a later menu inflate, keep their own colour; call
        // again after inflating.
        Menu menu = toolbar.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            Drawable icon = menu.getItem(i).getIcon();
            if (icon != null) {
                icon.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }

    /**
     * Paints the status bar when the calling fragment has become the primary one, in the primary
     * colour.
     */
    public static void updateStatusBarColor(Context context, boolean isPrimaryNavigationFragment) {
        // A detached fragment passes a null context, and then nothing is painted.
        if (context != null) {
            updateStatusBarColor(context, isPrimaryNavigationFragment, ColorHelper.getPrimaryColor(context));
        }
    }

    public static void updateStatusBarColor(Context context, boolean isPrimaryNavigationFragment, @ColorInt int color) {
        Activity activity = Util.getActivityByContext(context);
        // Only the primary navigation fragment paints, so a fragment behind another does not
        // overwrite the visible one's colour.
        if (isPrimaryNavigationFragment && activity instanceof FragmentActivity) {
            paintStatusBar((FragmentActivity) activity, color);
        }
    }

    /**
     * Status bar icons are dark on a light colour and light on a dark one.
     */
    public static void paintStatusBar(FragmentActivity activity, @ColorInt int color) {
        if (activity != null) {
            paintStatusBar(activity, color, ColorHelper.getForegroundColor(activity, color));
        }
    }

    /**
     * Keeps the other system UI flags of the decor view, such as a full screen layout.
     */
    public static void paintStatusBar(FragmentActivity activity, @ColorInt int color, @ColorInt int foregroundColor) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        window.setStatusBarColor(color);

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23; below that only the background
        // colour changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = window.getDecorView();
            int flags = decorView.getSystemUiVisibility();
            // A dark foreground means a light background, so dark status bar icons are requested.
            if (ColorHelper.isDarkColor(foregroundColor)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
