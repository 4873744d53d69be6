/*
 * Renders one match as a row: home and away logos with names, the venue's city, and either the
 * match time or a cancellation status. The constructor inflates the row layout, hides the score
 * block and seeds both logos with a shared shirt icon. setMatch then overwrites every field it
 * touches in every branch, so a recycled row shows nothing left over from its previous match.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.matches;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;

public class CompetitionsTeamMatchesView extends FrameLayout {

    private final SimpleDraweeView homeTeamLogoImageView, awayTeamLogoImageView;
    private final TextView homeTeamNameTextView, awayTeamNameTextView;
    private final TextView locationTextView, timeTextView;

    /**
     * One icon drawable instance is shared by both logo views and by every call of setMatch.
     */
    private final TextDrawable placeholder;

    public CompetitionsTeamMatchesView(Context context) {
        this(context, null);
    }

    public CompetitionsTeamMatchesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.competitions_team_match_result_view, this);

        homeTeamLogoImageView = findViewById(R.id.home_team_logo_image_view);
        awayTeamLogoImageView = findViewById(R.id.away_team_logo_image_view);

        homeTeamNameTextView = findViewById(R.id.home_team_name_text_view);
        awayTeamNameTextView = findViewById(R.id.away_team_name_text_view);

        locationTextView = findViewById(R.id.location_text_view);
        timeTextView = findViewById(R.id.time_text_view);

        // Nothing in this class shows the score block again, so it is hidden in every row this
        // view draws.
        findViewById(R.id.llScore).setVisibility(GONE);

        int secondaryLighter = ContextCompat.getColor(context, R.color.txtSecondaryLighter);

        placeholder = FontAwesomeHelper.getDrawable(context, R.string.fa_shirt);
        placeholder.setColor(secondaryLighter);
        homeTeamLogoImageView.setImageDrawable(placeholder);
        awayTeamLogoImageView.setImageDrawable(placeholder);
    }

    public void setMatch(CompetitionMatch match) {
        // match.home and match.away must be non-null; only their logo links may be missing. The
        // else branch restores the placeholder so a recycled row does not keep the previous team's
        // logo.
        if (match.home.matchLogoLink != null) {
            homeTeamLogoImageView.setImageURI(match.home.matchLogoLink);
        } else {
            homeTeamLogoImageView.setImageDrawable(placeholder);
        }
        homeTeamNameTextView.setText(match.home.matchNameLong);

        if (match.away.matchLogoLink != null) {
            awayTeamLogoImageView.setImageURI(match.away.matchLogoLink);
        } else {
            awayTeamLogoImageView.setImageDrawable(placeholder);
        }

        awayTeamNameTextView.setText(match.away.matchNameLong);

        // The location is set only when a city is present; otherwise it is cleared so a recycled
        // row does not keep the previous row's city text.
        if (match.venue != null && match.venue.city != null && !match.venue.city.isEmpty()) {
            locationTextView.setText(match.venue.city);
        } else {
            locationTextView.setText("");
        }

        // A cancelled match shows the status name in red in place of the time. A match with no
        // date that is not cancelled shows no time in the primary colour.
        if ("cancelled".equalsIgnoreCase(match.matchScheduleStatusCode)) {
            timeTextView.setText(match.matchScheduleStatusName);
            timeTextView.setTextColor(getResources().getColor(R.color.txtRed));
        } else if (match.matchDate != null) {
            // 24-hour clock, hours and minutes only, e.g. 19:05; the adapter's header rows carry
            // the date part.
            timeTextView.setText(match.matchDate.toString("HH:mm"));
            timeTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
        } else {
            // The colour is reset here too, since a recycled row may still be red from a cancelled
            // match.
            timeTextView.setText("");
            timeTextView.setTextColor(getResources().getColor(R.color.txtPrimary));
        }
    }
}
