/*
 * Page of the attendance detail sheet for the current lesson, showing a read-only registration
 * remark, an editable supervisor remark and the attendee's particularities. updateContent fills
 * these from the attendance found through the base class and passes it to
 * AllUnitedActivityAttendanceViewModel. Saving the supervisor remark goes through the same view
 * model and then loads the activity again.
 */
package nl.alvinor.socie.module.allunited.activities.attendancedetail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.module.allunited.activities.widgets.AttendantParticularitiesWidget;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityAttendanceViewModel;
import nl.alvinor.socie.widget.button.edit.HeaderEditTextButton;

public class CurrentEventAttendanceInfoFragment extends AllUnitedAttendantBaseFragment {

    private HeaderEditTextButton editCommentBtn;
    private HeaderEditTextButton editTrainerCommentBtn;
    private AttendantParticularitiesWidget particularitiesWidget;
    private AllUnitedActivityAttendanceViewModel attendanceViewModel;

    /**
     * The id wrapper is the only argument this page is given.
     */
    public static CurrentEventAttendanceInfoFragment getInstance(AttendanceIdWrapper idWrapper) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("idWrapper", idWrapper);

        CurrentEventAttendanceInfoFragment currentEventAttendanceInfoFragment = new CurrentEventAttendanceInfoFragment();
        currentEventAttendanceInfoFragment.setArguments(bundle);

        return currentEventAttendanceInfoFragment;
    }

    public CurrentEventAttendanceInfoFragment() {
        super(R.layout.current_event_attandance_info_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view model is fetched with the same provider and repository as the bottom sheet
        // uses.
        super.onViewCreated(view, savedInstanceState);
        editCommentBtn = view.findViewById(R.id.note_register_btn);
        particularitiesWidget = view.findViewById(R.id.particularities_widget);
        editTrainerCommentBtn = view.findViewById(R.id.edit_trainer_btn);
        attendanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AllUnitedActivityAttendanceViewModel.class, AllUnitedActivityRepository.class);
    }

    @Override
    public void init() {
        initEditCommentBtn(editCommentBtn);
        initEditTrainerCommentBtn(editTrainerCommentBtn);
    }

    public void initEditCommentBtn(HeaderEditTextButton editCommentBtn) {
        editCommentBtn.setTextHeader(R.string.allunited_activities_remark_registration);
        // The registration remark is read-only: no edit button and an empty click handler. It
        // stays hidden until updateCommentBtn finds a non-empty comment.
        editCommentBtn.setEditButtonVisibility(false);
        editCommentBtn.setOnClickListener(v -> {
        });
        editCommentBtn.setVisibility(View.GONE);
    }

    public void initEditTrainerCommentBtn(HeaderEditTextButton editTrainerCommentBtn) {
        editTrainerCommentBtn.setTextHeader(R.string.allunited_activities_remark_supervisor);
        editTrainerCommentBtn.setSaveListener(this::onTrainerCommentTextSave);
    }

    public void onTrainerCommentTextSave(String value) {
        Membership meMembership = DataController.getInstance().getMeMembership();
        // Saving requires the signed-in user's membership to have an appended membership;
        // otherwise the edited text is not sent.
        if (meMembership != null && meMembership.appendedMembership != null) {
            // Once the save response arrives, loadActivity(true) is called to load the activity
            // again.
            attendanceViewModel.saveRegister(getModuleId(), getActivityId(), value).observe(this, noContentResponse -> loadActivity(true));
        }
    }

    public void updateCommentBtn(AllUnitedActivityAttendance attendance) {
        // Shown only for a non-null attendance with a non-empty comment; getComment must not
        // return null.
        editCommentBtn.setVisibility(((attendance != null && !attendance.getComment().isEmpty()) ? View.VISIBLE : View.GONE));
        editCommentBtn.setText((attendance != null) ? attendance.getComment() : "");
    }

    public void updateTrainerBtn(AllUnitedActivityAttendance attendance) {
        // A null attendance clears the supervisor remark to an empty string.
        editTrainerCommentBtn.setText((attendance != null) ? attendance.trainerComment : "");
    }

    @Override
    public void updateContent(AllUnitedActivityAttendance attendance) {
        updateCommentBtn(attendance);
        updateTrainerBtn(attendance);
        particularitiesWidget.updateContent(attendance);
        // Keeps the view model's attendance equal to the one shown on this page before any save
        // from onTrainerCommentTextSave.
        attendanceViewModel.setAttendance(attendance);
    }
}
