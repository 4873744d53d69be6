/*
 * Full-screen bottom sheet that edits a group's access, visibility and member-request setting and
 * sends them as one patch. The starting access comes from appendedGroup.canJoin and the starting
 * visibility from the group. Each change in AccessVisibilityView overwrites newAccess and
 * newVisibility, re-evaluates whether the member-requests row is shown and calls madeChanges. The
 * right toolbar button shows the loading overlay and patches the group through VolleyFeedLoader.
 * OnSavedListener closes the sheet on success, or hides the overlay on failure so the sheet stays
 * open.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.switchmaterial.SwitchMaterial;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.GroupAccess;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.groups.GroupVisibility;
import nl.alvinor.socie.module.groups.create_group.AccessVisibilityView;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class AccessVisibilityFragment extends AbstractBottomSheetFullScreen {

    private GroupResponse group;
    private GroupAccess newAccess;
    private GroupVisibility newVisibility;
    private View loadingAnimationViewGroup;

    /**
     * Arguments built here are read back under the same "group" key in onViewCreated.
     */
    public static AccessVisibilityFragment newInstance(GroupResponse group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);
        AccessVisibilityFragment fragment = new AccessVisibilityFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.access_visibility_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = requireArguments();
        group = (GroupResponse) args.getSerializable("group");
        // Example: canJoin true starts the selection as PUBLIC; false starts it as PRIVATE.
        if (group.appendedGroup.canJoin) {
            newAccess = GroupAccess.PUBLIC;
        } else {
            newAccess = GroupAccess.PRIVATE;
        }
        newVisibility = group.appendedGroup.visibility;

        // Set member requests switch in the view
        SwitchMaterial memberRequestsSwitch = view.findViewById(R.id.member_requests_switch);
        memberRequestsSwitch.setChecked(group.appendedGroup.canRequestAccess);

        // Set up the toolbar
        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_access_and_visibility);
        toolbar.setLeftOnClickListener(view1 -> cancel());
        toolbar.setRightOnClickListener(view1 -> {
            // loadingAnimationViewGroup is assigned further down in onViewCreated, which works
            // because this lambda runs only on a later click.
            loadingAnimationViewGroup.setVisibility(View.VISIBLE);
            GroupPatchInput input = new GroupPatchInput();
            input.access = newAccess;
            input.visibility = newVisibility;
            // Example: HIDDEN always sends canRequestAccess false, whatever the switch shows.
            // Otherwise the switch value is sent, even when its row is hidden for a PUBLIC group.
            if (newVisibility == GroupVisibility.HIDDEN) {
                input.canRequestAccess = false;
            } else {
                input.canRequestAccess = memberRequestsSwitch.isChecked();
            }

            VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(new OnSavedListener(), getContext());
            volleyFeedLoader.patchGroup(group._id, input);
        });

        // Update the view after changing selection
        AccessVisibilityView accessVisibilityView = view.findViewById(R.id.access_visibility_view);
        accessVisibilityView.setGroup(group.appendedGroup);
        accessVisibilityView.setOnSelectionChangedListener((access, visibility) -> {
            // This test reads the previous newAccess, so it must run before the assignments below
            // overwrite it.
            if (newAccess == GroupAccess.PUBLIC && access == GroupAccess.PRIVATE) {
                // Turn member requests on when a public group becomes private
                memberRequestsSwitch.setChecked(true);
            }
            newAccess = access;
            newVisibility = visibility;
            updateView();
            madeChanges();
        });

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        // Update the view
        updateView();
    }

    private void updateView() {
        View requestContainer = requireView().findViewById(R.id.member_requests_view_group);
        // Reset to GONE on every call, so a row shown for PRIVATE and VISIBLE disappears again
        // once either value changes. Example: PRIVATE, VISIBLE and an empty feed_id shows it;
        // PRIVATE and HIDDEN does not.
        requestContainer.setVisibility(View.GONE);

        // Member requests are only offered for private, visible groups without a feed_id
        if (newAccess == GroupAccess.PRIVATE && newVisibility == GroupVisibility.VISIBLE && TextUtils.isEmpty(group.feed_id)) {
            requestContainer.setVisibility(View.VISIBLE);
        }
    }

    private class OnSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // On success the sheet closes and a saved toast appears. The group's id and the module
            // type "GROUPS" are stored in the shared DataController.
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int statuscode, ErrorMessage errorMessage) {
            super.onRequestFailed(statuscode, errorMessage);
            // Only the overlay is hidden; the sheet and the chosen values stay as they were, so
            // saving can be tried again.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
