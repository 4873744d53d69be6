/*
 * The constructor fixes the action, sets the title and button texts from it and, for a release
 * given no spot, looks up the member's own; send then issues the one matching request through
 * VolleyFeedLoader. OnShiftChangedListener ends the flow: on success it marks the shift, shows a
 * toast and dismisses the sheet, and on failure it undoes the waiting state so the member can try
 * again.
 */
package nl.alvinor.socie.module.allunited_shifts;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;

/**
 * Asks the member to confirm registering for a shift, taking over a spot another volunteer made
 * available, or making their own spot available, and sends that. The shift is then marked for
 * reloading, so the screens behind the sheet show the change when it closes.
 */
public class BottomSheetRegisterShift extends BottomSheetDialog {

    /**
     * Chooses the title, the button text and the request; in each switch any value not listed
     * falls to the register case.
     */
    public enum Action {
        REGISTER, TAKE_OVER, RELEASE
    }

    private final String moduleId;
    private final AllUnitedShift shift;
    private final Action action;
    private final AllUnitedShiftVolunteer volunteer;

    private final Button confirmButton;
    private final View progressBar;

    /**
     * No volunteer: enough for a register, and a release then finds the member's own spot.
     */
    public BottomSheetRegisterShift(@NonNull Context context, String moduleId, AllUnitedShift shift, Action action) {
        this(context, moduleId, shift, action, null);
    }

    /**
     * The volunteer is the spot to take over. For a release without one, the member's own spot on
     * the shift is released.
     */
    public BottomSheetRegisterShift(@NonNull Context context, String moduleId, AllUnitedShift shift, Action action, AllUnitedShiftVolunteer volunteer) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        setContentView(R.layout.bottom_sheet_register_shift);

        this.moduleId = moduleId;
        this.shift = shift;
        this.action = action;
        // Looked up once here; when the member holds no spot on the shift it stays null, and send
        // then only closes the sheet.
        if (volunteer == null && action == Action.RELEASE) {
            volunteer = ShiftHelper.getShiftVolunteerForMembership(shift, DataController.getInstance().getMeMembership());
        }
        this.volunteer = volunteer;

        TextView titleTextView = findViewById(R.id.title_text_view);
        TextView shiftTextView = findViewById(R.id.shift_text_view);
        confirmButton = findViewById(R.id.confirm_button);
        progressBar = findViewById(R.id.progress_bar);

        switch (action) {
            case TAKE_OVER:
                titleTextView.setText(R.string.allunited_shifts_take_over_title);
                confirmButton.setText(R.string.common_take_over);
                break;
            case RELEASE:
                titleTextView.setText(R.string.allunited_shifts_release_title);
                confirmButton.setText(R.string.common_make_available);
                break;
            default:
                titleTextView.setText(R.string.allunited_shifts_register_title);
                confirmButton.setText(R.string.common_register);
                break;
        }

        // Name and begin-end text are joined through the common_separate_dot string; when the
        // begin-end text is empty the name stands alone.
        String shiftText = shift.getName();
        if (!TextUtils.isEmpty(shift.getBeginEndText())) {
            shiftText = getContext().getString(R.string.common_separate_dot, shift.getName(), shift.getBeginEndText());
        }
        shiftTextView.setText(shiftText);

        confirmButton.setOnClickListener(v -> send());
        findViewById(R.id.cancel_button).setOnClickListener(v -> dismiss());
    }

    private void send() {
        // A release or take-over needs a spot; without one there is nothing to send.
        if (action != Action.REGISTER && volunteer == null) {
            dismiss();
            return;
        }

        // Disabled before the request so a second tap cannot send twice; only a failure enables it
        // again, since success dismisses the sheet.
        confirmButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);

        VolleyFeedLoader loader = new VolleyFeedLoader(new OnShiftChangedListener(getContext()), getContext());
        switch (action) {
            case TAKE_OVER:
                loader.takeOverAllUnitedShift(moduleId, shift, volunteer);
                break;
            case RELEASE:
                loader.releaseAllUnitedShift(moduleId, volunteer);
                break;
            default:
                loader.registerAllUnitedShift(moduleId, shift);
                break;
        }
    }

    private class OnShiftChangedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Object> {

        OnShiftChangedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Object response) {
            // Marks the shift's id as changed in DataController, then tells the member and closes.
            DataController.getInstance().setObjectIdToUpdate(shift.getId());
            ToastHelper.showSocieToast(getContext(), R.string.allunited_shifts_saved, R.string.fa_check);
            dismiss();
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);

            // Leaves the waiting state so the member can retry or cancel.
            progressBar.setVisibility(View.GONE);
            confirmButton.setEnabled(true);
        }
    }
}
