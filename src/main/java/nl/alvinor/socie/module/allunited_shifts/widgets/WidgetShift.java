/*
 * Renders one shift as a tappable card. updateContents stores the module id and the shift, feeds
 * the shift to the header and the volunteer adapter, and then refreshes the click target, the
 * volunteer strip and the personal status row, in that order. Once the shift's end time has
 * passed, the strip and the status row both stay hidden. The card intercepts every touch, so a tap
 * anywhere opens the shift screen instead of reaching the horizontal list inside it.
 */
package nl.alvinor.socie.module.allunited_shifts.widgets;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShift;
import nl.alvinor.socie.model.partners.allunited.AllUnitedShiftVolunteer;
import nl.alvinor.socie.module.allunited_shifts.adapters.AdapterGroupVolunteersSmall;
import nl.alvinor.socie.module.allunited_shifts.helpers.ShiftHelper;

public class WidgetShift extends FrameLayout {
    /**
     * The click listener reads these fields at tap time, so updateContents must have set them
     * before the card can be tapped.
     */
    private String moduleId;
    private AllUnitedShift allUnitedShift;

    private WidgetShiftHeader widgetShiftHeader;
    private RecyclerView recyclerVolunteers;
    private View statusView;
    private TextView statusIcon;
    private TextView statusText;

    /**
     * Created once per widget and reused across rebinds; it receives the shift first and the
     * volunteer list afterwards.
     */
    private final AdapterGroupVolunteersSmall adapterVolunteers = new AdapterGroupVolunteersSmall();

    public WidgetShift(@NonNull Context context) {
        this(context, null);
    }

    public WidgetShift(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_shift, this);

        widgetShiftHeader = findViewById(R.id.widget_shift_header);
        recyclerVolunteers = findViewById(R.id.recycler_volunteers);
        statusView = findViewById(R.id.status_view);
        statusIcon = findViewById(R.id.status_icon);
        statusText = findViewById(R.id.status_text);

        setupVolunteers();
    }

    /**
     * Volunteers scroll in a single horizontal row.
     */
    private void setupVolunteers() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerVolunteers.setLayoutManager(linearLayoutManager);
        recyclerVolunteers.setAdapter(adapterVolunteers);
    }

    public void updateContents(String moduleId, AllUnitedShift allUnitedShift) {
        this.moduleId = moduleId;
        this.allUnitedShift = allUnitedShift;

        adapterVolunteers.setAllUnitedShift(allUnitedShift);

        widgetShiftHeader.updateContents(allUnitedShift);

        updateClickListener();
        updateVolunteers();
        updateStatus();
    }

    /**
     * The lambda reads the fields when tapped, not when it is created, so rebinding the card to
     * another shift changes where it navigates. The ids go under the keys shift_id and module_id.
     */
    private void updateClickListener() {
        setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("shift_id", allUnitedShift.getId());
            bundle.putString("module_id", moduleId);
            NavigationHelper.navigate(getContext(), R.id.shift_fragment, bundle);
        });
    }

    private void updateVolunteers() {
        // Hidden first so a rebound card never keeps the list from a previous shift; it becomes
        // visible only after the adapter has the filtered volunteers.
        recyclerVolunteers.setVisibility(View.GONE);

        // Dont show volunteers when a shift is finished.
        if (allUnitedShift.getEndDateTime().isBeforeNow()) {
            return;
        }

        List<AllUnitedShiftVolunteer> allUnitedShiftVolunteers = ShiftHelper.getVisibleVolunteers(allUnitedShift);

        adapterVolunteers.setVolunteers(allUnitedShiftVolunteers);

        recyclerVolunteers.setVisibility(View.VISIBLE);
    }

    private void updateStatus() {
        // Starts hidden and is shown only when the logged-in member has a volunteer entry on a
        // shift that has not yet ended.
        statusView.setVisibility(View.GONE);

        // Dont show status when a shift is finished.
        if (allUnitedShift.getEndDateTime().isBeforeNow()) {
            return;
        }

        Membership myMembership = DataController.getInstance().getMeMembership();
        AllUnitedShiftVolunteer allUnitedShiftVolunteer = ShiftHelper.getShiftVolunteerForMembership(allUnitedShift, myMembership);

        if (allUnitedShiftVolunteer != null) {
            statusView.setVisibility(View.VISIBLE);

            // A released entry gets the yellow background, the hand icon text and the
            // made-available message. A kept entry gets green with the check icon and the
            // registered message.
            if (allUnitedShiftVolunteer.isReleased()) {
                statusIcon.setBackground(getResources().getDrawable(R.drawable.btn_primary_yellow));
                statusIcon.setText(getResources().getString(R.string.fa_hand_paper));
                statusText.setText(getResources().getString(R.string.allunited_shifts_you_made_available));
            } else {
                statusIcon.setBackground(getResources().getDrawable(R.drawable.btn_primary_green));
                statusIcon.setText(getResources().getString(R.string.fa_check));
                statusText.setText(getResources().getString(R.string.allunited_shifts_you_registered));
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }
}
