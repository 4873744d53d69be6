/*
 * Puts text on the system clipboard as plain text, optionally followed by a toast, and builds
 * click listeners that do the same.
 */
package nl.alvinor.socie.helper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import nl.alvinor.socie.R;

public final class ClipboardHelper {

    private ClipboardHelper() {
        // not initializable
    }

    /**
     * Defaults to showing the confirmation toast.
     */
    public static void copyToClipBoard(Context context, String text) {
        copyToClipBoard(context, text, true);
    }

    /**
     * Copies the text as plain text; with showConfirmation a "Copied" toast follows.
     */
    public static void copyToClipBoard(Context context, String text, boolean showConfirmation) {
        // A null context or text leaves the clipboard unchanged.
        if (context == null || text == null) {
            return;
        }
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            // The text also serves as the clip's label.
            clipboardManager.setPrimaryClip(ClipData.newPlainText(text, text));
            if (showConfirmation) {
                ToastHelper.showSocieToast(context, R.string.common_copied, R.string.fa_check);
            }
        }
    }

    /**
     * A click listener that copies the text.
     */
    public static View.OnClickListener getClickListener(Context context, String text) {
        // The context and text are captured when the listener is built, and each click copies them
        // again and shows the toast.
        return view -> copyToClipBoard(context, text);
    }
}
