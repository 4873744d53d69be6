/*
 * Draws one candidate member as a row with a check icon and toggles that member in a selection
 * list shared with the other rows and the hosting fragment. A member can be ticked only when the
 * group has no membership for their _id and no INVITED non-member entry. Otherwise the row is
 * dimmed to DISABLED_ALPHA, loses its click listener and hides the icon. Whether a row is checked
 * is always read from the shared list by _id, and setMember must come before any drawing because
 * updateView reads member._id. After a click the hosting fragment's updateView is called so its
 * totals follow.
 */
package nl.alvinor.socie.module.groups.invite_members;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.groups.GroupMembershipResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersResponse;
import nl.alvinor.socie.model.modules.groups.GroupNonMembersStatus;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.MembersResponse;
import nl.alvinor.socie.module.members.WidgetMembership;

public class MemberCheckBoxView extends FrameLayout implements View.OnClickListener {

    private final static float DISABLED_ALPHA = 0.5f;

    private final GroupResponse group;
    private final List<MembersResponse> selectedMembers;
    private final WidgetMembership membershipView;
    private MembersResponse member;

    /**
     * Leaves group and the selection list null.
     */
    public MemberCheckBoxView(@NonNull Context context) {
        this(context, null, null);
    }

    public MemberCheckBoxView(Context context, GroupResponse group, List<MembersResponse> selectedMembers) {
        super(context);
        // The layout is inflated as children of this FrameLayout, which the alpha loops in
        // updateView walk.
        inflate(context, R.layout.member_check_box_view, this);
        setBackgroundColor(Color.WHITE);

        this.group = group;
        this.selectedMembers = selectedMembers;

        membershipView = findViewById(R.id.membership_view);
    }

    public void setMember(MembersResponse member) {
        this.member = member;

        updateView();
    }

    private void updateView() {
        TextView checkIconTextView = findViewById(R.id.check_icon_text_view);

        boolean isInvited = isInvited();
        GroupMembershipResponse groupMembership = GroupHelper.getGroupMembership(group, member._id);
        // Example: a member whose _id has a group membership, or who appears in group.nonMembers
        // with status INVITED, gets a disabled, half-transparent row without a check icon.
        if (groupMembership == null && !isInvited) {
            setEnabled(true);
            setOnClickListener(this);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(1.0f);
            }

            checkIconTextView.setVisibility(View.VISIBLE);
        } else {
            setEnabled(false);
            setOnClickListener(null);
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                child.setAlpha(DISABLED_ALPHA);
            }

            checkIconTextView.setVisibility(View.GONE);
        }

        String subLabelText;
        // Invited is tested first, so a member who is both invited and a member shows the invited
        // label. With neither, an empty subtitle becomes null.
        if (isInvited) {
            subLabelText = getContext().getString(R.string.groups_invited);
        } else if (GroupHelper.getGroupMembership(group, member._id) != null) {
            subLabelText = getContext().getString(R.string.groups_already_member);
        } else {
            subLabelText = !TextUtils.isEmpty(member.subtitle) ? member.subtitle : null;
        }
        // Checked state is independent of enabled state, so a disabled row whose member is already
        // in the list still shows blue text and the check glyph.
        int textColor = isChecked() ? R.color.txtBlue : R.color.txtPrimary;

        membershipView.setMembership(member.appendedMembership);
        membershipView.setSubLabelText(subLabelText);
        membershipView.setTextColor(ContextCompat.getColor(getContext(), textColor));

        checkIconTextView.setEnabled(isChecked());
        if (isChecked()) {
            checkIconTextView.setText(R.string.fa_check);
        } else {
            checkIconTextView.setText(null);
        }
    }

    private boolean isChecked() {
        // Matches by _id, so a different MembersResponse object with the same id still counts as
        // selected.
        return MembershipHelper.filterFirstMember(selectedMembers, member._id) != null;
    }

    private boolean isInvited() {
        if (group != null && group.nonMembers != null) {
            for (GroupNonMembersResponse nonMember : group.nonMembers) {
                // Null entries are skipped; member._id must be non-null since equals is called on
                // it.
                if (nonMember != null && member._id.equals(nonMember._id) && nonMember.status == GroupNonMembersStatus.INVITED) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public void onClick(View v) {
        if (isChecked()) {
            // Removes the list's own element found by id rather than this.member, because the two
            // may be different objects for the same member.
            selectedMembers.remove(MembershipHelper.filterFirstMember(selectedMembers, member._id));
        } else {
            selectedMembers.add(member);
        }

        updateView();
        // FragmentManager.findFragment throws IllegalStateException when the view is not inside a
        // fragment. Hosts other than the two checked below are not notified.
        Fragment fragment = FragmentManager.findFragment(this);
        if (fragment instanceof InviteMembersSubFragment) {
            ((InviteMembersSubFragment) fragment).updateView();
        } else if (fragment instanceof InviteSelectedMembersFragment) {
            ((InviteSelectedMembersFragment) fragment).updateView();
        }
    }
}
