/*
 * Shows one pending group invite with accept and decline buttons, and opens the group when the
 * card itself is tapped. Accepting posts a membership for the current user. Declining first asks
 * for confirmation in a bottom sheet, then deletes the invite. Both requests go through
 * VolleyFeedLoader with an inner listener; on success it reloads the enclosing MyGroupsFragment if
 * there is one and flags the groups module and the my-groups menu item in DataController for
 * updating. setGroup must be called before any tap, since every handler reads group.
 */
package nl.alvinor.socie.module.groups.my_groups;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.customization.CustomizationsMenuItemType;
import nl.alvinor.socie.model.modules.groups.AppendedGroup;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.groups.GroupView;
import nl.alvinor.socie.util.UtilAnalytics;

public class GroupInviteView extends FrameLayout implements View.OnClickListener {

    /**
     * Set by setGroup and used for the group id in requests and for opening the group.
     */
    private AppendedGroup group;

    public GroupInviteView(Context context) {
        super(context);

        inflate(context, R.layout.group_invite_view, this);
        setOnClickListener(this);

        findViewById(R.id.accept_button).setOnClickListener(v -> {
            // Without the user's own membership nothing is sent, and the tap is silently ignored.
            Membership membership = DataController.getInstance().getMeMembership();
            if (membership != null) {
                new VolleyFeedLoader(new OnInviteAcceptedListener(), getContext()).postGroupMembership(group._id, membership.get_id());
            }
        });

        findViewById(R.id.cancel_button).setOnClickListener(v -> {
            int warningColor = ContextCompat.getColor(getContext(), R.color.txtRed);
            // A new sheet is built on every tap, holding a single red decline option; its close
            // button acts as cancel.
            GenericBottomSheet bottomSheet = new GenericBottomSheet(getContext());
            BottomSheetOption option = new BottomSheetOption();
            option.setIcon(getContext(), R.string.fa_user_times);
            option.setLabel(getContext(), R.string.groups_decline_invite);
            option.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
            option.setIconTextColor(warningColor);
            option.setLabelTextColor(warningColor);
            option.setOnClickListener(v1 -> {
                // Dismissed first, so the sheet closes even if no membership is found.
                bottomSheet.dismiss();
                Membership membership = DataController.getInstance().getMeMembership();
                if (membership != null) {
                    new VolleyFeedLoader(new OnInviteCancelledListener(), getContext()).deleteGroupInvite(group._id, membership.get_id());
                    // Logged when the request is sent, not when it succeeds.
                    UtilAnalytics.logEvent(getContext(), "GROUP_INVITE_REFUSED");
                }
            });

            List<BottomSheetOption> options = new ArrayList<>();
            options.add(option);

            bottomSheet.setTitle(R.string.groups_decline_invite_title);
            bottomSheet.setSubtitleText(R.string.groups_decline_invite_message);
            bottomSheet.setBottomSheetOptions(options);
            bottomSheet.setCloseButtonText(getContext().getString(R.string.common_cancel));

            bottomSheet.show();
        });
    }

    /**
     * Also passes the group to the embedded GroupView for display.
     */
    public void setGroup(AppendedGroup group) {
        this.group = group;

        GroupView view = findViewById(R.id.group_view);
        view.setGroup(group);
    }

    @Override
    public void onClick(View v) {
        GroupHelper.openGroup(getContext(), group);
    }

    private class OnInviteAcceptedListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            // Only the accept path shows a toast; declining updates the list without one.
            ToastHelper.showSocieToast(GroupInviteView.this.getContext(), R.string.common_joined_group, R.string.fa_check);

            // The lookup may find another fragment type; then no list reload happens, but the
            // DataController flags below are still set.
            Fragment fragment = ViewHelper.getFragment(GroupInviteView.this);
            if (fragment instanceof MyGroupsFragment) {
                ((MyGroupsFragment) fragment).loadMyGroups();
            }

            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

    }

    private class OnInviteCancelledListener extends VolleyFeedLoader.SocieVolleyFeedListener<Void> {

        @Override
        public void onResponse(Void response) {
            Fragment fragment = ViewHelper.getFragment(GroupInviteView.this);
            if (fragment instanceof MyGroupsFragment) {
                ((MyGroupsFragment) fragment).loadMyGroups();
            }

            DataController.getInstance().setModuleTypeToUpdate("GROUPS");
            DataController.getInstance().setObjectIdToUpdate(CustomizationsMenuItemType.MY_GROUPS.toString());
        }

    }

}
