/*
 * Shows an expanded bottom sheet whose community list is filled asynchronously. onCreate starts a
 * membership request, and when it answers, the inner listener adds one
 * CommunitySwitcherCommunityView per membership to the layout set in the constructor and then
 * hides the progress bar.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.model.nested.UserMemberships;

/**
 * Sheet listing the communities the user belongs to, the current one checked. Tapping another one
 * restarts the app in it.
 */
public class CommunitySwitcherDialog extends BottomSheetDialog {

    public CommunitySwitcherDialog(Context context) {
        super(context, R.style.Redesign2020_BottomSheetDialogTheme);
        // The content is set here, before onCreate, so the views looked up in onCreate and in the
        // listener already exist.
        setContentView(R.layout.community_switcher_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Skipping the collapsed state makes a downward drag hide the sheet instead of stopping at
        // a half-open height.
        getBehavior().setSkipCollapsed(true);
        getBehavior().setState(BottomSheetBehavior.STATE_EXPANDED);

        findViewById(R.id.close_button).setOnClickListener(button -> cancel());

        new VolleyFeedLoader(new OnUserMembershipsLoadedListener(getContext()), getContext()).getMembershipsAvailable();
    }

    private final class OnUserMembershipsLoadedListener extends VolleyFeedLoader.SocieVolleyFeedListener<UserMemberships[]> {

        private OnUserMembershipsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(UserMemberships[] response) {
            LinearLayout communitiesViewGroup = findViewById(R.id.communities_view_group);
            // An empty response adds no rows but still hides the progress bar.
            for (UserMemberships userMembership : response) {
                CommunitySwitcherCommunityView communityView = new CommunitySwitcherCommunityView(getContext());
                communityView.setCommunity(userMembership);
                communitiesViewGroup.addView(communityView);
            }
            findViewById(R.id.progress_bar).setVisibility(View.GONE);
        }
    }
}
