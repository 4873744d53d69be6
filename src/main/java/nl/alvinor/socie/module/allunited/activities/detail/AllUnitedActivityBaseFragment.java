/*
 * Loads one All United activity into a fragment. When the view is created, it gets the shared view
 * model and reads an AttendanceIdWrapper from the arguments under the key "idWrapper". It then
 * observes the activity for that module and activity id. Each emitted item whose id matches the
 * wrapper's activity id is cached and handed to updateContent, which subclasses implement.
 * getModuleId, getActivityId and getAttendanceId dereference the wrapper, so they throw a
 * NullPointerException when the arguments held none.
 */
package nl.alvinor.socie.module.allunited.activities.detail;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import nl.alvinor.socie.fragment.base.AbstractSocieFragment;
import nl.alvinor.socie.model.partners.allunited.activities.AllUnitedActivity;
import nl.alvinor.socie.module.allunited.activities.models.AttendanceIdWrapper;
import nl.alvinor.socie.repo.allunited.activities.AllUnitedActivityRepository;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.viewmodel.allunited.activities.AllUnitedActivityViewModel;

/**
 * Base fragment that loads the All United activity identified by the id wrapper in its arguments.
 */
public abstract class AllUnitedActivityBaseFragment extends AbstractSocieFragment {

    private AllUnitedActivityViewModel allUnitedActivityViewModel;

    private AttendanceIdWrapper idWrapper;
    private AllUnitedActivity activity;

    public AllUnitedActivityBaseFragment() {
        super();
    }

    public AllUnitedActivityBaseFragment(int layout) {
        super(layout);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The view model must be assigned before loadActivity runs, because loadActivity calls it
        // directly.
        allUnitedActivityViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(AllUnitedActivityViewModel.class, AllUnitedActivityRepository.class);

        // The wrapper has to be read before loading; otherwise idWrapper is still null and
        // loadActivity does nothing.
        readBundle(getArguments());

        loadActivity();
    }

    public void readBundle(Bundle bundle) {
        if (bundle != null) {
            idWrapper = (AttendanceIdWrapper) bundle.getSerializable("idWrapper");
        }
    }

    /**
     * The force flag is passed on unchanged to the view model. Without a wrapper, no request or
     * observer is made.
     */
    public void loadActivity(boolean force) {
        if (null != idWrapper) {
            // The fragment itself is the lifecycle owner, so results only reach onDataReceived
            // while the fragment is active.
            allUnitedActivityViewModel.getActivity(idWrapper.getModuleId(), idWrapper.getActivityId(), force).observe(this, this::onDataReceived);
        }
    }

    public void loadActivity() {
        loadActivity(false);
    }

    public void onDataReceived(AllUnitedActivity item) {
        // Null items, items without an id, and items for another activity id are ignored.
        // idWrapper is non-null here because the observer is only registered once it is set.
        if (item != null && item.id != null) {
            if(item.id.equals(idWrapper.getActivityId())){
                activity = item;
                updateContent(item);
            }
        }
    }

    public abstract void updateContent(AllUnitedActivity item);

    public AllUnitedActivityViewModel getActivityViewModel() {
        return allUnitedActivityViewModel;
    }

    public String getModuleId() {
        return idWrapper.getModuleId();
    }

    public String getActivityId() {
        return idWrapper.getActivityId();
    }

    public String getAttendanceId() {
        return idWrapper.getAttendanceId();
    }

    public AttendanceIdWrapper getIdWrapper() {
        return idWrapper;
    }

    public AllUnitedActivity getAllunitedActivity() {
        return activity;
    }

}
