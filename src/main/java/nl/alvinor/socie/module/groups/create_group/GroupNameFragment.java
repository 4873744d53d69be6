/*
 * First step of group creation: the user types a name and picks access and visibility. All three
 * are written straight into the new-group model held by the CreateGroupFragment two fragment
 * levels up. The continue button is enabled while the name is non-empty and leads to the image
 * step. The keyboard opens on the name field when the view is created.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class GroupNameFragment extends Fragment {

    private CreateGroupFragment createGroupFragment;
    private Button continueButton;

    public GroupNameFragment() {
        super(R.layout.group_name_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Grandparent lookup. When it is not a CreateGroupFragment, the name, access and
        // visibility edits are shown but stored nowhere.
        if (getParentFragment() != null && getParentFragment().getParentFragment() instanceof CreateGroupFragment) {
            createGroupFragment = (CreateGroupFragment) getParentFragment().getParentFragment();
        }

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        CreateGroupFragment.initToolbar(createGroupFragment, toolbar, false);

        EditText groupNameEditText = view.findViewById(R.id.group_name_edit_text);
        groupNameEditText.addTextChangedListener(new GroupNameTextWatcher());

        AccessVisibilityView accessVisibilityView = view.findViewById(R.id.access_visibility_view);

        if (createGroupFragment != null) {
            // Preloads the selector with the model's current values, so returning to this step
            // shows the earlier choice.
            accessVisibilityView.setGroup(createGroupFragment.getNewGroup());
        }

        accessVisibilityView.setOnSelectionChangedListener((access, visibility) -> {
            if (createGroupFragment != null) {
                createGroupFragment.getNewGroup().access = access;
                createGroupFragment.getNewGroup().visibility = visibility;
            }
        });

        continueButton = view.findViewById(R.id.continue_button);
        continueButton.setOnClickListener(new OnContinueClickListener());

        TextViewHelper.showKeyboard(groupNameEditText);
    }

    private class OnContinueClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            Navigation.findNavController(requireView()).navigate(R.id.group_image_fragment, null, NavigationHelper.getAnimationNavOptions());
        }

    }

    private class GroupNameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // Do nothing
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            if (createGroupFragment != null) {
                // charSequence is the field's whole current text, so the model always holds the
                // full name. A cleared field stores an empty string rather than null.
                createGroupFragment.getNewGroup().name = String.valueOf(charSequence);
            }

            // Empty text disables continue; typing the first character enables it again.
            continueButton.setEnabled(charSequence.length() > 0);

            if (createGroupFragment != null) {
                // Reported on every keystroke, including edits that clear the field.
                createGroupFragment.madeChanges();
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Do nothing
        }

    }

}
