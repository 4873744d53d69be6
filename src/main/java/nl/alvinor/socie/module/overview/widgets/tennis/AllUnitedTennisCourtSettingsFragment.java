/*
 * Shows a full-screen bottom sheet where the user picks a tennis court status (playable, closed or
 * other) and whether courts reopen the next day or manually, then sends that choice to the server.
 * The initial check states come from the serialized widget and court status passed in through the
 * newInstance arguments. The three status options act as one group and the two reopen options as
 * another: clicking an option checks it and unchecks the rest of its group. The toolbar's right
 * button opens a confirmation sheet whose save option sends a PATCH request, and the request
 * listener dismisses this fragment whether the request succeeds or fails.
 */
package nl.alvinor.socie.module.overview.widgets.tennis;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.overview.AllUnitedTennisCourtWidgetResponse;
import nl.alvinor.socie.model.partners.allunited.courts.AllUnitedCourtStatus;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatus;
import nl.alvinor.socie.model.partners.allunited.courts.AppAllUnitedCourtStatusInput;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.OptionWidget;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class AllUnitedTennisCourtSettingsFragment extends AbstractBottomSheetFullScreen {
    @Nullable
    private OptionWidget playableOptionWidget;
    @Nullable
    private OptionWidget closedOptionWidget;
    @Nullable
    private OptionWidget otherOptionWidget;
    @Nullable
    private OptionWidget nextDayOptionWidget;
    @Nullable
    private OptionWidget manuallyOptionWidget;
    @Nullable
    private BottomSheetToolbar toolbar;
    /**
     * Filled only when the "widget" argument is an AllUnitedTennisCourtWidgetResponse; otherwise
     * it stays null and plays no part in the initial check states.
     */
    @Nullable
    private AllUnitedTennisCourtWidgetResponse widget;
    /**
     * Second source for the initial check states, read from the optional "court_status" argument;
     * it is null when the caller passed no status.
     */
    @Nullable
    private AppAllUnitedCourtStatus courtStatus;

    /**
     * Stores both values under the keys "widget" and "court_status", which onViewCreated reads
     * back; status may be null, so callers can pass only the widget.
     */
    public static AllUnitedTennisCourtSettingsFragment newInstance(@NonNull Serializable widget, @Nullable Serializable status) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("widget", widget);
        bundle.putSerializable("court_status", status);

        AllUnitedTennisCourtSettingsFragment allUnitedTennisCourtSettingsFragment = new AllUnitedTennisCourtSettingsFragment();
        allUnitedTennisCourtSettingsFragment.setArguments(bundle);
        return allUnitedTennisCourtSettingsFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.allunited_tennis_court_settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        playableOptionWidget = view.findViewById(R.id.playable_option_widget);
        closedOptionWidget = view.findViewById(R.id.closed_option_widget);
        otherOptionWidget = view.findViewById(R.id.other_option_widget);
        nextDayOptionWidget = view.findViewById(R.id.next_day_option_widget);
        manuallyOptionWidget = view.findViewById(R.id.manually_option_widget);

        // requireArguments throws if no bundle was set, so this fragment must be created through
        // newInstance.
        Serializable serializable = requireArguments().getSerializable("widget");
        if (serializable instanceof AllUnitedTennisCourtWidgetResponse) {
            widget = (AllUnitedTennisCourtWidgetResponse) serializable;
        }

        if (getArguments() != null) {
            courtStatus = (AppAllUnitedCourtStatus) getArguments().getSerializable("court_status");
        }

        toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.overview_tennis_court_status);
        // The left button calls cancel(), and the right button goes through
        // OnSaveButtonClickListener, which asks for confirmation before anything is sent.
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(new OnSaveButtonClickListener());

        playableOptionWidget.setText(getString(R.string.overview_tennis_court_playable));
        // Because && binds tighter than ||, an option is checked when either the widget's status
        // or the court status's currentVisibleStatus matches it; with both sources null, no status
        // option starts checked.
        playableOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.OPEN || courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OPEN);
        playableOptionWidget.setOnClickListener(new OnPlayableOptionClickListener());

        closedOptionWidget.setText(getString(R.string.overview_tennis_court_closed));
        closedOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.CLOSED || courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.CLOSED);
        closedOptionWidget.setOnClickListener(new OnClosedOptionClickListener());

        otherOptionWidget.setText(getString(R.string.overview_tennis_court_other));
        otherOptionWidget.setChecked(widget != null && widget.status == AllUnitedCourtStatus.OTHER || courtStatus != null && courtStatus.currentVisibleStatus == AllUnitedCourtStatus.OTHER);
        otherOptionWidget.setOnClickListener(new OnOtherOptionClickListener());

        nextDayOptionWidget.setText(getString(R.string.overview_tennis_court_next_day));
        // Next day and manually are opposite readings of the same isOpenedManually flag, so for
        // any one non-null source exactly one of them starts checked.
        nextDayOptionWidget.setChecked(widget != null && !widget.isOpenedManually || courtStatus != null && !courtStatus.isOpenedManually);
        nextDayOptionWidget.setOnClickListener(new OnNextDayOptionClickListener());

        manuallyOptionWidget.setText(getString(R.string.overview_tennis_court_manually));
        manuallyOptionWidget.setChecked(widget != null && widget.isOpenedManually || courtStatus != null && courtStatus.isOpenedManually);
        manuallyOptionWidget.setOnClickListener(new OnManuallyOptionClickListener());
    }

    /**
     * Handles the result of the PATCH request started by OnConfirmSaveOptionClickListener.
     */
    private final class OnSaveConfirmedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        private OnSaveConfirmedListener(@NonNull Context applicationContext) {
            super(applicationContext);
        }

        @Override
        public void onResponse(@Nullable Void response) {
            AllUnitedTennisCourtSettingsFragment.this.dismiss();

            UtilAnalytics.logEvent(AllUnitedTennisCourtSettingsFragment.this.getContext(), "TENNIS_STATUS_CHANGED");
            // Marks the overview and the two court module types for refresh, so screens showing
            // court data reload after the status change.
            DataController.getInstance().setModuleTypeToUpdate("OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_OVERVIEW");
            DataController.getInstance().setModuleTypeToUpdate("ALLUNITED_COURTS_RESERVATIONS");
        }

        @Override
        public void onRequestFailed(int errorCode, ErrorMessage error) {
            // The base listener handles the failure first; the sheet is then closed anyway, so an
            // unsent choice is lost and the user has to reopen the sheet to try again.
            super.onRequestFailed(errorCode, error);

            AllUnitedTennisCourtSettingsFragment.this.dismiss();
        }

    }

    private class OnSaveButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // When isChangesMade() is false, the save button only closes the sheet and no request
            // is sent.
            if (isChangesMade()) {
                // Only used to word the confirmation title; it follows the same priority as the
                // saved status: playable, then closed, and otherwise other.
                String newStatus;
                if (playableOptionWidget.getChecked()) {
                    newStatus = getString(R.string.overview_tennis_court_playable);
                } else if (closedOptionWidget.getChecked()) {
                    newStatus = getString(R.string.overview_tennis_court_closed);
                } else {
                    newStatus = getString(R.string.overview_tennis_court_other);
                }

                GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
                BottomSheetOption bottomSheetOption = new BottomSheetOption();
                bottomSheetOption.setIcon(getString(R.string.fa_save));
                bottomSheetOption.setLabel(getString(R.string.common_save));
                // The listener receives the sheet so it can close it before the request starts.
                bottomSheetOption.setOnClickListener(new OnConfirmSaveOptionClickListener(bottomSheet));

                List<BottomSheetOption> options = new ArrayList<>();
                options.add(bottomSheetOption);

                // The chosen status label is passed as the format argument of the question string.
                bottomSheet.setTitle(getString(R.string.overview_tennis_court_status_change_question, newStatus));
                bottomSheet.setTitleFont(Typeface.DEFAULT);
                bottomSheet.setBottomSheetOptions(options);

                bottomSheet.show();
            } else {
                dismiss();
            }
        }

    }

    /**
     * Builds the request from the current check states and sends it once the user confirms in the
     * confirmation sheet.
     */
    private final class OnConfirmSaveOptionClickListener implements View.OnClickListener {

        @NonNull
        private final Dialog dialog;

        private OnConfirmSaveOptionClickListener(@NonNull Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();

            // Both toolbar buttons are disabled while the request runs, so the user can neither
            // cancel nor save again until OnSaveConfirmedListener dismisses the sheet.
            toolbar.setLeftEnabled(false);
            toolbar.setRightEnabled(false);

            AppAllUnitedCourtStatusInput input = new AppAllUnitedCourtStatusInput();
            // If no status option is checked, for example when both sources were null and only a
            // reopen option was clicked, the request is sent with OTHER.
            if (playableOptionWidget.getChecked()) {
                input.status = AllUnitedCourtStatus.OPEN;
            } else if (closedOptionWidget.getChecked()) {
                input.status = AllUnitedCourtStatus.CLOSED;
            } else {
                input.status = AllUnitedCourtStatus.OTHER;
            }

            // Only the manually option is sent; next day is implied when isOpenedManually is
            // false.
            input.isOpenedManually = manuallyOptionWidget.getChecked();

            // Creates a new loader for each save, with OnSaveConfirmedListener receiving the
            // response.
            new VolleyFeedLoader(new OnSaveConfirmedListener(getContext()), getContext()).patchAllUnitedCourtStatus(input);
        }

    }

    /**
     * Each click handler sets its whole group explicitly rather than toggling, so clicking an
     * option that is already checked keeps it checked and still calls madeChanges().
     */
    private class OnPlayableOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(true);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(false);

            madeChanges();
        }

    }

    private class OnClosedOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(true);
            otherOptionWidget.setChecked(false);

            madeChanges();
        }

    }

    private class OnOtherOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            playableOptionWidget.setChecked(false);
            closedOptionWidget.setChecked(false);
            otherOptionWidget.setChecked(true);

            madeChanges();
        }

    }

    /**
     * These two handlers make up the reopen group and leave the status options untouched.
     */
    private class OnNextDayOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            nextDayOptionWidget.setChecked(true);
            manuallyOptionWidget.setChecked(false);

            madeChanges();
        }

    }

    private class OnManuallyOptionClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            nextDayOptionWidget.setChecked(false);
            manuallyOptionWidget.setChecked(true);

            madeChanges();
        }

    }

}
