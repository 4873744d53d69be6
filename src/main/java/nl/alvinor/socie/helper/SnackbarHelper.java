/*
 * Builds and shows styled Material snackbars for errors and successes. Every public overload ends
 * in show(), passing a background colour and an optional action. The string-resource overloads
 * first resolve the text through the context and do nothing for a null context. show() looks up
 * the host activity and picks a parent view: the coordinator layout, else the content root. It
 * applies white text, long duration, a slide animation and up to four lines, then anchors the
 * snackbar above the bottom navigation if that is visible.
 */
package nl.alvinor.socie.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.util.Util;

/**
 * Snackbars in the app's style: red for errors, green for successes, white text. They show in the
 * activity of the given context, above its bottom navigation when that is visible; without an
 * activity nothing is shown.
 */
public final class SnackbarHelper {

    private SnackbarHelper() {
        // not initializable
    }

    public static void showSocieErrorSnackbar(Context context, @StringRes int stringRes) {
        if (context != null) {
            showSocieErrorSnackbar(context, context.getString(stringRes));
        }
    }

    public static void showSocieErrorSnackbar(Context context, CharSequence text) {
        // A buttonRes of 0 means no action button; show() checks for that value.
        show(context, text, R.color.btnPrimaryRed, 0, null);
    }

    /**
     * Falls back to the generic request-failed text when the message is null or empty.
     */
    public static void showSocieErrorSnackbar(Context context, ErrorMessage errorMessage) {
        // A null context returns before the message is read, so no fallback text is resolved.
        if (context == null) {
            return;
        }
        if (errorMessage == null || TextUtils.isEmpty(errorMessage.getErrorMessage())) {
            showSocieErrorSnackbar(context, R.string.common_request_failed);
        } else {
            showSocieErrorSnackbar(context, errorMessage.getErrorMessage());
        }
    }

    public static void showSocieSuccessSnackbar(Context context, @StringRes int stringRes) {
        if (context != null) {
            showSocieSuccessSnackbar(context, context.getString(stringRes));
        }
    }

    public static void showSocieSuccessSnackbar(Context context, CharSequence text) {
        show(context, text, R.color.btnPrimaryGreen, 0, null);
    }

    /**
     * A success snackbar with a button, e.g. to view what was just created.
     */
    public static void showSocieSuccessSnackbarWithButton(Context context, @StringRes int stringRes, @StringRes int buttonRes, View.OnClickListener onButtonClickListener) {
        if (context != null) {
            show(context, context.getString(stringRes), R.color.btnPrimaryGreen, buttonRes, onButtonClickListener);
        }
    }

    private static void show(Context context, CharSequence text, @ColorRes int backgroundColorRes, @StringRes int buttonRes, View.OnClickListener onButtonClickListener) {
        Activity activity = Util.getActivityByContext(context);
        // A missing or finishing activity is skipped so that no snackbar is shown in a screen that
        // is closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A CoordinatorLayout parent lets the snackbar use coordinator behaviour such as
        // swipe-to-dismiss. Activities without one fall back to the content root.
        View parent = activity.findViewById(R.id.coordinator_layout);
        if (parent == null) {
            parent = activity.findViewById(android.R.id.content);
        }
        if (parent == null) {
            return;
        }

        int white = ContextCompat.getColor(activity, R.color.white);

        Snackbar snackbar = Snackbar.make(parent, text, BaseTransientBottomBar.LENGTH_LONG);
        snackbar.setBackgroundTint(ContextCompat.getColor(activity, backgroundColorRes));
        snackbar.setTextColor(white);
        snackbar.setAnimationMode(BaseTransientBottomBar.ANIMATION_MODE_SLIDE);

        // The message TextView is looked up by the Material library's id to raise its line limit
        // to four, so longer error texts are not cut short. If the view is not found, the default
        // limit stays.
        TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        if (textView != null) {
            textView.setMaxLines(4);
        }

        // 0 is the no-action marker from the plain overloads. The action text is made white to
        // match the message.
        if (buttonRes != 0) {
            snackbar.setAction(buttonRes, onButtonClickListener);
            snackbar.setActionTextColor(white);
        }

        View bottomNavigationView = activity.findViewById(R.id.bottom_navigation_view);
        // The anchor lifts the snackbar above the navigation bar instead of covering it. A bar
        // that is not visible is ignored, so the snackbar keeps its normal bottom position.
        if (bottomNavigationView != null && bottomNavigationView.getVisibility() == View.VISIBLE) {
            snackbar.setAnchorView(bottomNavigationView);
        }

        snackbar.show();
    }
}
