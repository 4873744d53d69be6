/*
 * A tile for one community shown in the app switcher. It shows the community's logo through
 * AvatarHelper and its name. A tap starts that community with the first listed membership.
 * setUserMembership must be called before the tile is tapped, since onClick reads the stored
 * membership.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.model.nested.UserMemberships;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class UserAppView extends FrameLayout implements View.OnClickListener {

    private final WidgetAvatar appLogoView;
    private final TextView appNameTextView;
    private UserMemberships userMembership;

    public UserAppView(Context context) {
        super(context);
        inflate(context, R.layout.user_app_view, this);
        setOnClickListener(this);
        // The child views are looked up once after inflation and reused for every later bind.
        appLogoView = (WidgetAvatar) findViewById(R.id.app_logo_view);
        appNameTextView = (TextView) findViewById(R.id.app_name_text_view);
    }

    @Override
    public void onClick(View view) {
        // Always takes the first membership of the entry, so the list must not be empty.
        String membershipId = userMembership.memberships.get(0).appendedMembership._id;
        CommunityHelper.startCommunity(getContext(), userMembership.community._id, membershipId);
    }

    public void setUserMembership(UserMemberships userMembership) {
        this.userMembership = userMembership;
        updateView();
    }

    private void updateView() {
        updateLogo();
        appNameTextView.setText(userMembership.community.name);
    }

    private void updateLogo() {
        AvatarHelper.setUserMembership(appLogoView, userMembership);
    }
}
