/*
 * Draws the manage-group button in a group's toolbar. It shows a crown icon whose color contrasts
 * with the group color, and tapping it opens the manage-group screen for the group. A badge tinted
 * from the group color marks open requests.
 */
package nl.alvinor.socie.module.groups.group_timeline;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.ColorHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.model.modules.documents.DocumentState;
import nl.alvinor.socie.model.modules.groups.GroupResponse;

public class ManageGroupToolbarView extends FrameLayout {

	public ManageGroupToolbarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.manage_group_toolbar_view, this);
	}

	public void setGroup(GroupResponse group) {
		// A null group leaves the toolbar as inflated.
		if (group == null) return;

		int groupColor = GroupHelper.getColor(getContext(), group.appendedGroup);

		TextDrawable crownDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_crown);
		// A dark group color gets a white crown, and a light one gets the primary text color, so
		// the icon stays readable.
		if (ColorHelper.isDarkColor(groupColor)) {
			crownDrawable.setColor(ContextCompat.getColor(getContext(), R.color.white));
		} else {
			crownDrawable.setColor(ContextCompat.getColor(getContext(), R.color.txtPrimary));
		}

		ImageView manageGroupButton = findViewById(R.id.manage_group_button);
		manageGroupButton.setImageDrawable(crownDrawable);
		manageGroupButton.setVisibility(View.VISIBLE);
		manageGroupButton.setOnClickListener(v -> {
			Bundle bundle = new Bundle();
			bundle.putSerializable("group", group);
			NavigationHelper.navigate(getContext(), R.id.manage_group_fragment, bundle);
		});

		ImageView manageGroupBadge = findViewById(R.id.manage_group_badge);
		int openRequestCount = GroupHelper.getOpenRequestCount(group);
		// The badge shows only for a group that is not archived and has at least one open request;
		// for example, 2 open requests on an active group show it, and 0 hide it.
		if (openRequestCount > 0 && group.appendedGroup.state != DocumentState.ARCHIVED) {
			manageGroupBadge.setVisibility(View.VISIBLE);
		} else {
			manageGroupBadge.setVisibility(View.GONE);
		}

		// Set color of badge
		Drawable drawable = manageGroupBadge.getDrawable().mutate();
		// mutate() gives the badge its own drawable state, so recoloring it does not affect other
		// views using the same resource. The fill changes only when the layer with id color_item
		// is a GradientDrawable, and it is tinted even when the badge is hidden.
		if(drawable instanceof LayerDrawable) {
			Drawable itemDrawable = ((LayerDrawable) drawable).findDrawableByLayerId(R.id.color_item);
			if(itemDrawable instanceof GradientDrawable) {
				((GradientDrawable) itemDrawable).setColor(ColorHelper.getBadgeColor(getContext(), groupColor));
			}
		}
	}
}
