/*
 * Shows one member row in the group management list. Tapping the row checks whether it is the
 * current user's own membership. If so, the member profile opens; if not, a
 * ManageGroupMemberShipBottomSheet opens for the inherited groupMembership. The group and the
 * listeners are stored by setters and only handed to the sheet when it is built, so they must be
 * set before the row is tapped.
 */
package nl.alvinor.socie.module.groups.manage_group;

import android.content.Context;
import android.view.View;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.module.groups.manage_group.bottomsheet.ManageGroupMemberShipBottomSheet;
import nl.alvinor.socie.module.groups.manage_group.interfaces.ManageGroupMemberShipListeners;
import nl.alvinor.socie.module.members.WidgetGroupMembership;

public class ManageGroupMemberView extends WidgetGroupMembership implements View.OnClickListener {

    private GroupResponse group;
    private ManageGroupMemberShipListeners manageGroupMemberShipListeners;

    public ManageGroupMemberView(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public void setGroup(GroupResponse group) {
        this.group = group;
    }

    @Override
    public void onClick(View v) {
        Membership meMembership = DataController.getInstance().getMeMembership();

        // Every part is null-checked, and the ids are compared without regard to case; if any
        // value is missing, the bottom sheet opens.
        if (meMembership != null &&
                meMembership.get_id() != null &&
                membership != null &&
                meMembership.get_id().equalsIgnoreCase(membership._id)) {

            MembershipHelper.openMembership(getContext(), membership);
        } else {
            createBottomSheet().show();
        }

    }

    /**
     * Built fresh on each tap, so it uses whatever group and listeners are set at that moment;
     * subclasses can override it to supply a different sheet.
     */
    protected ManageGroupMemberShipBottomSheet createBottomSheet() {
        ManageGroupMemberShipBottomSheet sheet =
                ManageGroupMemberShipBottomSheet.getInstance(getContext(), group, groupMembership);

        sheet.setManageGroupMemberShipListeners(manageGroupMemberShipListeners);
        sheet.setGroup(group);
        sheet.setGroupMembership(groupMembership);

        return sheet;
    }

    public void setManageGroupMemberShipListeners(ManageGroupMemberShipListeners manageGroupMemberShipListeners) {
        this.manageGroupMemberShipListeners = manageGroupMemberShipListeners;
    }
}
