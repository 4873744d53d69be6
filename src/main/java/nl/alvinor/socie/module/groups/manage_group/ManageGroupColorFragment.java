/*
 * Shows a full-screen bottom sheet for picking and saving a group's color. The group arrives
 * serialized in the fragment arguments. Each pick in the GroupColorView is stored in selectedColor
 * and recolors the toolbar as a live preview. The toolbar's right button sends the choice to the
 * server in a group patch. On success the sheet closes and DataController is flagged with the
 * group id and the "GROUPS" module type, the flags ManageGroupFragment checks before reloading a
 * group.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.module.groups.create_group.GroupColorView;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class ManageGroupColorFragment extends AbstractBottomSheetFullScreen {

    /**
     * Read back from the arguments in onViewCreated; its color is both the picker's starting value
     * and the baseline for deciding whether a pick is an edit.
     */
    private AppendedGroup group;
    /**
     * Last color reported by the picker; it stays null until a pick arrives, and a pick of null
     * also leaves it null.
     */
    private String selectedColor;

    /**
     * Cleared after the first pick that differs from the saved color, so that first differing pick
     * never reaches madeChanges.
     */
    private boolean isFirstChange = true;
    private View loadingAnimationViewGroup;

    /**
     * Stores the group under the "group" key, the only argument onViewCreated reads back.
     */
    public static ManageGroupColorFragment newInstance(AppendedGroup group) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        ManageGroupColorFragment fragment = new ManageGroupColorFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.manage_group_color_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        group = (AppendedGroup) requireArguments().getSerializable("group");

        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.groups_group_color);
        toolbar.setLeftOnClickListener(v -> cancel());
        toolbar.setRightOnClickListener(v -> {
                    loadingAnimationViewGroup.setVisibility(View.VISIBLE);
                    GroupPatchInput groupPatchInput = new GroupPatchInput();

                    // With no color chosen, an empty string is sent as the color value.
                    if (selectedColor == null) {
                        groupPatchInput.color = "";
                    } else {
                        groupPatchInput.color = selectedColor;
                    }

                    // OnColorSavedListener hides the loading view again on failure and closes the
                    // sheet on success.
                    new VolleyFeedLoader(new OnColorSavedListener(), getContext()).patchGroup(group._id, groupPatchInput);
                }
        );


        GroupColorView groupColorView = view.findViewById(R.id.group_color_view);
        groupColorView.setColor(group.color);
        groupColorView.setOnColorSelectedListener(color -> {
            selectedColor = color;
            int colorValue;

            // A null color previews as the theme's primary color, so clearing the choice returns
            // the toolbar to its default look.
            if (color != null) {
                colorValue = ColorHelper.parseColor(color);
            } else {
                colorValue = ColorHelper.getPrimaryColor(getContext());
            }

            // mutate() gives this toolbar its own drawable state, so recoloring does not change
            // other drawables loaded from the same resource; only a GradientDrawable background is
            // recolored.
            Drawable background = toolbar.getBackground().mutate();
            if (background instanceof GradientDrawable) {
                ((GradientDrawable) background).setColor(colorValue);
            }

            // The text color is derived from the new background color so the title stays readable
            // on it.
            toolbar.setTextColor(ColorHelper.getForegroundColor(getContext(), colorValue));

            // A pick counts as an edit only when the group had a saved color and the pick differs
            // ignoring case, e.g. "#FF0000" against a saved "#ff0000" is no change.
            if (group.color != null && !group.color.equalsIgnoreCase(color)) {
                if (!isFirstChange) {
                    madeChanges();
                }

                isFirstChange = false;
            }
        });

        // Looked up after the listeners are registered; they only read it on click or on a server
        // response, by which time it is assigned.
        loadingAnimationViewGroup = view.findViewById(R.id.loading_animation_view_group);
    }

    /**
     * Inner and non-static, so it reads this fragment's group and loading view when the response
     * arrives.
     */
    private class OnColorSavedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {
        @Override
        public void onResponse(Void data) {
            dismiss();
            ToastHelper.showSocieToast(getContext(), R.string.common_saved, R.string.fa_check);
            // Other screens that consume these flags reload the group with its new color.
            DataController.getInstance().setObjectIdToUpdate(group._id);
            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
        }

        @Override
        public void onRequestFailed(int statusCode, ErrorMessage errorMessage) {
            super.onRequestFailed(statusCode, errorMessage);
            loadingAnimationViewGroup.setVisibility(View.GONE);
        }
    }
}
