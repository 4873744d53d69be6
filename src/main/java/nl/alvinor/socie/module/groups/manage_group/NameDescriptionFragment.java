/*
 * Runs one edit-and-save cycle for the group passed in the arguments. onViewCreated fills the name
 * and about fields from that group and wires the toolbar. save checks the name and sends a patch.
 * OnSavedListener closes the sheet on success or hides the loading overlay on failure. The group
 * comes from the argument set by newInstance, and requireArguments throws if the fragment has no
 * arguments.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

/**
 * Full-screen bottom sheet to edit a group's name and description; both are sent when the right
 * toolbar button is pressed.
 */
public class NameDescriptionFragment extends AbstractBottomSheetFullScreen {

    private GroupResponse group;

    private EditText nameEditText;
    private EditText aboutEditText;
    private View loadingAnimationViewGroup;

    public static NameDescriptionFragment newInstance(GroupResponse group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        NameDescriptionFragment fragment = new NameDescriptionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.name_description_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = (GroupResponse) requireArguments().getSerializable("group");

        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_name_and_description);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> save());

        nameEditText = view.findViewById(R.id.name_edit_text);
        aboutEditText = view.findViewById(R.id.about_edit_text);
        // A group without an appendedGroup leaves the name field empty, and save then rejects the
        // form until a name is typed.
        if (group.appendedGroup != null) {
            nameEditText.setText(group.appendedGroup.name);
        }
        aboutEditText.setText(group.about);

        // Watchers are added after the fields are filled, so only the user's edits count.
        nameEditText.addTextChangedListener(new MadeChangesTextWatcher());
        aboutEditText.addTextChangedListener(new MadeChangesTextWatcher());
    }

    private void save() {
        // Trimming first means a name of only spaces counts as empty.
        String name = nameEditText.getText().toString().trim();
        // A group cannot be left without a name.
        if (name.isEmpty()) {
            nameEditText.setError(getString(R.string.common_required));
            return;
        }

        // The overlay stays visible until the request answers; only the failure path hides it,
        // since success dismisses the whole sheet.
        loadingAnimationViewGroup.setVisibility(View.VISIBLE);

        GroupPatchInput groupPatchInput = new GroupPatchInput();
        groupPatchInput.name = name;
        // The description may be empty, in which case it is sent as an empty string.
        groupPatchInput.about = aboutEditText.getText().toString().trim();

        // The patch targets the group by its _id, and both fields are sent together even if only
        // one changed.
        new VolleyFeedLoader(new OnSavedListener(), getContext()).patchGroup(group._id, groupPatchInput);
    }

    /**
     * On success the sheet closes and the group is marked for reload; on failure it stays open.
     */
    private class OnSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            // Hiding the overlay brings the form back so the user can correct it and press save
            // again; the base listener's handling of the error runs first.
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
