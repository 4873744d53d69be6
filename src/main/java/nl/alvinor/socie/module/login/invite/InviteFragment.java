/*
 * Shows a received invite with the community avatar and name, and offers the next step. With no
 * available membership, the user can go on to the become-member form with the invite code and
 * invite, and, if the community allows guests, enter as a guest. With a membership already
 * available, a single button opens the community with it. All data comes from the fragment
 * arguments; without an invite or community the view is left as inflated and no click handlers are
 * set.
 */
package nl.alvinor.socie.module.login.invite;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.AvatarHelper;
import nl.alvinor.socie.helper.CommunityHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.login.InviteResponse;
import nl.alvinor.socie.module.login.my_apps.MyAppsHelper;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Fragment for showing the invite.
 */
public class InviteFragment extends Fragment {


    private InviteResponse invite;
    private String inviteCode;

    /**
     * Bundle key for the serialized invite, shared with the dialog, the form and the
     * request-submitted screen.
     */
    static final String INVITE_EXTRA_NAME = "invite";


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.invite_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getArguments() != null) {
            inviteCode = getArguments().getString("invite_code");
            invite = (InviteResponse) getArguments().getSerializable(INVITE_EXTRA_NAME);
        }

        if (invite == null || invite.community == null) {
            return;
        }

        WidgetAvatar avatarView = view.findViewById(R.id.avatar_view);
        AvatarHelper.setCustomization(avatarView, invite.community._id, invite.customization);

        TextView communityNameTextView = view.findViewById(R.id.community_name_text_view);
        communityNameTextView.setText(invite.community.name);

        TextView invitedTextView = view.findViewById(R.id.invited_text_view);

        // With no available membership id the join options are shown; otherwise only the open
        // button is.
        if (invite.availableMembership_id == null) {
            invitedTextView.setText(getString(R.string.user_memberships_received_invite, invite.community.name));

            View becomeMemberButton = view.findViewById(R.id.become_member_button);
            becomeMemberButton.setVisibility(View.VISIBLE);
            becomeMemberButton.setOnClickListener((clickedView) -> {
                // The form gets the same keys this screen was given, so it reads the code and
                // invite the same way.
                Bundle args = new Bundle();
                args.putString("invite_code", inviteCode);
                args.putSerializable(InviteFragment.INVITE_EXTRA_NAME, invite);

                NavigationHelper.navigate(this, R.id.become_member_fragment, args);
            });

            if (invite.community.isGuestAllowed) {

                View continueAsGuestButton = view.findViewById(R.id.continue_as_guest_button);
                continueAsGuestButton.setVisibility(View.VISIBLE);
                continueAsGuestButton.setOnClickListener(clickedView -> {
                    // Guest membership ids are looked up at click time; with none, a guest dialog
                    // for the community is shown, otherwise the first id starts it.
                    List<String> guestMembershipIds = SocieAuthHandler.getInstance().getMembershipIds(invite.community._id, "guest");

                    if (guestMembershipIds.isEmpty()) {
                        MyAppsHelper.showGuestDialog(getContext(), invite.community._id);
                    } else {
                        CommunityHelper.startCommunity(getContext(), invite.community._id, guestMembershipIds.get(0));
                    }
                });
            }

        } else {
            invitedTextView.setText(getString(R.string.user_memberships_invite_already_member, invite.community.name));

            View openButton = view.findViewById(R.id.open_button);
            openButton.setVisibility(View.VISIBLE);
            openButton.setOnClickListener((clickedView) -> {
                // Opens the community with the membership the invite already points to.
                CommunityHelper.startCommunity(getContext(), invite.community._id, invite.availableMembership_id);
            });
        }
    }
}
