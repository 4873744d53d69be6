/*
 * Bottom sheet in which the current member reports present, absent or maybe for one activity, with
 * an optional comment. The constructor prefills the choice and comment from the member's existing
 * attendance, wires the category, confirm and cancel buttons and the comment field, then draws the
 * state. Each category click stores selectedCategory and calls updateButtons, which clears every
 * highlight, colours only the chosen icon and enables confirm once a category exists. Confirm
 * sends a register request through VolleyFeedLoader behind a loading overlay. On success the
 * choice is copied back into the activity's attendance and the sheet is dismissed; on failure the
 * overlay is hidden so the user can retry.
 */
package nl.alvinor.socie.module.allunited.activities.playerreportpresence;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendanceCategory;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityRegisterInput;
import nl.alvinor.socie.module.allunited.activities.ActivityHeaderView;
import nl.alvinor.socie.util.UtilAnalytics;

public class ReportPresenceBottomSheet extends BottomSheetDialog {

    private final String moduleId;
    private final AllUnitedActivity activity;

    /**
     * Null until the user picks a category or one is loaded from an existing attendance; confirm
     * stays disabled while it is null.
     */
    private AllUnitedActivityAttendanceCategory selectedCategory;

    private final ReportPresenceButton presentButton;
    private final ReportPresenceButton absentButton;
    private final ReportPresenceButton maybeButton;
    private final EditText commentEditText;
    private final Button confirmButton;
    private final Button cancelButton;
    /**
     * Overlay shown while the register request is in flight and hidden again if it fails.
     */
    private final View loadingAnimationViewGroup;

    public ReportPresenceBottomSheet(Context context, String moduleId, AllUnitedActivity activity) {
        super(context, R.style.Redesign2020_BottomSheetDialogThemeSecondaryGray);
        // The content view must be set before the findViewById calls below, or those calls find
        // nothing.
        setContentView(R.layout.report_presence_bottom_sheet);

        presentButton = findViewById(R.id.present_button);
        absentButton = findViewById(R.id.absent_button);
        maybeButton = findViewById(R.id.maybe_button);
        commentEditText = findViewById(R.id.comment_edit_text);
        confirmButton = findViewById(R.id.confirm_button);
        cancelButton = findViewById(R.id.cancel_button);
        loadingAnimationViewGroup = findViewById(R.id.loading_animation_view_group);

        this.moduleId = moduleId;
        this.activity = activity;

        // Prefills from an earlier registration so the sheet reopens with the stored answer;
        // without one the sheet starts with no selection.
        if (activity.currentMembershipAttendance != null) {
            selectedCategory = activity.currentMembershipAttendance.category;
            commentEditText.setText(activity.currentMembershipAttendance.comment);
        }

        // initEditText adds its watcher after the prefill text was set, so that text triggers no
        // updateButtons; updateView runs it explicitly instead.
        initButtons();
        initEditText();
        updateView();

        // Keeps the sheet fully expanded and turns off dragging, so the user cannot drag it to a
        // collapsed or dismissed state.
        getBehavior().setDraggable(false);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void initButtons() {
        presentButton.setIcon(R.string.fa_check);
        presentButton.setText(R.string.event_present);
        presentButton.setOnClickListener(new OnPresentClickListener());

        absentButton.setIcon(R.string.fa_times);
        absentButton.setText(R.string.event_absent);
        absentButton.setOnClickListener(new OnAbsentClickListener());

        maybeButton.setIcon(R.string.fa_question);
        maybeButton.setText(R.string.event_maybe);
        maybeButton.setOnClickListener(new OnMaybeClickListener());

        confirmButton.setOnClickListener(new OnConfirmClickListener());
        cancelButton.setOnClickListener(new OnCancelClickListener());
    }

    private void initEditText() {
        commentEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Redraws the buttons on every edit; the result depends only on selectedCategory,
                // so typing never changes whether confirm is enabled.
                updateButtons();
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        TextViewHelper.enableScrollingInsideScrollView(commentEditText);
    }

    private void updateView() {
        updateHeader();
        updateButtons();
    }

    private void updateHeader() {
        ActivityHeaderView headerView = findViewById(R.id.header_view);
        headerView.setActivity(activity);
    }

    /**
     * Always resets first so a previous highlight is cleared; for example, switching from PRESENT
     * to ABSENT returns the present icon to the default background and colours only the absent one
     * red.
     */
    private void updateButtons() {
        resetButtons();

        if (selectedCategory != null) {
            if (selectedCategory == AllUnitedActivityAttendanceCategory.PRESENT) {
                Drawable backgroundPresent = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_green);
                presentButton.setIconBackground(backgroundPresent);
            } else if (selectedCategory == AllUnitedActivityAttendanceCategory.ABSENT) {
                Drawable backgroundAbsent = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_red);
                absentButton.setIconBackground(backgroundAbsent);
            } else if (selectedCategory == AllUnitedActivityAttendanceCategory.MAYBE) {
                Drawable backgroundExcused = ContextCompat.getDrawable(getContext(), R.drawable.btn_primary_yellow);
                maybeButton.setIconBackground(backgroundExcused);
            }
            // Any non-null category enables confirm.
            confirmButton.setEnabled(true);
        }
    }

    private void resetButtons() {
        Drawable backgroundDefault = ContextCompat.getDrawable(getContext(), R.drawable.bg_txt_secondary);
        presentButton.setIconBackground(backgroundDefault);
        absentButton.setIconBackground(backgroundDefault);
        maybeButton.setIconBackground(backgroundDefault);
        // Confirm is disabled here and enabled again only by updateButtons when a category is
        // selected.
        confirmButton.setEnabled(false);
    }

    private class OnPresentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectedCategory = AllUnitedActivityAttendanceCategory.PRESENT;
            updateButtons();
        }
    }

    private class OnAbsentClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            selectedCategory = AllUnitedActivityAttendanceCategory.ABSENT;
            updateButtons();
        }
    }

    private class OnMaybeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            selectedCategory = AllUnitedActivityAttendanceCategory.MAYBE;
            updateButtons();
        }
    }

    private class OnConfirmClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The overlay stays visible until the failure callback hides it or a success dismisses
            // the sheet.
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);

            AllUnitedActivityRegisterInput input = new AllUnitedActivityRegisterInput();
            input.activityId = activity.id;
            input.functionId = activity.functionId;
            input.category = selectedCategory;
            input.comment = commentEditText.getText().toString();

            // Passing the existing attendanceId ties the request to the earlier registration; for
            // a first registration the field is left unset.
            if (activity.currentMembershipAttendance != null) {
                input.attendanceId = activity.currentMembershipAttendance.attendanceId;
            }

            OnConfirmedListener onConfirmedListener = new OnConfirmedListener(getContext());
            new VolleyFeedLoader(onConfirmedListener, getContext()).registerAllUnitedActivity(moduleId, input);

            // Marks both the activity id and the module-plus-activity key for refresh in
            // DataController; this runs right after the request is sent, before its outcome is
            // known.
            DataController.getInstance().setObjectIdToUpdate(activity.id);
            DataController.getInstance().setObjectIdToUpdate(moduleId + activity.id);
        }

    }

    private final class OnConfirmedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnConfirmedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Void response) {
            // Only an existing attendance is patched locally, so a first registration leaves the
            // activity object unchanged here; the comment is read again from the field at response
            // time.
            if (activity.currentMembershipAttendance != null) {
                activity.currentMembershipAttendance.category = selectedCategory;
                activity.currentMembershipAttendance.comment = commentEditText.getText().toString();
            }

            dismiss();

            // Logged only after a successful response.
            UtilAnalytics.logEvent(getContext(), "ALLUNITED_ACTIVITY_REGISTERED");
        }

        @Override
        public void onRequestFailed(int responseCode, ErrorMessage errorMessage) {
            // Lets the base listener handle the error first; the sheet stays open with its
            // selection, so confirm can be pressed again.
            super.onRequestFailed(responseCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }

    }

    private class OnCancelClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            dismiss();
        }
    }
}
