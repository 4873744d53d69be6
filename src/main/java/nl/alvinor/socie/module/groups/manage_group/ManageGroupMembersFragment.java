/*
 * Lists a group's members through DividedManageGroupMembersAdapter, inside the search-list frame
 * of AbstractGroupMembersSearchFragment. The search field does not filter here: it acts as a
 * button that opens a separate search screen with the current group. The toolbar's invite item
 * opens InviteMembersFragment and is shown only when canAddMembers allows it. updateContent stores
 * each non-null group, then refreshes the search bar, the toolbar colour and invite item, and the
 * adapter.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.groups.invite_members.InviteMembersFragment;
import nl.alvinor.socie.module.groups.manage_group.adapters.DividedManageGroupMembersAdapter;
import nl.alvinor.socie.widget.NoResultsView;

public class ManageGroupMembersFragment extends AbstractGroupMembersSearchFragment {
    private DividedManageGroupMembersAdapter adapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result of the contacts permission request
        if (requestCode == 1346) {
            // On RESULT_OK the invite screen opens for the current group; otherwise a no-access
            // toast is shown.
            if(resultCode == Activity.RESULT_OK) {
                InviteMembersFragment.show(this, group);
            } else {
                ToastHelper.showSocieToast(getContext(), R.string.splashscreen_no_access);
            }
        }

    }

    @Override
    public void initToolbar(@NonNull Toolbar toolbar) {
        toolbar.setTitle(R.string.common_members);

        // The menu is inflated once here, and updateToolbar later looks up the same invite item to
        // change its visibility.
        toolbar.inflateMenu(R.menu.outstanding_invites_menu);

        MenuItem inviteMembersMenuItem = toolbar.getMenu().findItem(R.id.invite_members_menu_item);
        inviteMembersMenuItem.setIcon(FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_plus));
        inviteMembersMenuItem.setVisible(canAddMembers());
        inviteMembersMenuItem.setOnMenuItemClickListener((item) -> {
            InviteMembersFragment.show(this, group);

            return true;
        });
    }

    @Override
    public void initRecycleView(@NonNull RecyclerView recyclerView) {
        super.initRecycleView(recyclerView);
        // The adapter is kept in a field because updateContent pushes each new group into it.
        recyclerView.setAdapter(adapter = new DividedManageGroupMembersAdapter(this));
    }

    @Override
    public void initNoResultsView(@NonNull NoResultsView noResultsView) {
        noResultsView.setText(R.string.common_status_no_results);
    }

    @Override
    public void onSearch(String text) {
    }

    @Override
    public void initSearchText(EditText searchTextView) {
        setSearchButtonVisibility(group);

        searchTextView.setEnabled(true);
        // Not focusable and not long-clickable, so a tap reaches the click listener and opens the
        // search screen rather than a keyboard.
        searchTextView.setFocusable(false);
        searchTextView.setLongClickable(false);
        searchTextView.setOnClickListener(this::onSearchClick);

        TextDrawable searchDrawable = FontAwesomeHelper.getDrawable(requireContext(), R.string.fa_search);
        // The search icon is a FontAwesome glyph tinted with the secondary text colour and placed
        // at the start of the field.
        searchDrawable.setColor(ContextCompat.getColor(requireContext(), R.color.txtSecondaryLighter));

        searchTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                searchDrawable,
                null,
                null,
                null
        );
    }

    public void onSearchClick(View view) {
        Bundle args = new Bundle();
        args.putSerializable("group", group);

        // The current group goes under the "group" key, and the search screen opens with a fade
        // animation.
        NavigationHelper.navigate(this, R.id.search_group_members_fragment, args, NavigationHelper.getAnimationFadeOptions());
    }

    @Override
    public void updateContent(GroupResponse group) {
        // A null group is ignored, so the previous group and UI stay as they are.
        if (group != null) {
            this.group = group;

            setSearchButtonVisibility(this.group);
            updateToolbar(this.group);

            adapter.setGroup(getContext(), this.group);
        }
    }

    public void setSearchButtonVisibility(boolean isVisible) {
        getSearchBar().setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public void updateToolbar(GroupResponse group) {
        MenuItem inviteMembersMenuItem = getToolbar().getMenu().findItem(R.id.invite_members_menu_item);
        inviteMembersMenuItem.setVisible(canAddMembers());

        int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);
        // The toolbar is recoloured with the group's own colour each time content is updated.
        ToolbarHelper.init(getToolbar(), groupColor);
    }

    public void setSearchButtonVisibility(GroupResponse group) {
        // The search bar appears only when there are more than six memberships: with 7 it shows,
        // with 6 or with a null group or list it is hidden.
        setSearchButtonVisibility(group != null && group.groupMemberships != null && group.groupMemberships.length > 6);
    }

    protected boolean canAddMembers() {
        // All three must hold: a loaded group, GroupHelper's check, and the "canAddMembers"
        // argument, which counts as true when it is absent.
        return group != null && GroupHelper.canAddMembers(group) && requireArguments().getBoolean("canAddMembers", true);
    }
}
