/*
 * Renders one reservation player as a main avatar followed by one small rounded placeholder avatar
 * for each guest the player brings. setReservationPlayer first removes guest avatars added by an
 * earlier call, keeping the layout's own main avatar. It then fills the main avatar from the
 * player's appended membership and appends guestAmount new avatars to the same view group, so the
 * view can be bound again and again.
 */
package nl.alvinor.socie.module.allunited.courts.reservations;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.tennis.AllUnitedTennisCourtsReservationPlayer;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class ReservationPlayerView extends FrameLayout {

    /**
     * Side length of each guest avatar, passed through ContextHelper.getDimensionPixelSize to get
     * the pixel size used for its width and height.
     */
    private static final int GUEST_AVATAR_SIZE = 32; // dp

    private final ViewGroup avatarsViewGroup;
    private final WidgetAvatar avatarView;

    public ReservationPlayerView(Context context) {
        super(context);

        inflate(context, R.layout.reservation_player_view, this);

        this.avatarsViewGroup = findViewById(R.id.avatars_view_group);
        this.avatarView = findViewById(R.id.avatar_view);

        // force the main avatar to have rounded corners
        this.avatarView.setBorderRadiusRounded();
    }

    public void setReservationPlayer(AllUnitedTennisCourtsReservationPlayer reservationPlayer) {

        // remove all the avatar views from the view group except for the avatar_view
        for (int i = this.avatarsViewGroup.getChildCount() - 1; i >= 0; i--) {
            // Iterating from the last index down keeps the remaining indices valid as children are
            // removed; counting upward would skip the child that shifts into each removed slot.
            View childView = this.avatarsViewGroup.getChildAt(i);
            if (childView != this.avatarView) {
                this.avatarsViewGroup.removeView(childView);
            }
        }

        // Clearing runs before this check, so binding null leaves only the main avatar, still
        // showing whatever an earlier player set on it.
        if (reservationPlayer == null) {
            return;
        }

        // Without a membership the main avatar's placeholder text and image are left as they were.
        if (reservationPlayer.appendedMembership != null) {
            this.avatarView.setPlaceholderText(reservationPlayer.appendedMembership.avatarLetters);
            this.avatarView.setImageURI(MembershipHelper.getAvatarUrl(getContext(), reservationPlayer.appendedMembership));
        }

        if (reservationPlayer.guestAmount > 0) {
            // add guest avatars to the view group
            int guestAvatarSize = ContextHelper.getDimensionPixelSize(getContext(), GUEST_AVATAR_SIZE);

            String guestPlaceholderText;
            String guestOf = getResources().getString(R.string.tennis_court_reservation_guest_of);
            // The guest placeholder is the first character of the localized guest-of string, for
            // example "G" from a string starting with "G"; an empty string falls back to a fixed
            // letter.
            if (!guestOf.isEmpty()) {
                guestPlaceholderText = guestOf.substring(0, 1);
            } else {
                guestPlaceholderText = "I"; // default
            }

            // A guestAmount of 3 appends three equal-sized square avatars after the main one, all
            // showing the same placeholder letter.
            for (int i = 0; i < reservationPlayer.guestAmount; i++) {
                WidgetAvatar guestAvatar = new WidgetAvatar(getContext());
                guestAvatar.setBorderRadiusRounded();
                ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(guestAvatarSize, guestAvatarSize);
                guestAvatar.setLayoutParams(layoutParams);
                guestAvatar.setPlaceholderText(guestPlaceholderText);
                this.avatarsViewGroup.addView(guestAvatar);
            }
        }
    }
}
