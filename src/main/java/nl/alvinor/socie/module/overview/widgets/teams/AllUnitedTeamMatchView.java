/*
 * A row view that shows one match as home team, home score, a dash, away score and away team.
 * setMatch stores the match and redraws through updateView; a null match blanks all five texts.
 * Green marks the side that isHomeTeam says is the tracked team. The medium typeface marks the
 * side chosen by TeamHelper.hasTeamWon for the home and away scores.
 */
package nl.alvinor.socie.module.overview.widgets.teams;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;

public class AllUnitedTeamMatchView extends FrameLayout {

    /**
     * The match data.
     */
    private AllUnitedTeam.AllUnitedTeamMatch match;

    /**
     * Fixed references.
     */
    private final TextView homeTeamTextView;
    private final TextView homeScoreTextView;
    private final TextView teamDividerTextView;
    private final TextView awayScoreTextView;
    private final TextView awayTeamTextView;

    /**
     * Only this attribute-set constructor is defined, so the view can be declared in XML layouts,
     * as in the team fragment, but has no Context-only constructor.
     */
    public AllUnitedTeamMatchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Inflates the row layout into this FrameLayout itself, so the findViewById calls below
        // search its new children.
        inflate(context, R.layout.allunited_team_match_widget, this);

        homeTeamTextView = findViewById(R.id.home_team_text_view);
        homeScoreTextView = findViewById(R.id.home_score_text_view);
        teamDividerTextView = findViewById(R.id.team_divider_text_view);
        awayScoreTextView = findViewById(R.id.away_score_text_view);
        awayTeamTextView = findViewById(R.id.away_team_text_view);
    }

    /**
     * Call this function to set the match.
     * 
     * @param match The match to display.
     */
    public void setMatch(AllUnitedTeam.AllUnitedTeamMatch match) {
        this.match = match;

        updateView();
    }

    private void updateView() {
        if (match != null) {
            homeTeamTextView.setText(match.homeTeam);
            homeScoreTextView.setText(match.homeScore);

            teamDividerTextView.setText("-");

            awayScoreTextView.setText(match.awayScore);
            awayTeamTextView.setText(match.awayTeam);

            // Get colors.
            int matchTeamColor = ContextCompat.getColor(getContext(), R.color.txtGreen);
            // The tracked team gets txtGreen and its opponent gets txtPrimary, chosen on which
            // side isHomeTeam names.
            int opponentTeamColor = ContextCompat.getColor(getContext(), R.color.txtPrimary);

            // Depending on home team, set the color of the team text.
            if (match.isHomeTeam) {
                homeTeamTextView.setTextColor(matchTeamColor);
                awayTeamTextView.setTextColor(opponentTeamColor);
            } else {
                homeTeamTextView.setTextColor(opponentTeamColor);
                awayTeamTextView.setTextColor(matchTeamColor);
            }

            // Exactly one team name gets the medium sans-serif face and the other gets the
            // default, so the two are always styled differently.
            Typeface boldTypeFace = Typeface.create("sans-serif-medium", Typeface.NORMAL);

            // Whenever hasTeamWon returns false for these scores, the away name is emphasized,
            // whatever the cause.
            if (TeamHelper.hasTeamWon(match.homeScore, match.awayScore)) {
                homeTeamTextView.setTypeface(boldTypeFace);
                awayTeamTextView.setTypeface(Typeface.DEFAULT);
            } else {
                homeTeamTextView.setTypeface(Typeface.DEFAULT);
                awayTeamTextView.setTypeface(boldTypeFace);
            }
        } else {
            // Only the texts are cleared here; colors and typefaces from an earlier match stay on
            // the views.
            homeTeamTextView.setText(null);
            homeScoreTextView.setText(null);
            teamDividerTextView.setText(null);
            awayScoreTextView.setText(null);
            awayTeamTextView.setText(null);
        }
    }
}
