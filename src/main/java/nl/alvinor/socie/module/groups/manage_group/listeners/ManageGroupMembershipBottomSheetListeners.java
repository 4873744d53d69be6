package nl.alvinor.socie.module.groups.manage_group.listeners;

import android.content.Context;

import androidx.lifecycle.LifecycleOwner;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.module.groups.manage_group.interfaces.ManageGroupMemberShipListeners;
import nl.alvinor.socie.module.groups.manage_group.repositories.GroupResponseRepository;
import nl.alvinor.socie.module.groups.manage_group.viewmodels.GroupResponseViewModel;
import nl.alvinor.socie.viewmodel.ViewModelProvider;

/**
 * Turns membership sheet actions into view-model calls and shows a success snackbar once the
 * resulting group data arrives.
 */
public class ManageGroupMembershipBottomSheetListeners implements ManageGroupMemberShipListeners {

    private Context context;
    private LifecycleOwner lifecycleOwner;
    private GroupResponseViewModel groupResponseViewModel;

    public ManageGroupMembershipBottomSheetListeners(Context context, LifecycleOwner lifecycleOwner) {
        this.context = context;
        this.lifecycleOwner = lifecycleOwner;
        // The view model comes from the app's own provider keyed by context, so every listener
        // built with the same context shares its cached group LiveData.
        groupResponseViewModel = ViewModelProvider.getInstance(context).getViewModel(
                GroupResponseViewModel.class,
                GroupResponseRepository.class
        );
    }

    @Override
    public void onMakeAdminClickListener(String groupId, String memberId) {
        // The observer fires each time the refreshed group LiveData emits, so a later refresh of
        // the same group can show the snackbar again while the owner is active.
        groupResponseViewModel.addAdmin(groupId, memberId).observe(lifecycleOwner, groupResponse ->
                SnackbarHelper.showSocieSuccessSnackbar(context, R.string.common_added));
    }

    @Override
    public void onRemoveAdminClickListener(String groupId, String memberId) {
        groupResponseViewModel.removeAdmin(groupId, memberId).observe(lifecycleOwner, groupResponse ->
                SnackbarHelper.showSocieSuccessSnackbar(context, R.string.common_removed));
    }

    @Override
    public void onRemoveMembershipClickListener(String groupId, String memberId) {
        groupResponseViewModel.removeMembership(groupId, memberId).observe(lifecycleOwner, groupResponse ->
                SnackbarHelper.showSocieSuccessSnackbar(context, R.string.common_removed));
    }
}
