/*
 * A snackbar-style bar showing the current community name in the primary color, plus the signed-in
 * user's avatar and name, or the guest role label for a guest. A tap anywhere on the bar opens
 * UserAppsSwitcherBottomSheet. The change button is visible only when there is something to switch
 * to. With no current membership the layout keeps its defaults.
 */
package nl.alvinor.socie.module.account;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class SignedInAsView extends FrameLayout implements View.OnClickListener {

    private AppendedMembership membership;

    public SignedInAsView(Context context) {
        super(context);
        inflate(context, R.layout.signed_in_as_snackbar, this);
        setOnClickListener(this);
        // The membership is read once at construction, so later changes are not reflected in an
        // existing view.
        Membership meMembership = DataController.getInstance().getMeMembership();
        if (meMembership != null) {
            membership = meMembership.appendedMembership;
            initView();
        }
    }

    @Override
    public void onClick(View view) {
        UserAppsSwitcherBottomSheet userAppsSwitcherBottomSheet = new UserAppsSwitcherBottomSheet(getContext());
        userAppsSwitcherBottomSheet.show();
    }

    private void initView() {
        initAvatarView();
        TextView communityColorIcon = ((TextView) findViewById(R.id.community_color_icon));
        communityColorIcon.setTextColor(ColorHelper.getPrimaryColor(getContext()));
        ((TextView) findViewById(R.id.community_name_text_view)).setText(DataController.getInstance().getCommunity().getName());
        // For a guest, e.g. "Signed in as" + " " + the guest role label; otherwise the
        // membership's full name follows the prefix.
        String name = SocieAuthHandler.isMeMembershipGuest() ? getResources().getString(R.string.common_role_guest) : MembershipHelper.getFullName(getContext(), membership);
        ((TextView) findViewById(R.id.signed_in_as_text_view)).setText(getContext().getString(R.string.common_signed_in_as) + " " + name);
        initChangeButton();
    }

    private void initAvatarView() {
        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        // The placeholder letters are sized as headline text and set alongside the avatar URL.
        avatarView.setPlaceholderTextSize(getResources().getDimension(R.dimen.text_size_headline));
        avatarView.setPlaceholderText(membership.avatarLetters);
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));
    }

    private void initChangeButton() {
        View changeButton = findViewById(R.id.change_button);
        // For example, one membership and two communities still shows the button, while one of
        // each hides it.
        boolean userHasMembershipsInCommunity = DataController.getInstance().getMeMemberships().size() > 1;
        boolean userHasMultipleApps = SocieAuthHandler.getInstance().getCommunityCount() > 1;
        boolean show = userHasMembershipsInCommunity || userHasMultipleApps;
        changeButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
