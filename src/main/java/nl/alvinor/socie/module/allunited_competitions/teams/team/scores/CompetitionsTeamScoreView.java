/*
 * A single match-result row: the constructor inflates the layout, caches the child views, hides
 * the separate time label and puts a tinted shirt icon into both logo slots. setMatch then fills
 * in both team names and logos, the match time, both scores and a heavier font for the winning
 * side, and makes the row open the match details screen. The adapter reuses these views for
 * different matches, so setMatch resets each logo, score and typeface before it applies the new
 * values.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.scores;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

public class CompetitionsTeamScoreView extends FrameLayout {

    private final ConstraintLayout matchContainer;
    private final SimpleDraweeView homeTeamLogoImageView;
    private final SimpleDraweeView awayTeamLogoImageView;
    private final TextView homeTeamNameTextView;
    private final TextView awayTeamNameTextView;
    private final TextView locationTextView;
    private final TextView score_home;
    private final TextView score_away;
    /**
     * One drawable, built once in the constructor, is shared by both logo views and is reused
     * whenever a side has no logo link.
     */
    private final TextDrawable placeholder;

    public CompetitionsTeamScoreView(Context context) {
        this(context, null);
    }

    public CompetitionsTeamScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competitions_team_match_result_view, this);
        matchContainer = findViewById(R.id.match_container);
        homeTeamLogoImageView = findViewById(R.id.home_team_logo_image_view);
        awayTeamLogoImageView = findViewById(R.id.away_team_logo_image_view);
        homeTeamNameTextView = findViewById(R.id.home_team_name_text_view);
        awayTeamNameTextView = findViewById(R.id.away_team_name_text_view);
        locationTextView = findViewById(R.id.location_text_view);
        score_home = findViewById(R.id.score_home);
        score_away = findViewById(R.id.score_away);
        TextView timeTextView = findViewById(R.id.time_text_view);
        // This view never shows the time label; setMatch writes the match time into
        // locationTextView instead.
        timeTextView.setVisibility(GONE);

        int color = ContextCompat.getColor(context, R.color.txtSecondaryLighter);
        placeholder = FontAwesomeHelper.getDrawable(context, R.string.fa_shirt);
        placeholder.setColor(color);
        homeTeamLogoImageView.setImageDrawable(placeholder);
        awayTeamLogoImageView.setImageDrawable(placeholder);
    }

    /**
     * Called on every bind, so it must overwrite whatever an earlier match left behind. The score
     * must have non-null home and away sides, because their fields are read without a check.
     */
    public void setMatch(final CompetitionScore score) {
        // Reset images to default avatar
        homeTeamLogoImageView.setImageDrawable(placeholder);

        // Set unique avatar by using the image link
        if (score.home.matchLogoLink != null) {
            // A non-null link replaces the placeholder just set. The placeholder is set again in
            // the else branch, so a missing link still ends with the shirt icon.
            homeTeamLogoImageView.setImageURI(score.home.matchLogoLink);
        } else {
            homeTeamLogoImageView.setImageDrawable(placeholder);
        }
        homeTeamNameTextView.setText(score.home.matchNameLong);

        // Reset images to default avatar
        awayTeamLogoImageView.setImageDrawable(placeholder);

        // Set unique avatar by using the image link
        if (score.away.matchLogoLink != null) {
            awayTeamLogoImageView.setImageURI(score.away.matchLogoLink);
        } else {
            awayTeamLogoImageView.setImageDrawable(placeholder);
        }
        awayTeamNameTextView.setText(score.away.matchNameLong);

        if (score.matchDate != null) {
            // Only the hour and minute of the match are shown, for example 14:30. When matchDate
            // is null, this text is not touched.
            locationTextView.setText(score.matchDate.toString("HH:mm"));
        }

        // Clearing both scores first means that a missing score object, or a null or empty side,
        // shows a blank field.
        score_home.setText("");
        score_away.setText("");
        if (score.score != null) {
            // Both scores were cleared above, so null or empty scores leave the fields blank.
            if (score.score.home != null && !score.score.home.isEmpty()) {
                score_home.setText(score.score.home);
            }
            if (score.score.away != null && !score.score.away.isEmpty()) {
                score_away.setText(score.score.away);
            }
        }

        // Both sides go back to the default typeface before the winner check, so a reused row does
        // not keep the heavier weight from an earlier match.
        score_home.setTypeface(Typeface.DEFAULT);
        score_away.setTypeface(Typeface.DEFAULT);

        // "H" marks the home side and "A" the away side as winner, with case ignored. Any other
        // value, or null, leaves both scores in the default typeface.
        if (score.winnerSide != null) {
            if (score.winnerSide.equalsIgnoreCase("H")) {
                score_home.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }

            if (score.winnerSide.equalsIgnoreCase("A")) {
                score_away.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }
        }

        // Each call replaces the listener, so a tap always opens the details for the match bound
        // most recently. The whole score object is passed as a Serializable under the key
        // "competitionScore".
        matchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("competitionScore", score);
                NavigationHelper.navigate(
                        getContext(),
                        R.id.competitions_match_details_fragment,
                        bundle);
            }
        });
    }
}
