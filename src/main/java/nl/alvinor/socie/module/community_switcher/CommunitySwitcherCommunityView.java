/*
 * Shows one community membership as a clickable list row with the community's avatar and name,
 * plus a check view that is enabled when this row's community is the one DataController currently
 * holds. setCommunity stores the membership and fills the views. A later click reads that stored
 * membership and starts the community using the first membership's appended membership id. Until
 * setCommunity is called with a complete membership, clicks do nothing.
 */
package nl.alvinor.socie.module.community_switcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class CommunitySwitcherCommunityView extends FrameLayout implements View.OnClickListener {
    private final WidgetAvatar communityAvatarView;
    private final TextView communityNameTextView;
    private final View checkTextView;
    /**
     * Set only by setCommunity. While it is null, onClick returns without acting.
     */
    private UserMemberships userMembership;

    public CommunitySwitcherCommunityView(Context context) {
        this(context, null);
    }

    public CommunitySwitcherCommunityView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.community_switcher_community_view, this);
        setOnClickListener(this);
        communityAvatarView = findViewById(R.id.community_avatar_view);
        communityNameTextView = findViewById(R.id.community_name_text_view);
        checkTextView = findViewById(R.id.check_text_view);
    }

    @Override
    public void onClick(View view) {
        // Every link in the chain must be present. A membership whose memberships list is empty,
        // for example, produces no navigation.
        if (userMembership != null && userMembership.community != null && userMembership.memberships != null && !userMembership.memberships.isEmpty()) {
            // Only the first available membership is used. Any further entries in the list are
            // ignored.
            UserMemberships.MembershipsAvailableMembership membership = userMembership.memberships.get(0);
            if (membership != null && membership.appendedMembership != null) {
                CommunityHelper.startCommunity(getContext(), userMembership.community._id, membership.appendedMembership._id);
            }
        }
    }

    public void setCommunity(UserMemberships userMembership) {
        this.userMembership = userMembership;
        if (userMembership != null) {
            // The current community is read at bind time, so the check reflects whichever
            // community is current when setCommunity runs.
            Community community = DataController.getInstance().getCommunity();
            AvatarHelper.setUserMembership(communityAvatarView, userMembership);
            // With a null community, the name text and the check keep whatever state they had
            // before this call.
            if (userMembership.community != null) {
                communityNameTextView.setText(userMembership.community.name);
                // The ids are compared without regard to case. If DataController holds no
                // community, the check is disabled.
                checkTextView.setEnabled(community != null && StringHelper.equalsIgnoreCase(userMembership.community._id, community.get_id()));
            }
        }
    }
}
