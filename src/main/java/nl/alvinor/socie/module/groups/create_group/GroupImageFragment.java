/*
 * Image step of group creation: the user picks a group image, then moves on to the colour step.
 * The chosen URI is stored on the CreateGroupFragment two fragment levels up, which holds state
 * shared across the steps, so coming back to this step restores the image. Picker results arrive
 * in onActivityResult and go into EditGroupImageView. Its selection listener writes the URI back
 * to the shared fragment and refreshes the continue button.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MediaPickerHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class GroupImageFragment extends Fragment {

    private EditGroupImageView editGroupImageView;
    private CreateGroupFragment createGroupFragment;
    private Button continueButton;

    public GroupImageFragment() {
        super(R.layout.group_image_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The owning CreateGroupFragment is the parent of the parent. If the nesting differs, the
        // field stays null and every write to it below is skipped, so the step still works but
        // keeps nothing.
        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, true);

        editGroupImageView = view.findViewById(R.id.edit_group_image_view);
        editGroupImageView.setOnImageSelectedListener((newImageUri, hasChanges) -> {
            if (createGroupFragment != null) {
                createGroupFragment.setNewGroupImageUri(newImageUri);
            }

            updateContinueButton();
        });

        continueButton = view.findViewById(R.id.continue_button);
        // Continue and skip lead to the same colour step; only the button's look differs.
        continueButton.setOnClickListener(v -> Navigation.findNavController(requireView()).navigate(R.id.group_color_fragment, null, NavigationHelper.getAnimationNavOptions()));
        updateContinueButton();

        // Runs after the listener and button are wired, so an image stored on an earlier visit is
        // shown again.
        if (createGroupFragment != null) {
            editGroupImageView.setNewImageUri(createGroupFragment.getNewGroupImageUri());
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission answers are passed on to MediaPickerHelper together with this fragment.
        MediaPickerHelper.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled picks are ignored. Of the returned URIs only the first is used, and an empty
        // list changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            MediaPickerHelper.onActivityResult(requestCode, data, newList -> {
                if (!newList.isEmpty()) {
                    editGroupImageView.setNewImageUri(newList.get(0));
                }
            });
        }
    }

    private void updateContinueButton() {
        // With an image chosen, the button gets the blue primary style and continue text. Without
        // one, it gets the gray secondary style, darker text and the skip label.
        if (createGroupFragment != null && createGroupFragment.getNewGroupImageUri() != null) {
            int textColor = ContextCompat.getColor(requireContext(), R.color.white);

            continueButton.setBackgroundResource(R.drawable.btn_primary_blue_large);
            continueButton.setText(R.string.common_continue);
            continueButton.setTextColor(textColor);
        } else {
            int textColor = ContextCompat.getColor(requireContext(), R.color.txtPrimary);

            continueButton.setBackgroundResource(R.drawable.btn_secondary_gray_large);
            continueButton.setText(R.string.common_skip);
            continueButton.setTextColor(textColor);
        }
    }

}
