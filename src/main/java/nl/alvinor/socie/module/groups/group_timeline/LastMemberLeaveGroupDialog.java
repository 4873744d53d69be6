/*
 * Shows a bottom sheet with a single red option for leaving a group. Tapping it closes the sheet
 * and asks VolleyFeedLoader to delete the current user's membership in that group, and the
 * listener passed in gets the result. The subtitle warns when leaving will archive the group or
 * leave it with no admin.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.model.modules.groups.GroupResponse;
import nl.alvinor.socie.model.modules.memberships.Membership;

public class LastMemberLeaveGroupDialog extends GenericBottomSheet {

	public LastMemberLeaveGroupDialog(Context context, GroupResponse group, VolleyFeedLoader.VolleyFeedListener<Void> listener) {
        super(context);

		// The same red is used for the icon text and the label so the option reads as destructive.
		int colorRed = ContextCompat.getColor(getContext(), R.color.txtRed);

		BottomSheetOption bottomSheetOptionOne = new BottomSheetOption();
		bottomSheetOptionOne.setIcon(getContext(), R.string.fa_sign_out);
		bottomSheetOptionOne.setLabel(getContext(), R.string.common_group_leave);
		bottomSheetOptionOne.setIconBackgroundResource(R.drawable.btn_secondary_red_large);
		bottomSheetOptionOne.setIconTextColor(colorRed);
		bottomSheetOptionOne.setLabelTextColor(colorRed);
		bottomSheetOptionOne.setOnClickListener((View v) -> {
			dismiss();

			Membership me = DataController.getInstance().getMeMembership();
			// With no current membership nothing is sent; the sheet just closes.
			if (me != null) {
				new VolleyFeedLoader(listener, getContext())
						.deleteGroupMembership(group._id, me.get_id());
			}
		});

		List<BottomSheetOption> options = new ArrayList<>();
		options.add(bottomSheetOptionOne);

		setTitle(R.string.groups_leave_title);
		setBottomSheetOptions(options);
		// A single membership gets the archived warning. Otherwise, a current user who is the only
		// admin gets the admin warning. In every other case no subtitle is set.
		if (group.groupMemberships.length == 1) {
			setSubtitleText(R.string.groups_leave_message_archived);
		} else if(GroupHelper.isCurrentUserAdmin(group) && GroupHelper.getAdminCount(group) == 1) {
			setSubtitleText(R.string.groups_leave_message_admin);
		}

		setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
	}
}
