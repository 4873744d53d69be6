package nl.alvinor.socie.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;

/**
 * Lets the user narrow the schedule and the results to one activity type (the activity codes of
 * the loaded matches), or show all of them again. The choice goes to both listeners at once.
 */
public class DialogTeamMatchFilter extends DialogFragment {

    private OnMatchFilterListener scheduleListener;
    private OnMatchFilterListener resultsListener;

    public void setListeners(OnMatchFilterListener scheduleListener, OnMatchFilterListener resultsListener) {
        this.scheduleListener = scheduleListener;
        this.resultsListener = resultsListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Null codes are skipped, so row n of the list maps to activityTypes.get(n - 1).
        List<String> activityTypes = new ArrayList<>();
        for (String activityType : DataController.getInstance().getActivityTypes()) {
            if (activityType != null) {
                activityTypes.add(activityType);
            }
        }

        List<String> labels = new ArrayList<>();
        labels.add(getString(R.string.common_all));
        labels.addAll(activityTypes);

        // Row 0 is "all"; for example, row 2 is activityTypes.get(1).
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.common_filter)
                .setItems(labels.toArray(new String[0]), (dialog, which) -> {
                    // The first row clears the filter.
                    String activityCode = which == 0 ? null : activityTypes.get(which - 1);
                    // Both lists get the same code; either listener may be null.
                    if (scheduleListener != null) {
                        scheduleListener.onMatchFilter(activityCode);
                    }
                    if (resultsListener != null) {
                        resultsListener.onMatchFilter(activityCode);
                    }
                })
                .setNegativeButton(R.string.common_cancel, null)
                .create();
    }

    /**
     * Implemented by the match lists; a null activity code means all matches.
     */
    public interface OnMatchFilterListener {
        void onMatchFilter(String activityCode);
    }
}
