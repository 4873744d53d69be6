/*
 * Row for one team member: a rounded avatar with the photo or the member's initials, the contact
 * name, and a staff role line shown only when a role is present. The constructor inflates the
 * layout and caches the three child views; setPlayer fills them on each bind.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.members;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPlayer;
import nl.alvinor.socie.widget.avatar.WidgetAvatar;

public class CompetitionsTeamMemberView extends FrameLayout {

    private final WidgetAvatar avatarView;
    private final TextView nameTextView;
    private final TextView subTextView;

    public CompetitionsTeamMemberView(Context context) {
        this(context, null);
    }

    public CompetitionsTeamMemberView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.competitions_team_member_view, this);

        avatarView = findViewById(R.id.avatar_view);
        avatarView.setBorderRadiusRounded();

        nameTextView = findViewById(R.id.name_text_view);

        subTextView = findViewById(R.id.sub_text_view);
    }

    public void setPlayer(CompetitionPlayer player) {
        // Links of five characters or fewer count as no photo. Initials are the first letter of
        // each name part, upper-cased in the default locale: first name "alex" and last name "lee"
        // give "AL". With both names missing the placeholder is empty.
        if (player.photoLink == null || player.photoLink.length() <= 5) {
            // No usable photo: show the player's initials instead.
            String placeholder = "";

            if (player.firstName != null && player.firstName.length() > 0) {
                placeholder += player.firstName.substring(0, 1).toUpperCase();
            }

            if (player.lastName != null && player.lastName.length() > 0) {
                placeholder += player.lastName.substring(0, 1).toUpperCase();
            }

            avatarView.setPlaceholderText(placeholder);
        } else {
            avatarView.setImageURI(player.photoLink);
        }

        // The shown name is contactName, not the first and last name used for the initials.
        nameTextView.setText(player.contactName);

        if (player.staffRoleName != null && player.staffRoleName.length() > 0) {
            subTextView.setText(player.staffRoleName);
            // VISIBLE is set explicitly because a recycled row may have hidden this line for a
            // member without a role.
            subTextView.setVisibility(VISIBLE);
        } else {
            subTextView.setVisibility(GONE);
        }
    }
}
