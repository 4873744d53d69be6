/*
 * Builds a borderless dialog from a layout: a transparent window, an icon in an oval filled with
 * the chosen or primary colour and drawn in a contrasting colour, and the message below it. init
 * and setColor must be called before the dialog is created, since onCreateDialog reads their
 * fields then. With autoDismiss, onStart posts a dismissal on the main thread after two seconds,
 * and onStop removes it, so a dialog that was already stopped is not closed later by that post.
 */
package nl.alvinor.socie.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;

/**
 * A short confirmation shown in the middle of the screen: an icon in a coloured circle above a
 * message. With autoDismiss it closes by itself after a moment, otherwise on a tap.
 */
public class DialogToast extends DialogFragment {

    private static final long AUTO_DISMISS_DELAY = 2000;

    private String icon;
    private boolean autoDismiss;
    private String message;
    /**
     * Boxed so that null can mean no colour was set.
     */
    private Integer color;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param icon "WALLET" or "CHECK"; any other name shows the check icon
     */
    public void init(String icon, boolean autoDismiss, String message) {
        this.icon = icon;
        this.autoDismiss = autoDismiss;
        this.message = message;
    }

    /**
     * Colour of the icon circle; without it the community's primary colour is used.
     */
    public void setColor(@ColorInt int color) {
        this.color = color;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(requireContext());
        View view = View.inflate(requireContext(), R.layout.dialog_toast, null);
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // Makes the window background transparent, so only the layout's own content is
            // visible.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        int circleColor = color != null ? color : ColorHelper.getPrimaryColor(requireContext());

        TextView iconTextView = view.findViewById(R.id.icon_text_view);
        FontAwesomeHelper.getInstance(requireContext()).setIconFa(iconTextView, getIconFa(icon));
        // The icon colour is derived from the circle colour so that it stays readable against it.
        iconTextView.setTextColor(ColorHelper.getForegroundColor(requireContext(), circleColor));
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(circleColor);
        iconTextView.setBackground(circle);

        TextView messageTextView = view.findViewById(R.id.message_text_view);
        messageTextView.setText(message);

        // dismissAllowingStateLoss is used here and for the timed close, so closing does not throw
        // once the fragment's state has been saved.
        view.setOnClickListener(v -> dismissAllowingStateLoss());
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (autoDismiss) {
            handler.postDelayed(this::dismissAllowingStateLoss, AUTO_DISMISS_DELAY);
        }
    }

    @Override
    public void onStop() {
        // Removes the pending auto-dismiss, along with anything else posted on this handler.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    private static String getIconFa(String icon) {
        if ("WALLET".equals(icon)) {
            return "FAS_f555";
        }
        return FontAwesomeHelper.FAS_CHECK;
    }
}
