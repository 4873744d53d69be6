/*
 * Offers the actions for one member of a group as a bottom sheet: view profile, make or remove
 * admin depending on the member's role, and remove member. getInstance sets the group and
 * membership and only then builds the options, because init reads both. Choosing an admin or
 * removal action dismisses this sheet and opens a second GenericBottomSheet titled with the
 * member's name. Tapping its single option calls the listener, when one is set, with the group id
 * and member id and logs an analytics event. The listener is only read at that moment, so it may
 * be set after getInstance.
 */
package nl.alvinor.socie.module.groups.manage_group.bottomsheet;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.module.groups.manage_group.interfaces.ManageGroupMemberShipListeners;
import nl.alvinor.socie.util.UtilAnalytics;

public class ManageGroupMemberShipBottomSheet extends GenericBottomSheet {

    /**
     * The row that was tapped; setGroupMembership also stores its appendedMembership in
     * membership.
     */
    protected GroupMembershipResponse groupMembership;
    protected AppendedMembership membership;
    private GroupResponse group;
    /**
     * When null, confirming an action closes the sheet without calling anything or logging.
     */
    private ManageGroupMemberShipListeners manageGroupMemberShipListeners;

    /**
     * init is private and only called here, so a sheet made with the constructor alone has no
     * options.
     */
    public static ManageGroupMemberShipBottomSheet getInstance(Context context, GroupResponse group, GroupMembershipResponse groupMembership) {
        ManageGroupMemberShipBottomSheet sheet = new ManageGroupMemberShipBottomSheet(context);
        sheet.setGroup(group);
        sheet.setGroupMembership(groupMembership);

        sheet.init();

        return sheet;
    }

    public ManageGroupMemberShipBottomSheet(@NonNull Context context) {
        super(context);
    }

    private void init() {
        // Without both values no options are set.
        if (group == null || groupMembership == null) {
            return;
        }

        // Red marks the destructive remove-member option.
        int redColor = ContextCompat.getColor(getContext(), R.color.txtRed);

        BottomSheetOption viewProfile = new BottomSheetOption();
        viewProfile.setIcon(getContext(), R.string.fa_user_circle);
        viewProfile.setLabel(getContext(), R.string.common_view_profile);
        viewProfile.setOnClickListener(this::onViewMemberShip);

        BottomSheetOption makeAdmin = new BottomSheetOption();
        makeAdmin.setIcon(getContext(), R.string.fa_crown);
        makeAdmin.setLabel(getContext(), R.string.groups_make_admin);
        makeAdmin.setOnClickListener(this::onMakeAdmin);

        BottomSheetOption removeAdmin = new BottomSheetOption();
        removeAdmin.setIcon(getContext(), R.string.fa_times);
        removeAdmin.setLabel(getContext(), R.string.groups_remove_admin);
        removeAdmin.setOnClickListener(this::onRemoveAdmin);

        BottomSheetOption removeMember = new BottomSheetOption();
        removeMember.setIcon(getContext(), R.string.fa_user_times);
        removeMember.setLabel(getContext(), R.string.groups_remove_member);
        removeMember.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeMember.setIconTextColor(redColor);
        removeMember.setLabelTextColor(redColor);
        removeMember.setOnClickListener(this::onRemoveMembership);

        List<BottomSheetOption> options = new ArrayList<>();

        // View profile always comes first, followed by exactly one admin option.
        options.add(viewProfile);
        // Case-insensitive, so a role of ADMIN also offers removal; a null role offers make admin.
        if ("admin".equalsIgnoreCase(groupMembership.role)) {
            options.add(removeAdmin);
        } else {
            options.add(makeAdmin);
        }
        // Removal is offered only when feed_id is null or empty.
        if (group != null && TextUtils.isEmpty(group.feed_id)) {
            options.add(removeMember);
        }

        setBottomSheetOptions(options);
    }

    protected void onViewMemberShip(View v) {
        dismiss();
        MembershipHelper.openMembership(getContext(), membership);
    }

    protected void onMakeAdmin(View v) {
        // The name feeds the confirmation title; this sheet is dismissed before the confirmation
        // is shown so only one is open.
        String memberName = MembershipHelper.getFullName(getContext(), membership);

        dismiss();

        GenericBottomSheet sheet = new GenericBottomSheet(getContext());

        BottomSheetOption makeAdmin = new BottomSheetOption();
        makeAdmin.setIcon(getContext(), R.string.fa_crown);
        makeAdmin.setLabel(getContext(), R.string.groups_make_admin);
        // Both checks run at tap time, so a missing appended membership or listener just closes
        // the sheet, and the event is logged only after the listener is called.
        makeAdmin.setOnClickListener(v1 -> {
            sheet.dismiss();

            if (membership != null && manageGroupMemberShipListeners != null) {
                // The group id comes from the group membership, the member id from its appended
                // membership.
                manageGroupMemberShipListeners.onMakeAdminClickListener(groupMembership.group_id, membership._id);
                UtilAnalytics.logEvent(getContext(), "GROUP_ADDED_ADMIN");
            }
        });
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(makeAdmin);

        // The title string is formatted with the member's full name.
        sheet.setTitle(getContext().getString(R.string.groups_add_admin_title, memberName));
        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    protected void onRemoveAdmin(View v) {
        int redColor = ContextCompat.getColor(getContext(), R.color.txtRed);
        // Same flow as onMakeAdmin, with the option styled red like the remove-member option in
        // init.
        String memberName = MembershipHelper.getFullName(getContext(), membership);

        dismiss();

        GenericBottomSheet sheet = new GenericBottomSheet(getContext());

        BottomSheetOption removeAdmin = new BottomSheetOption();
        removeAdmin.setIcon(getContext(), R.string.fa_times);
        removeAdmin.setLabel(getContext(), R.string.groups_remove_admin);
        removeAdmin.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeAdmin.setIconTextColor(redColor);
        removeAdmin.setLabelTextColor(redColor);
        removeAdmin.setOnClickListener(v1 -> {
            sheet.dismiss();

            if (membership != null && manageGroupMemberShipListeners != null) {
                manageGroupMemberShipListeners.onRemoveAdminClickListener(groupMembership.group_id, membership._id);
                UtilAnalytics.logEvent(getContext(), "GROUP_REMOVED_ADMIN");
            }
        });
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeAdmin);

        sheet.setTitle(getContext().getString(R.string.groups_remove_admin_title, memberName));
        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    protected void onRemoveMembership(View v) {
        int redColor = ContextCompat.getColor(getContext(), R.color.txtRed);
        // Same confirm flow, calling the remove-membership listener method.
        String memberName = MembershipHelper.getFullName(getContext(), membership);

        dismiss();

        GenericBottomSheet sheet = new GenericBottomSheet(getContext());
        BottomSheetOption removeMember = new BottomSheetOption();
        removeMember.setIcon(getContext(), R.string.fa_user_times);
        removeMember.setLabel(getContext(), R.string.groups_remove_member);
        removeMember.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
        removeMember.setIconTextColor(redColor);
        removeMember.setLabelTextColor(redColor);
        removeMember.setOnClickListener(v1 -> {
            sheet.dismiss();

            if (membership != null && manageGroupMemberShipListeners != null) {
                manageGroupMemberShipListeners.onRemoveMembershipClickListener(groupMembership.group_id, membership._id);
                // Each action logs its own event: added admin, removed admin or removed member.
                UtilAnalytics.logEvent(getContext(), "GROUP_REMOVED_MEMBER");
            }
        });
        List<BottomSheetOption> options = new ArrayList<>();
        options.add(removeMember);

        sheet.setTitle(getContext().getString(R.string.groups_remove_member_title, memberName));
        sheet.setBottomSheetOptions(options);
        sheet.show();
    }

    public void setGroup(GroupResponse group) {
        // Must be set before init; getInstance does this.
        this.group = group;
    }

    public void setGroupMembership(GroupMembershipResponse groupMembership) {
        this.groupMembership = groupMembership;
        // The argument must not be null, as its appendedMembership is read here.
        this.membership = groupMembership.appendedMembership;
    }

    public void setManageGroupMemberShipListeners(ManageGroupMemberShipListeners manageGroupMemberShipListeners) {
        this.manageGroupMemberShipListeners = manageGroupMemberShipListeners;
    }
}
