/*
 * Dialog fragment that shows its content in a TopSheetDialog and, once its view exists, puts the
 * sheet in state 3 with zero peek height. A callback then forces state 3 back when a
 * non-cancelable sheet moves to any state other than 1, and dismisses a cancelable sheet on state
 * 4.
 */
package nl.alvinor.socie.fragment.topsheet.base;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialogFragment;

public class AbstractTopSheetFullscreen extends AppCompatDialogFragment {

    TopSheetDialog topSheetDialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because initDialog configures this same dialog later, from
        // onViewCreated.
        this.topSheetDialog = new TopSheetDialog(getContext(), getTheme());
        return this.topSheetDialog;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initDialog(topSheetDialog);
    }

    protected void initDialog(TopSheetDialog topSheetDialog){
        topSheetDialog.getBehavior().setState(3);
        topSheetDialog.getBehavior().setPeekHeight(0);
        topSheetDialog.getBehavior().setTopSheetCallback(new FullScreenTopSheetCallback(topSheetDialog));
        // Resize mode lets the window shrink for the soft keyboard instead of being covered by it.
        topSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private final class FullScreenTopSheetCallback extends TopSheetBehavior.TopSheetCallback {

        private final TopSheetDialog dialog;

        private FullScreenTopSheetCallback(TopSheetDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onStateChanged(@NonNull View topSheet, int newState) {
            // isCancelable is read on each state change, so a later setCancelable call takes
            // effect here.
            if (!isCancelable() && newState != 1) {
                // Keep the sheet expanded when it can't be cancelled.
                dialog.getBehavior().setState(3);
            } else if (isCancelable() && newState == 4) {
                dismiss();
            }
        }

        @Override
        public void onSlide(@NonNull View topSheet, float slideOffset) {
        }
    }
}
