/*
 * A list row for one membership of a community, showing its avatar and the member's name, or the
 * guest role label for a guest membership. Tapping the row or its log-in button opens the
 * community as that membership. A long press offers removal, and afterwards reloads the lists when
 * the row sits inside MyAppsFragment.
 */
package nl.alvinor.socie.module.login.my_apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.MembershipsViewHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class MyAppsMembershipView extends FrameLayout implements View.OnClickListener, View.OnLongClickListener {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private UserMemberships.MembershipsAvailableMembership membership;
    private String communityId;

    public MyAppsMembershipView(Context context) {
        this(context, null);
    }

    public MyAppsMembershipView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.my_apps_membership_view, this);

        setOnClickListener(this);
        setOnLongClickListener(this);

        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);

        findViewById(R.id.log_in_button).setOnClickListener(this);
    }

    /**
     * Stores both values even when membership is null; in that case the avatar and name keep
     * whatever they showed before.
     */
    public void setMembership(String communityId, UserMemberships.MembershipsAvailableMembership membership) {
        this.communityId = communityId;
        this.membership = membership;
        if (membership == null) {
            return;
        }

        AvatarHelper.setMembership(avatarView, membership.appendedMembership);

        String name;
        if (membership.isGuest) {
            name = getResources().getString(R.string.common_role_guest);
        } else {
            name = MembershipHelper.getFullName(getContext(), membership.appendedMembership);
        }
        nameTextView.setText(name);
    }

    @Override
    public void onClick(View v) {
        startCommunity();
    }

    private void startCommunity() {
        // Needs the community id and the membership's own id; if either is missing, a tap does
        // nothing.
        if (communityId != null && membership != null && membership.appendedMembership != null) {
            CommunityHelper.startCommunity(getContext(), communityId, membership.appendedMembership._id);
        }
    }

    @Override
    public boolean onLongClick(View view) {
        showRemoveMembershipDialog();
        // Returning true consumes the long press, so it does not also count as a click.
        return true;
    }

    private void showRemoveMembershipDialog() {
        // membershipId is null when no membership is set, and it is passed on as it is.
        String membershipId = membership != null && membership.appendedMembership != null ? membership.appendedMembership._id : null;
        MembershipsViewHelper.showRemoveMembershipDialog(getContext(), communityId, membershipId, () -> {
            // The callback walks up to the owning fragment and reloads only if that fragment is a
            // MyAppsFragment; anywhere else nothing reloads.
            Fragment fragment = ViewHelper.getFragment(this);
            if (fragment instanceof MyAppsFragment) {
                ((MyAppsFragment) fragment).loadMyMemberships();
            }
        });
    }

}
