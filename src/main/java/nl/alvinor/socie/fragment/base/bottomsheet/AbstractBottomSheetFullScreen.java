/*
 * Full-screen bottom sheet dialog that the user cannot swipe away and that tracks unsaved edits.
 * onCreateDialog builds the dialog, and initDialog keeps it expanded and stretches it to full
 * height. onViewCreated makes it non-cancelable, so swipes snap back and back presses go through
 * cancel. cancel either dismisses at once or, when madeChanges is set, shows a one-option sheet
 * offering to discard changes. saveWithStateLoss notifies the optional save listener and
 * dismisses; subclasses flag edits through madeChanges or MadeChangesTextWatcher.
 */
package nl.alvinor.socie.fragment.base.bottomsheet;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.base.BottomSheetOption;

public class AbstractBottomSheetFullScreen extends BottomSheetDialogFragment {

    /**
     * Set by madeChanges or the text watcher; decides whether cancel asks before closing.
     */
    private boolean madeChanges;

    private OnBottomSheetSaveListener onBottomSheetSaveListener;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Stops the dialog from closing on an outside touch or back press, and makes the sheet
        // callback snap it back to expanded.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {

            @Override
            public void onBackPressed() {
                // Back presses are also routed to cancel so the discard prompt can appear.
                super.onBackPressed();

                AbstractBottomSheetFullScreen.this.cancel();
            }

        };

        initDialog(dialog);

        return dialog;
    }

    public void cancel() {
        // With changes made, a sheet with a single red discard option is shown; choosing it closes
        // that sheet and then this fragment.
        if (madeChanges) {
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setIcon(getString(R.string.fa_trash_alt));
            bottomSheetOption.setLabel(getString(R.string.common_discard_changes));
            bottomSheetOption.setIconTextColor(getResources().getColor(R.color.txtRed));
            bottomSheetOption.setLabelTextColor(getResources().getColor(R.color.txtRed));
            bottomSheetOption.setIconBackgroundResource(R.drawable.btn_secondary_red_large);

            List<BottomSheetOption> optionList = new ArrayList<>();
            optionList.add(bottomSheetOption);

            GenericBottomSheet genericBottomSheet = new GenericBottomSheet(requireContext());
            genericBottomSheet.setBottomSheetOptions(optionList);
            genericBottomSheet.setCloseButtonText(getString(R.string.common_cancel));
            genericBottomSheet.show();

            bottomSheetOption.setOnClickListener(bottomSheetOptionView -> {
                genericBottomSheet.dismiss();

                dismiss();
            });
        } else {
            // Without changes the fragment closes at once. The state-loss variant avoids an
            // exception when the state is already saved.
            dismissAllowingStateLoss();
        }
    }

    public void madeChanges() {
        madeChanges(true);
    }

    public void madeChanges(boolean madeChanges) {
        this.madeChanges = madeChanges;
    }

    protected boolean isChangesMade() {
        return madeChanges;
    }

    protected void initDialog(BottomSheetDialog bottomSheetDialog) {
        // Starts expanded with zero peek height, and adjust-resize shrinks the window for the
        // keyboard. The show listener stretches the material sheet container, which exists once
        // the dialog is shown, to full height.
        bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDialog.getBehavior().setPeekHeight(0, false);
        bottomSheetDialog.getBehavior().addBottomSheetCallback(new FullScreenBottomSheetCallback(bottomSheetDialog));
        bottomSheetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        bottomSheetDialog.setOnShowListener(dialog1 -> {
            FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

            if (bottomSheet != null) {
                ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;

                bottomSheet.setLayoutParams(layoutParams);
            }
        });
    }

    public void saveWithStateLoss() {
        // The listener runs before the dismiss; without a listener the sheet just closes.
        if (onBottomSheetSaveListener != null) {
            onBottomSheetSaveListener.save();
        }

        dismissAllowingStateLoss();
    }

    public void setOnBottomSheetSaveListener(OnBottomSheetSaveListener onBottomSheetSaveListener) {
        this.onBottomSheetSaveListener = onBottomSheetSaveListener;
    }

    /**
     * Attach it to text fields so that any edit sets the change flag.
     */
    public class MadeChangesTextWatcher extends TextWatcherAdapter {

        @Override
        public void afterTextChanged(Editable editable) {
            madeChanges();
        }

    }

    private final class FullScreenBottomSheetCallback extends BottomSheetBehavior.BottomSheetCallback {

        private final BottomSheetDialog bottomSheetDialog;

        private FullScreenBottomSheetCallback(BottomSheetDialog bottomSheetDialog) {
            this.bottomSheetDialog = bottomSheetDialog;
        }

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            // While non-cancelable, every state other than dragging, such as collapsed or hidden,
            // is reset to expanded, so the sheet can be dragged but not dropped. When cancelable,
            // collapsing goes through cancel.
            if (!isCancelable() && newState != BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheetDialog.getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
            } else if (isCancelable() && newState == BottomSheetBehavior.STATE_COLLAPSED) {
                cancel();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }

    }

}
