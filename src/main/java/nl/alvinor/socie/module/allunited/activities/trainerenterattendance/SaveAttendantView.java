/*
 * Small view that shows a member's avatar and first name; setMembership stores the membership and
 * redraws at once.
 */
package nl.alvinor.socie.module.allunited.activities.trainerenterattendance;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.MembershipHelper;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class SaveAttendantView extends FrameLayout {

    private AppendedMembership membership;

    public SaveAttendantView(Context context) {
        super(context);
        inflate(context, R.layout.save_attendant_view, this);
    }

    public void setMembership(AppendedMembership membership) {
        this.membership = membership;
        updateView();
    }

    private void updateView() {
        // The membership is passed to MembershipHelper as is, including when it is null.
        String avatarUrl = MembershipHelper.getAvatarUrl(getContext(), membership);
        String avatarLetters = MembershipHelper.getAvatarLetters(membership);

        WidgetAvatar avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();
        avatarView.setPlaceholderText(avatarLetters);
        avatarView.setImageURI(avatarUrl);

        TextView nameTextView = findViewById(R.id.name_text_view);

        // A null membership shows the unknown-member text instead of a name, while the avatar
        // above is still configured.
        if (membership != null) {
            nameTextView.setText(membership.firstName);
        } else {
            nameTextView.setText(R.string.common_membership_unknown);
        }
    }
}
