/*
 * A card for one featured competition fixture, filled either by setFeaturedMatch for a scheduled
 * match or by setFeaturedScore for a result. Both setters bind the home and away logos, with a
 * shirt icon as the fallback, and the long team names. Both also replace the container's click
 * listener, so a tap opens the match details screen with the match or the score in the bundle. The
 * date label and both score labels start hidden; setFeaturedMatch shows only the date, and
 * setFeaturedScore shows only the scores. setFeaturedMatch chooses between a cancelled status, a
 * time, a weekday or a short date, while setFeaturedScore sets the side with the higher numeric
 * score in a medium font.
 */
package nl.alvinor.socie.module.allunited_competitions;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;

import org.joda.time.DateTime;

public class CompetitionsFeaturedMatchView extends FrameLayout {

    private final ConstraintLayout matchContainer;
    private final SimpleDraweeView homeTeamLogoImageView;
    private final SimpleDraweeView awayTeamLogoImageView;
    private final TextView homeTeamNameTextView;
    private final TextView awayTeamNameTextView;
    private final TextView dateTextView;
    private final TextView homeTeamScore;
    private final TextView awayTeamScore;

    private final TextDrawable placeholder;

    public CompetitionsFeaturedMatchView(@NonNull Context context) {
        this(context, null);
    }

    public CompetitionsFeaturedMatchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competitions_featured_match_view, this);

        matchContainer = findViewById(R.id.match_container);
        homeTeamLogoImageView = findViewById(R.id.home_team_logo_image_view);
        awayTeamLogoImageView = findViewById(R.id.away_team_logo_image_view);
        homeTeamNameTextView = findViewById(R.id.home_team_name_text_view);
        awayTeamNameTextView = findViewById(R.id.away_team_name_text_view);
        dateTextView = findViewById(R.id.date_text_view);
        homeTeamScore = findViewById(R.id.home_team_score);
        awayTeamScore = findViewById(R.id.away_team_score);

        // Hidden until a setter shows the part it fills.
        dateTextView.setVisibility(GONE);
        homeTeamScore.setVisibility(GONE);
        awayTeamScore.setVisibility(GONE);

        int phColor = ContextCompat.getColor(context, R.color.txtSecondaryLighter);
        // Shirt icon, shared by both logo views whenever a logo link is absent.
        placeholder = FontAwesomeHelper.getDrawable(context, R.string.fa_shirt);
        placeholder.setColor(phColor);
        homeTeamLogoImageView.setImageDrawable(placeholder);
        awayTeamLogoImageView.setImageDrawable(placeholder);
    }

    public void setFeaturedMatch(CompetitionMatch match, boolean withTime) {
        dateTextView.setVisibility(VISIBLE);
        // The color is reset to primary on every bind, since the cancelled branch and the
        // date-only branch below change it.
        dateTextView.setTextColor(getResources().getColor(R.color.txtPrimary));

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

        // A cancelled match shows its status name in red instead of any date or time.
        if ("cancelled".equalsIgnoreCase(match.matchScheduleStatusCode)) {
            dateTextView.setText(match.matchScheduleStatusName);
            dateTextView.setTextColor(getResources().getColor(R.color.txtRed));
        } else {

            // Stays "-" when the match has no date.
            String text = "-";

            if (match.matchDate != null) {
                // With withTime the label is the 24-hour time, for example 19:05.
                if (withTime) {
                    text = match.matchDate.toString("HH:mm");
                } else {
                    dateTextView.setTextColor(getResources().getColor(R.color.txtSecondary));
                    // Both ends are strict, so the window covers today after midnight through the
                    // sixth day after today: a match two days from now shows its weekday name,
                    // while one exactly at today's midnight, in the past, or seven or more days
                    // out shows the day number and short month name.
                    if (match.matchDate.isAfter(new DateTime().withTimeAtStartOfDay()) && match.matchDate.isBefore(new DateTime().plusDays(7).withTimeAtStartOfDay())) {
                        text = String.valueOf(DateHelper.getDayOfWeek(getContext(), match.matchDate.toLocalDate()));
                    } else {
                        text = match.matchDate.toString("d MMM");
                    }
                }
            }

            // Trims surrounding whitespace from whichever label was chosen, the weekday text
            // included.
            text = text.trim();
            dateTextView.setText(text);
        }

        matchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // Navigation receives the match under competitionMatch; setFeaturedScore uses
                // competitionScore for the same destination.
                bundle.putSerializable("competitionMatch", match);
                NavigationHelper.navigate(getContext(), R.id.competitions_match_details_fragment, bundle);
            }
        });
    }

    public void setFeaturedScore(CompetitionScore score) {
        homeTeamScore.setVisibility(VISIBLE);
        awayTeamScore.setVisibility(VISIBLE);

        homeTeamLogoImageView.setImageDrawable(placeholder);
        if (score.home.matchLogoLink != null) {
            homeTeamLogoImageView.setImageURI(score.home.matchLogoLink);
        } else {
            homeTeamLogoImageView.setImageDrawable(placeholder);
        }
        homeTeamNameTextView.setText(score.home.matchNameLong);

        awayTeamLogoImageView.setImageDrawable(placeholder);
        if (score.away.matchLogoLink != null) {
            awayTeamLogoImageView.setImageURI(score.away.matchLogoLink);
        } else {
            awayTeamLogoImageView.setImageDrawable(placeholder);
        }
        awayTeamNameTextView.setText(score.away.matchNameLong);

        // Scores are shown as the text that was delivered; they are parsed below only to decide
        // the emphasis.
        homeTeamScore.setText(score.score.home);
        awayTeamScore.setText(score.score.away);

        // All four fonts are reset to regular first, so a rebind does not keep an earlier winner's
        // emphasis, and a draw leaves both sides regular.
        homeTeamNameTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        awayTeamNameTextView.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        homeTeamScore.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));
        awayTeamScore.setTypeface(Typeface.create("sans-serif", Typeface.NORMAL));

        try {
            // Example: home "3" and away "1" give the home name and score the medium font; a
            // non-numeric score throws, is logged, and leaves everything regular.
            int homeTeamScoreInt = Integer.parseInt(score.score.home);
            int awayTeamScoreInt = Integer.parseInt(score.score.away);

            if (homeTeamScoreInt > awayTeamScoreInt) {
                // Emphasize the winning side
                homeTeamNameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                homeTeamScore.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else if (homeTeamScoreInt < awayTeamScoreInt) {
                // Emphasize the winning side
                awayTeamNameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
                awayTeamScore.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }

        } catch (Exception e) {
            Log.e("getScoreText", Objects.requireNonNull(e.getMessage()));
        }

        // Replaces any listener set by setFeaturedMatch, so the last setter called decides what a
        // tap opens.
        matchContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("competitionScore", score);
                NavigationHelper.navigate(getContext(), R.id.competitions_match_details_fragment, bundle);
            }
        });
    }
}
