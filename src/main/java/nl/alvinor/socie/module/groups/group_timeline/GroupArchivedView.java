/*
 * Shows a banner for an archived group, with an undo button that is visible only to group admins.
 * The click first shows the host fragment's spinner, then patches the group's state back to
 * ORIGINAL. On success the listener hides the spinner and asks the host fragment to reload the
 * group. setGroup must be called first, because the request is sent only when a group is set.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.GroupPatchInput;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.module.members.GroupFragment;

public class GroupArchivedView extends FrameLayout {
    /**
     * Found once in the constructor after the layout is inflated; setGroup toggles its visibility.
     */
    private final View undoArchivingButton;
    private GroupResponse group;

    public GroupArchivedView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.group_archived_view, this);

        this.undoArchivingButton = findViewById(R.id.undo_archiving_button);

        this.undoArchivingButton.setOnClickListener(v -> {
            // The spinner appears before the request is sent and is hidden only in
            // OnArchivingUndoneListener.onResponse.
            showLoading();

            GroupPatchInput groupPatchInput = new GroupPatchInput();
            // Only the state field is set on the patch; setting it to ORIGINAL is what takes the
            // group out of the archive.
            groupPatchInput.state = DocumentState.ORIGINAL;

            if (this.group != null) {
                new VolleyFeedLoader(new OnArchivingUndoneListener(), getContext()).patchGroup(this.group._id, groupPatchInput);
            }
        });
    }

    public void setGroup(GroupResponse group) {
        this.group = group;
        // Visibility is recomputed on every call, so a reused view hides the button again when the
        // new group's user is not an admin.
        if (GroupHelper.isCurrentUserAdmin(this.group)) {
            this.undoArchivingButton.setVisibility(View.VISIBLE);
        } else {
            this.undoArchivingButton.setVisibility(View.GONE);
        }
    }

    private class OnArchivingUndoneListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            hideLoading();
            // Two host types can reload the group; under any other host, or no host, the view just
            // hides the spinner.
            Fragment fragment = ViewHelper.getFragment(GroupArchivedView.this);

            if (fragment instanceof GroupTimelineFragment) {
                GroupTimelineFragment groupTimelineFragment = (GroupTimelineFragment) fragment;
                groupTimelineFragment.loadGroup();
            } else if (fragment instanceof GroupFragment) {
                GroupFragment groupFragment = (GroupFragment) fragment;
                groupFragment.loadGroup();
            }
        }
    }

    private void showLoading() {
        View loadingView = getLoadingAnimationView();
        if(loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        View loadingView = getLoadingAnimationView();
        if(loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }

    private View getLoadingAnimationView() {
        // Without a host fragment there is no spinner to return.
        Fragment fragment = ViewHelper.getFragment(GroupArchivedView.this);
        if (fragment != null && fragment.getView() != null) {
            // The spinner belongs to the host fragment's layout, not to this view, so it is looked
            // up again on every call.
            return fragment.getView().findViewById(R.id.loading_animation_view_group);
        }
        return null;
    }
}
