/*
 * Shows the app's centered, long-duration toasts built from a custom layout, with optional icon
 * text, and keeps at most one of them on screen. The resource and error overloads resolve their
 * text and then call the text-and-icon overload. That overload first cancels every toast it has
 * recorded, then inflates, shows and records the new one. The error overloads fall back to a
 * generic request-failed string when no message text is present.
 */
package nl.alvinor.socie.helper;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import java.util.ArrayList;
import java.util.Collection;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.ErrorMessage;

public final class ToastHelper {

    /**
     * Holds toasts shown here so the next show call can cancel them; it is cleared on every cancel
     * pass before at most one new toast is added.
     */
    private static final Collection<Toast> EXISTING_TOASTS = new ArrayList<>();

    private ToastHelper() {
        /* do nothing */
    }

    public static void showSocieToast(@NonNull Context context, @StringRes int stringRes) {
        if (context != null) showSocieToast(context, context.getResources().getText(stringRes));
    }

    public static void showSocieToast(@NonNull Context context, @StringRes int stringRes, @StringRes int stringResIcon) {
        if (context != null) showSocieToast(context, context.getResources().getText(stringRes), context.getResources().getText(stringResIcon));
    }

    public static void showSocieToast(@NonNull Context context, @NonNull CharSequence text) {
        showSocieToast(context, text, null);
    }

    /**
     * Cancelling runs before the context and looper check, so a call that shows nothing still
     * removes the previous toast. The toast is built only on a thread that has a Looper, because
     * Toast needs one for its handler.
     */
    public static void showSocieToast(@NonNull Context context, @NonNull CharSequence text, CharSequence icon) {
        cancelExistingToasts();
        if (context != null && Looper.myLooper() != null) {
            View messageView = View.inflate(context, R.layout.toast_default, null);
            TextView textView = messageView.findViewById(R.id.text_toast);
            textView.setText(text);

            // Without icon text, the icon view keeps whatever visibility the layout gives it.
            if(icon != null) {
                TextView iconView = messageView.findViewById(R.id.text_toast_icon);
                iconView.setVisibility(View.VISIBLE);
                iconView.setText(icon);
            }

            Toast toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(messageView);
            toast.show();
            EXISTING_TOASTS.add(toast);
        }
    }

    private static void cancelExistingToasts() {
        for (Toast toast : EXISTING_TOASTS) {
            toast.cancel();
        }
        EXISTING_TOASTS.clear();
    }

    public static void showSocieErrorToast(@NonNull Context context, @StringRes int stringRes) {
        ErrorMessage message = new ErrorMessage();
        message.setErrorMessage(context.getString(stringRes));
        showSocieErrorToast(context, message);
    }

    public static void showSocieErrorToast(@NonNull Context context, ErrorMessage message) {
        showSocieErrorToast(context, message, null);
    }

    public static void showSocieErrorToast(@NonNull Context context, ErrorMessage message, CharSequence messageIcon) {
        if(context != null) {
            // A null message and empty message text both fall back to the common request-failed
            // string, so an error toast is never blank.
            if(message == null || TextUtils.isEmpty(message.getErrorMessage())) {
                showSocieToast(context, context.getResources().getString(R.string.common_request_failed), messageIcon);
            } else {
                showSocieToast(context, message.getErrorMessage() ,messageIcon);
            }
        }
    }

    /**
     * Resolves the icon text from a string resource and passes it on to the CharSequence-icon
     * overload.
     */
    public static void showSocieErrorToast(@NonNull Context context, ErrorMessage message, @StringRes int stringRes) {
        showSocieErrorToast(context, message, context.getString(stringRes));
    }
}
