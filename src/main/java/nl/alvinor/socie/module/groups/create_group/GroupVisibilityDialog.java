/*
 * Bottom sheet offering two visibility choices, visible and hidden, each built from a
 * GroupOptionView, plus a cancel button. The passed-in visibility decides which row starts
 * checked. Picking a row reports the choice through the listener set with setOnOptionClickListener
 * and closes the sheet.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.GroupVisibility;

public class GroupVisibilityDialog extends BottomSheetDialog {

    private OnVisibilityOptionClickListener listener;

    public GroupVisibilityDialog(@NonNull Context context, GroupVisibility groupVisibility) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.group_visibility_dialog);

        GroupOptionView visibleVisibilityOptionView = findViewById(R.id.visible_visibility_option_view);
        visibleVisibilityOptionView.setIconText(R.string.fa_eye);
        visibleVisibilityOptionView.setTitleText(R.string.common_visible);
        visibleVisibilityOptionView.setDescriptionText(R.string.groups_visible_description);
        // Any value other than HIDDEN, including null, checks the visible row, so exactly one row
        // starts checked.
        visibleVisibilityOptionView.setChecked(groupVisibility != GroupVisibility.HIDDEN);
        // Replaces the row's own toggle listener, so the check mark does not flip here. With no
        // listener set, a click neither reports nor dismisses.
        visibleVisibilityOptionView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onClick(GroupVisibility.VISIBLE);
                dismiss();
            }
        });

        GroupOptionView hiddenVisibilityOptionView = findViewById(R.id.hidden_visibility_option_view);
        hiddenVisibilityOptionView.setIconText(R.string.fa_eye_slash);
        hiddenVisibilityOptionView.setTitleText(R.string.common_hidden);
        hiddenVisibilityOptionView.setDescriptionText(R.string.groups_hidden_description);
        hiddenVisibilityOptionView.setChecked(groupVisibility == GroupVisibility.HIDDEN);
        hiddenVisibilityOptionView.setOnClickListener((v) -> {
            if (listener != null) {
                listener.onClick(GroupVisibility.HIDDEN);
                dismiss();
            }
        });

        View cancelButton = findViewById(R.id.cancel_button);
        // Cancel closes the sheet without calling the listener.
        cancelButton.setOnClickListener((v) -> dismiss());
    }

    public void setOnOptionClickListener(OnVisibilityOptionClickListener listener) {
        this.listener = listener;
    }

    @FunctionalInterface
    public interface OnVisibilityOptionClickListener {

        void onClick(GroupVisibility visibility);

    }

}
