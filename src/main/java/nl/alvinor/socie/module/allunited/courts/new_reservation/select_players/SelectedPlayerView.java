/*
 * Shows one tile of the selected-players grid: a member when a membership is set, or a guest slot
 * labeled as a guest of the current user when it is null. Its remove control finds the hosting
 * fragment and, if it is SelectPlayersFragment, asks it to remove this tile's membership, which is
 * null for a guest.
 */
package nl.alvinor.socie.module.allunited.courts.new_reservation.select_players;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.widget.VerticalMembershipView;

public class SelectedPlayerView extends FrameLayout {

    private final VerticalMembershipView membershipView;
    private final View removeButton;

    /**
     * Null marks this tile as a guest.
     */
    private AppendedMembership membership;

    public SelectedPlayerView(Context context) {
        this(context, null);
    }

    public SelectedPlayerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        inflate(context, R.layout.selected_player_view, this);

        membershipView = findViewById(R.id.membership_view);
        removeButton = findViewById(R.id.remove_button);

        View removeButtonView = findViewById(R.id.remove_button_view_group);
        removeButtonView.setOnClickListener(v -> {
            // FragmentManager.findFragment walks up from this view to the fragment hosting it; any
            // other host makes the tap do nothing.
            Fragment parentFragment = FragmentManager.findFragment(this);
            if (parentFragment instanceof SelectPlayersFragment) {
                ((SelectPlayersFragment) parentFragment).removeMembership(membership);
            }
        });
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        updateView();
    }

    private void updateView() {
        Membership meMembership = DataController.getInstance().getMeMembership();

        if (this.membership != null) {
            membershipView.setMembership(this.membership);
        } else if (meMembership != null && meMembership.appendedMembership != null) {
            String guestOf = meMembership.appendedMembership.firstName;
            String guestName = getResources().getString(R.string.tennis_court_reservation_guest_of, guestOf);
            membershipView.setMembershipName(guestName);
        }

        // Remove shows for guests and for members other than the current user, comparing ids
        // case-insensitively; the current user's own tile, or any member tile when the current
        // user's id is unknown, has no remove button.
        if (this.membership == null || (meMembership != null
                && meMembership.get_id() != null
                && !meMembership.get_id().equalsIgnoreCase(this.membership._id))
        ) {
            removeButton.setVisibility(View.VISIBLE);
        } else {
            removeButton.setVisibility(View.GONE);
        }
    }
}
