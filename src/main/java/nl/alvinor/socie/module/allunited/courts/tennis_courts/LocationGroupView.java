/*
 * Header for a group of tennis court locations that switches between collapsed and expanded when
 * tapped. A tap flips isCollapsed and stores the group name in, or removes it from, a per-member
 * set in the default SharedPreferences. It then tells the owning TennisCourtsFragment to show or
 * hide the group and redraws the chevron. setLocationGroup must run before any tap or
 * setIsCollapsed call, since both paths read locationGroup's fields.
 */
package nl.alvinor.socie.module.allunited.courts.tennis_courts;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashSet;
import java.util.Set;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.Membership;

public class LocationGroupView extends FrameLayout implements View.OnClickListener {

    private final SimpleDraweeView groupImageView;
    private final TextView groupNameTextView;
    private final TextView collapseButton;

    /**
     * Set by the host through setIsCollapsed and flipped on each tap; it drives both the chevron
     * and the stored hidden-group set.
     */
    private boolean isCollapsed;

    private LocationGroup locationGroup;

    public LocationGroupView(Context context) {
        super(context);

        inflate(context, R.layout.location_group_view, this);
        setOnClickListener(this);

        this.groupImageView = findViewById(R.id.group_image_view);
        this.groupNameTextView = findViewById(R.id.group_name_text_view);
        this.collapseButton = findViewById(R.id.collapse_button);
    }

    @Override
    public void onClick(View v) {

        Fragment owningFragment = FragmentManager.findFragment(this);

        // Outside a TennisCourtsFragment a tap changes nothing: state, preferences and icon update
        // only when that fragment can act on it.
        if (!(owningFragment instanceof TennisCourtsFragment)) {
            return;
        }

        // toggle the isCollapsed state for this group
        this.isCollapsed = !this.isCollapsed;

        // store the hidden group name in the settings
        Membership membership = DataController.getInstance().getMeMembership();
        // Without a current membership the toggle is not saved, but the fragment and icon still
        // update.
        if (membership != null) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
            // The key ends in the member id, so each member keeps a separate hidden set; edits go
            // to a copy, and the stored set changes only when apply runs.
            Set<String> hiddenGroupNamesSet = new HashSet<>(
                    preferences.getStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + membership.get_id(), new HashSet<>()));

            if (this.isCollapsed) {
                hiddenGroupNamesSet.add(this.locationGroup.groupName);
            } else {
                hiddenGroupNamesSet.remove(this.locationGroup.groupName);
            }
            // apply writes in the background; the key matches the one used for reading above.
            preferences.edit().putStringSet("HIDDEN_TENNIS_COURTS_GROUP_NAMES" + membership.get_id(), hiddenGroupNamesSet)
                    .apply();
        }

        ((TennisCourtsFragment) owningFragment).setGroupVisibility(this.locationGroup.groupName, this.isCollapsed);

        updateView();
    }

    public void setLocationGroup(LocationGroup locationGroup) {
        this.locationGroup = locationGroup;

        updateView();
    }

    public void setIsCollapsed(boolean isCollapsed) {
        this.isCollapsed = isCollapsed;

        updateView();
    }

    /**
     * Redraws the image, name and chevron from the current fields: a right chevron when collapsed,
     * a down chevron when expanded.
     */
    private void updateView() {
        // update the view to the new state
        this.groupImageView.setImageURI(this.locationGroup.groupImageUrl);
        this.groupNameTextView.setText(this.locationGroup.groupName);

        // update the collapse button icon
        if (this.isCollapsed) {
            this.collapseButton.setText(R.string.fa_chevron_right);
        } else {
            this.collapseButton.setText(R.string.fa_chevron_down);
        }
    }
}
