/*
 * Turns the three membership actions into view-model calls and shows a success snackbar once each
 * action's group data arrives. Each handler asks GroupResponseViewModel for the action's result
 * live data and hands it to showOnceOnResult, which observes it under the given lifecycle owner
 * and shows the message for that action.
 */
package nl.alvinor.socie.module.groups.manage_group.listeners;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.module.groups.manage_group.interfaces.ManageGroupMemberShipListeners;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupResponseViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

public class ManageGroupMembershipBottomSheetListeners implements ManageGroupMemberShipListeners {

    private Context context;
    private LifecycleOwner lifecycleOwner;
    private GroupResponseViewModel groupResponseViewModel;

    public ManageGroupMembershipBottomSheetListeners(Context context, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        // Obtained once here, so all three handlers work against one view model and its cache of
        // group live data.
        groupResponseViewModel = ViewModelProvider.getInstance(context).getViewModel(
                GroupResponseViewModel.class,
                GroupResponseRepository.class
        );
    }

    @Override
    public void onMakeAdminClickListener(String groupId, String memberId) {
        // The observer detaches after the first non-null group data, so a later refresh of the
        // same group does not show the snackbar again.
        showOnceOnResult(groupResponseViewModel.addAdmin(groupId, memberId), R.string.common_added);
    }

    @Override
    public void onRemoveAdminClickListener(String groupId, String memberId) {
        // Removing an admin and removing a membership share the same "removed" message.
        showOnceOnResult(groupResponseViewModel.removeAdmin(groupId, memberId), R.string.common_removed);
    }

    @Override
    public void onRemoveMembershipClickListener(String groupId, String memberId) {
        showOnceOnResult(groupResponseViewModel.removeMembership(groupId, memberId), R.string.common_removed);
    }

    /**
     * Observing also activates the view model's switchMap, so the group reload that follows an
     * action runs only while the owner's lifecycle keeps this observer active.
     */
    private <T> void showOnceOnResult(LiveData<T> liveData, int messageRes) {
        liveData.observe(lifecycleOwner, new Observer<T>() {
            @Override
            public void onChanged(T result) {
                // Null emissions are skipped and leave the observer attached, so it keeps waiting
                // for real group data.
                if (result == null) {
                    return;
                }
                liveData.removeObserver(this);
                SnackbarHelper.showSocieSuccessSnackbar(context, messageRes);
            }
        });
    }
}
