/*
 * Builds the particularities section for an attendance from its trainer info. It adds a privacy
 * row when imagery is blocked, then one info row per extra field whose value is a String, all
 * under a single header.
 */
package nl.alvinor.socie.module.allunited.activities.adapters;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.base.OptionListItem;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedTrainerInfo;

public class AttendanceTrainerInfoAdapter extends AbstractAttendanceOptionAdapter {
    public AttendanceTrainerInfoAdapter(Context context) {
        super(context);
    }

    @Override
    public void setContent(AllUnitedActivityAttendance attendance) {
        if (attendance != null) {
            // A null trainerInfo is passed on as well, which ends in the empty reset below.
            setContent(attendance.trainerInfo);
        }
    }

    public void setContent(AllUnitedTrainerInfo trainerInfo) {
        ArrayList<OptionListItem> items = new ArrayList<>();
        if (trainerInfo != null) {
            if (trainerInfo.isBlockImagery()) {
                items.add(new OptionListItem((R.string.fa_camera_slash), getContext().getString(R.string.common_privacy), getContext().getString(R.string.allunited_activities_not_on_camera)));
            }

            if (trainerInfo.getExtraFields() != null) {
                // Rows follow the map's iteration order, with the key as label and the value as
                // sub-label.
                for (Map.Entry<String, Object> entry : trainerInfo.getExtraFields().entrySet()) {
                    // Only String values are shown and numbers, lists or nulls are skipped, so
                    // {"Level":"B","Age":12} gives one row.
                    if (entry.getValue() instanceof String) {
                        items.add(new OptionListItem((R.string.fa_info_circle), entry.getKey(), (String) entry.getValue()));
                    }
                }
            }
        }

        // Unlike the contact adapter, a null trainerInfo and a trainerInfo with no qualifying rows
        // both reset the adapter to an empty list.
        if (!items.isEmpty()) {
            setItems(getContext().getString(R.string.tennis_knltb_particularities), items);
        } else {
            setContent(new ArrayList<>());
        }
    }
}
