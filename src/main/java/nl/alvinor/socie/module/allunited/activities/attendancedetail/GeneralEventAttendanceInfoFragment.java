/*
 * Shows one attendance as a single vertical list: an editable point-of-attention header, then
 * trainer info rows, then contact rows, joined by a ConcatAdapter. init sets up the header button
 * and builds the list. updateContent then pushes an attendance into the header text and both
 * adapters. Saving the header text sends it through the activity view model with the module,
 * activity and attendance ids, and the returned attendance is fed back into updateContent.
 */
package nl.alvinor.socie.module.allunited.activities.attendancedetail;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.adapters.AttendanceContactAdapter;
import nl.alvinor.socie.module.allunited.activities.adapters.AttendanceTrainerInfoAdapter;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.widget.button.edit.HeaderEditTextButton;

public class GeneralEventAttendanceInfoFragment extends AllUnitedAttendantBaseFragment {

    HeaderEditTextButton headerEditTextButton;
    RecyclerView recyclerView;

    AttendanceTrainerInfoAdapter trainerInfoAdapter;
    AttendanceContactAdapter contactAdapter;

    /**
     * Stores the serializable id wrapper in the fragment arguments under the key "idWrapper", so
     * it survives fragment recreation.
     */
    public static GeneralEventAttendanceInfoFragment getInstance(AttendanceIdWrapper idWrapper) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);
        GeneralEventAttendanceInfoFragment fragment = new GeneralEventAttendanceInfoFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public GeneralEventAttendanceInfoFragment() {
        super(R.layout.general_event_attendance_info_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerEditTextButton = new HeaderEditTextButton(getContext());
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    public void init() {
        initHeaderBtn(headerEditTextButton);
        initList(recyclerView);
    }

    public void initHeaderBtn(HeaderEditTextButton headerEditTextButton) {
        headerEditTextButton.setTextHeader(R.string.allunited_activities_points_attention);
        headerEditTextButton.setBackgroundBtn(R.drawable.btn_secondary_yellow);
        headerEditTextButton.setSaveListener(this::onSavePointOfAttention);
    }

    /**
     * The order of addAdapter calls is the order on screen: header first, trainer info next,
     * contacts last. The two content adapters are assigned to their fields only here, so
     * updateContent relies on this having run first.
     */
    public void initList(RecyclerView recyclerView) {
        ConcatAdapter adapter = new ConcatAdapter();
        adapter.addAdapter(new HeaderAdapter(headerEditTextButton));
        adapter.addAdapter(trainerInfoAdapter = new AttendanceTrainerInfoAdapter(getContext()));
        adapter.addAdapter(contactAdapter = new AttendanceContactAdapter(getContext()));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    /**
     * The result is observed with this fragment as owner, so each attendance it emits refreshes
     * the header and both adapters.
     */
    public void onSavePointOfAttention(String text) {
        getActivityViewModel().setReoccurringRemark(
                getModuleId(),
                getActivityId(),
                getAttendanceId(),
                text
        ).observe(GeneralEventAttendanceInfoFragment.this, this::updateContent);
    }

    @Override
    public void updateContent(AllUnitedActivityAttendance attendance) {
        // A null attendance is skipped, leaving the current header text and rows unchanged.
        if (attendance != null) {
            headerEditTextButton.setText(attendance.trainerRecurringComment);
            contactAdapter.setContent(attendance);
            trainerInfoAdapter.setContent(attendance);
        }
    }
}
