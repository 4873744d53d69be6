package nl.alvinor.socie.module.allunited.courts.reservation;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

/**
 * Player row of a reservation: a large avatar with the name and, for a hidden profile, a note
 * below it. Connector lines above and below the avatar join a player to the guests listed under
 * it. onClick opens the player's profile.
 */
public class LargeReservationPlayerView extends FrameLayout implements View.OnClickListener {

    private final View topConnectorView;
    private final View bottomConnectorView;
    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView subLabelTextView;

    private AppendedMembership membership;
    private boolean isSubLabelVisible = true;

    public LargeReservationPlayerView(Context context) {
        super(context);

        inflate(context, R.layout.large_reservation_player_view, this);

        topConnectorView = findViewById(R.id.top_connector_view);
        bottomConnectorView = findViewById(R.id.bottom_connector_view);
        avatarView = findViewById(R.id.avatar_view);
        nameTextView = findViewById(R.id.name_text_view);
        subLabelTextView = findViewById(R.id.sub_label_text_view);

        avatarView.setBorderRadiusRounded();
        // Both connectors start hidden but keep their space until showConnectorView is called.
        showConnectorView(false, false);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;

        // A view can be given another membership. The previous image is cleared before the new
        // placeholder letters and URL are set.
        avatarView.removeImage();
        avatarView.setPlaceholderText(MembershipHelper.getAvatarLetters(membership));
        avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), membership));

        nameTextView.setText(MembershipHelper.getFullName(getContext(), membership));

        // The note depends on both the membership and setSubLabelVisible, so it is worked out anew
        // whenever either changes.
        updateSubLabel();
    }

    /**
     * The connectors keep their space when hidden, so the avatars of a column stay aligned.
     */
    public void showConnectorView(boolean top, boolean bottom) {
        topConnectorView.setVisibility(top ? VISIBLE : INVISIBLE);
        bottomConnectorView.setVisibility(bottom ? VISIBLE : INVISIBLE);
    }

    public void setSubLabelVisible(boolean visible) {
        isSubLabelVisible = visible;
        updateSubLabel();
    }

    @Override
    public void onClick(View view) {
        // membership is null until setMembership has been called.
        MembershipHelper.openMembership(getContext(), membership);
    }

    private void updateSubLabel() {
        // A null membership counts as visible, so no note shows before setMembership.
        boolean isProfileHidden = membership != null && !membership.isVisible;
        // GONE rather than INVISIBLE: a hidden note takes no space, unlike the connectors.
        subLabelTextView.setVisibility(isSubLabelVisible && isProfileHidden ? VISIBLE : GONE);
    }
}
