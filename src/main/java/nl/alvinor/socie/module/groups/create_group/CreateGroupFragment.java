/*
 * Hosts the group-creation flow as a full-screen bottom sheet whose pages live in a nested
 * navigation graph. The group being built and the chosen image URI live on this fragment, so the
 * child pages fill in one shared GroupPostInput through the getters. Back presses and the toolbar
 * back arrow move up that nested graph. At its root the whole sheet is cancelled. The static
 * initToolbar gives every page the same title, a cancel action and an optional back arrow.
 */
package nl.alvinor.socie.module.groups.create_group;

import android.app.Dialog;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.navigation.NavController;
import androidx.navigation.NavHost;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.model.modules.groups.GroupPostInput;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class CreateGroupFragment extends AbstractBottomSheetFullScreen {

    /**
     * One instance for the life of the fragment; every page edits it in place rather than passing
     * copies.
     */
    private final GroupPostInput newGroup = new GroupPostInput();

    private Uri newGroupImageUri;

    private NavController navController;
    /**
     * Package-private so pages in this package can read and set it. GroupColorFragment uses it to
     * tell its first visit from a later one.
     */
    boolean isRandomColorChosen;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.create_group_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each new view starts the flow with no image picked.
        newGroupImageUri = null;

        // The child container holds the NavHost, so navigation runs inside the sheet.
        // navController stays null if that fragment is absent.
        NavHost navHost = (NavHost) getChildFragmentManager().findFragmentById(R.id.fragment_container_view);
        if (navHost != null) {
            navController = navHost.getNavController();
            navController.setGraph(R.navigation.create_group_navigation);
        }

        UtilAnalytics.logScreen(getContext(), "GROUP_CREATION");
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(requireContext(), R.style.Redesign2020_BottomSheetDialogTheme) {

            @Override
            public void onBackPressed() {
                // navigateUp returns false when already at the start page, so the back press
                // closes the whole sheet instead of going up. With no navController the press is
                // ignored.
                if (navController != null) {
                    if (!navController.navigateUp()) {
                        CreateGroupFragment.this.cancel();
                    }
                }
            }

        };

        initDialog(bottomSheetDialog);

        return bottomSheetDialog;
    }

    /*
    |--------------------------------------------------------------------------
    | getters / setters
    |--------------------------------------------------------------------------
    */
    public GroupPostInput getNewGroup() {
        return newGroup;
    }

    public Uri getNewGroupImageUri() {
        return newGroupImageUri;
    }

    public void setNewGroupImageUri(Uri newGroupImageUri) {
        this.newGroupImageUri = newGroupImageUri;
    }

    /*
    |--------------------------------------------------------------------------
    | static universal methods
    |--------------------------------------------------------------------------
    */

    public static void initToolbar(final CreateGroupFragment createGroupFragment, BottomSheetToolbar toolbar, boolean showBackButton) {
        // Shared by the flow's pages so their toolbars match. The cancel action always closes the
        // whole sheet. showBackButton adds the group name as a subtitle and a chevron that goes up
        // one page; without it the left slot is hidden.
        toolbar.setTitleText(R.string.groups_new_group);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));

        toolbar.setRightText(R.string.common_cancel);
        toolbar.setRightTypeface(Typeface.DEFAULT);
        toolbar.setRightOnClickListener((view) -> {
            if (createGroupFragment != null) {
                createGroupFragment.cancel();
            }
        });

        if (showBackButton) {
            // Reads the name already typed into the shared group, so later pages show what is
            // being created.
            toolbar.setSubtitleText(createGroupFragment.newGroup.name);

            toolbar.setLeftTypeface(ResourcesCompat.getFont(toolbar.getContext(), R.font.fontawesome_solid));
            toolbar.setLeftText(R.string.fa_chevron_left);
            toolbar.setLeftOnClickListener((view) -> {
                if (createGroupFragment.navController != null) {
                    createGroupFragment.navController.navigateUp();
                }
            });
        } else {
            toolbar.setLeftVisibility(false);
        }
    }

}
