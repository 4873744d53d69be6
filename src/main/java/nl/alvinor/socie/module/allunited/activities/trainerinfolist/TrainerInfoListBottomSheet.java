/*
 * Bottom-sheet fragment that shows up to four tabbed lists built from an activity's attendants.
 * getInstance stores moduleId, activityId and the start page as arguments. onViewCreated binds the
 * views, gets the view model, reads the arguments, attaches the pager and close button, then
 * observes the activity. Each emitted activity rebuilds the tabs: a tab is added only when its
 * helper query finds at least one attendance, and it is labelled with that count. The stored page
 * is then selected again. The tab fragments come from TrainerInfoListFactory.
 */
package nl.alvinor.socie.module.allunited.activities.trainerinfolist;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.base.ViewPagerData;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivityAttendance;
import nl.alvinor.socie.module.allunited.activities.constants.TrainerInfoType;
import nl.alvinor.socie.module.allunited.activities.factory.TrainerInfoListFactory;
import nl.alvinor.socie.module.allunited.activities.helpers.AllUnitedActivityAttendanceHelper;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityViewModel;
import nl.alvinor.socie.widget.SocieViewPagerWidget;

public class TrainerInfoListBottomSheet extends BottomSheetDialogFragment {

    SocieViewPagerWidget socieViewPagerWidget;

    TextView closeButton;

    String moduleId;
    String activityId;
    /**
     * Index into the filtered page list built by updatePages; it is not range-checked here.
     */
    int selectedPage;

    AllUnitedActivityViewModel activityViewModel;

    /**
     * The bundle keys must match the ones readBundle reads back.
     */
    public static TrainerInfoListBottomSheet getInstance(String moduleId, String activityId, int selectPage) {
        Bundle bundle = new Bundle();
        bundle.putString("moduleId", moduleId);
        bundle.putString("activityId", activityId);
        bundle.putInt("selectedPage", selectPage);

        TrainerInfoListBottomSheet trainerInfoListBottomSheet = new TrainerInfoListBottomSheet();
        trainerInfoListBottomSheet.setArguments(bundle);

        return trainerInfoListBottomSheet;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Returns a BottomSheetDialog with the app's themed style instead of the default dialog.
        return new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the dialog fragment attaches the returned view itself.
        return inflater.inflate(R.layout.trainer_info_list_bottomsheet, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        socieViewPagerWidget = view.findViewById(R.id.socie_view_pager);
        closeButton = view.findViewById(R.id.close_button);

        activityViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AllUnitedActivityViewModel.class, AllUnitedActivityRepository.class);

        // The arguments are read before getAllUnitedActivity uses the ids, and init runs after
        // both views are bound.
        readBundle(getArguments());
        init();
        getAllUnitedActivity();
    }

    public void readBundle(Bundle bundle) {
        if (bundle == null){
            return;
        }

        moduleId = bundle.getString("moduleId");
        activityId = bundle.getString("activityId");
        // Falls back to the first tab when no page was given.
        selectedPage = bundle.getInt("selectedPage", 0);
    }

    public void getAllUnitedActivity() {
        // Every emission calls updatePages, so the tabs are rebuilt whenever the activity changes.
        activityViewModel.getActivity(moduleId, activityId).observe(this, this::updatePages);
    }

    public void init() {
        initPages(socieViewPagerWidget);
        initCloseButton(closeButton);
    }

    public void initPages(SocieViewPagerWidget socieViewPagerWidget) {
        // Registers this sheet as the pager's parent fragment.
        socieViewPagerWidget.setParentFragment(this);
    }

    public void initCloseButton(TextView closeButton) {
        closeButton.setOnClickListener(this::onCloseClick);
    }

    public void onCloseClick(View view) {
        dismiss();
    }

    public void updatePages(AllUnitedActivity allUnitedActivity) {

        // A fresh list on every call; a null activity or null attendants leave it empty, so the
        // pager gets no tabs.
        ArrayList<ViewPagerData> pages = new ArrayList<>();

        if (allUnitedActivity != null && allUnitedActivity.attendants != null){
            TrainerInfoListFactory trainerInfoListFactory = new TrainerInfoListFactory(moduleId, activityId);
            // List.of copies the array into an immutable list and throws NullPointerException if
            // any attendant is null.
            AllUnitedActivityAttendanceHelper attendanceHelper = new AllUnitedActivityAttendanceHelper(List.of(allUnitedActivity.attendants));

            ArrayList<AllUnitedActivityAttendance> validationAttendances = attendanceHelper.getAttendancesWithTrainerInfo();
            if(!validationAttendances.isEmpty()){
                // The label is the resource text plus the count; for example, 3 matches give
                // "<text> (3)". The order of these blocks sets tab positions, so skipped tabs
                // shift the later ones forward.
                pages.add(new ViewPagerData(getString(R.string.allunited_activities_points_attention) + " (" + validationAttendances.size() + ")",  trainerInfoListFactory.getListFragment(TrainerInfoType.INFO)));
            }

            ArrayList<AllUnitedActivityAttendance> birthdayAttendances = attendanceHelper.getBirthdayAttendances();
            if(!birthdayAttendances.isEmpty()){
                pages.add(new ViewPagerData(getString(R.string.allunited_activities_birthday) + " (" + birthdayAttendances.size() + ")", trainerInfoListFactory.getListFragment(TrainerInfoType.BIRTHDAY)));
            }


            ArrayList<AllUnitedActivityAttendance> blockImageryAttendances = attendanceHelper.getBlockImageryAttendances();
            if(!blockImageryAttendances.isEmpty()){
                pages.add(new ViewPagerData(getString(R.string.allunited_activities_not_on_camera) + " (" + blockImageryAttendances.size() + ")", trainerInfoListFactory.getListFragment(TrainerInfoType.NO_PICTURE)));
            }

            ArrayList<AllUnitedActivityAttendance> expiringAttendances = attendanceHelper.getExpiringAttendances();
            if(!expiringAttendances.isEmpty()){
                pages.add(new ViewPagerData(getString(R.string.allunited_activities_expiring_membership) + " (" + expiringAttendances.size() + ")", trainerInfoListFactory.getListFragment(TrainerInfoType.EXPIRED)));
            }
        }

        socieViewPagerWidget.setPages(pages);
        // The index applies to the filtered list. For example, selectedPage 1 with no trainer-info
        // matches but some birthdays selects the no-camera tab when that tab exists.
        socieViewPagerWidget.setSelectedPage(selectedPage);
    }

}
