package nl.alvinor.socie.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * Use this Listener to set on an OnClick listener, and then close the bottomsheet.
 * Just set it as the view his onclick and that's it.
 */
public class CloseBottomSheetOnClickListener implements View.OnClickListener {

    private final View.OnClickListener onClickListener;
    /**
     * Not final so the dialog reference is only set by the constructors; both require a non-null
     * dialog because onClick dismisses it unconditionally.
     */
    private Dialog dialog;

    public CloseBottomSheetOnClickListener(Dialog dialog) {
        this.dialog = dialog;
        this.onClickListener = null;
    }
    public CloseBottomSheetOnClickListener(Dialog dialog, View.OnClickListener onClickListener) {
        this.dialog = dialog;
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View view) {
        // Close the BottomSheet, and run the onClick if that is sent with the listener.
        dialog.dismiss();

        // The wrapped listener runs after dismissal, so it must not rely on the bottom sheet still
        // being shown.
        if(this.onClickListener != null) {
            this.onClickListener.onClick(view);
        }
    }
}
