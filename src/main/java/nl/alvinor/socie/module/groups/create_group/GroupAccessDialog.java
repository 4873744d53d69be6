/*
 * Bottom-sheet dialog that offers PUBLIC and PRIVATE access as two option rows, with the current
 * access shown as checked. Tapping a row passes that access to OnAccessOptionClickListener and
 * closes the dialog; the cancel button closes it without a choice.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.content.Context;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.groups.GroupAccess;

public class GroupAccessDialog extends BottomSheetDialog {

    private OnAccessOptionClickListener onAccessOptionClickListener;

    public GroupAccessDialog(Context context, GroupAccess selectedAccess) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);

        setContentView(R.layout.group_access_dialog);

        GroupOptionView publicAccessOptionView = findViewById(R.id.public_access_option_view);
        publicAccessOptionView.setIconText(R.string.fa_globe_europe);
        publicAccessOptionView.setTitleText(R.string.common_public_access);
        publicAccessOptionView.setDescriptionText(R.string.groups_public_access_description);
        // Anything other than PRIVATE, null included, checks the public row. The private row uses
        // the opposite test, so exactly one row is checked.
        publicAccessOptionView.setChecked(selectedAccess != GroupAccess.PRIVATE);
        publicAccessOptionView.setOnClickListener((v) -> {
            // The callback and the dismiss both sit inside the null check, so
            // setOnOptionClickListener has to be called before show for a tap to do anything.
            if (onAccessOptionClickListener != null) {
                onAccessOptionClickListener.onClick(GroupAccess.PUBLIC);
                dismiss();
            }
        });

        GroupOptionView privateAccessOptionView = findViewById(R.id.private_access_option_view);
        privateAccessOptionView.setIconText(R.string.fa_lock);
        privateAccessOptionView.setTitleText(R.string.common_private_access);
        privateAccessOptionView.setDescriptionText(R.string.groups_private_access_description);
        privateAccessOptionView.setChecked(selectedAccess == GroupAccess.PRIVATE);
        privateAccessOptionView.setOnClickListener((v) -> {
            if (onAccessOptionClickListener != null) {
                onAccessOptionClickListener.onClick(GroupAccess.PRIVATE);
                dismiss();
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener((v) -> dismiss());
    }

    /*
    |--------------------------------------------------------------------------
    | public methods
    |--------------------------------------------------------------------------
    */
    public void setOnOptionClickListener(OnAccessOptionClickListener onAccessOptionClickListener) {
        this.onAccessOptionClickListener = onAccessOptionClickListener;
    }

    /*
    |--------------------------------------------------------------------------
    | interfaces
    |--------------------------------------------------------------------------
    */
    @FunctionalInterface
    public interface OnAccessOptionClickListener {

        void onClick(GroupAccess access);

    }

}
