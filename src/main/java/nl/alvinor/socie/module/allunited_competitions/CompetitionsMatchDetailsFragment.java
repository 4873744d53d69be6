/*
 * Shows the details of one match, either a scheduled fixture or a played result, depending on
 * which of two serialized arguments it receives. onViewCreated reads both arguments, binds the
 * header views and wires the home and away taps to the team screen. It then fills the screen
 * through initMatchView when a match was passed, or else through initScoreView when a score was
 * passed. Both fill methods set the logos (image link, or a shirt icon), the team names and a date
 * row. The match view adds a cancellation status and a venue row that opens maps; the score view
 * shows both scores and stresses the winner.
 */
package nl.alvinor.socie.module.allunited_competitions;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.Objects;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.ActionHelper;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionMatch;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionScore;
import nl.alvinor.socie.widget.row.WidgetGenericRow;

import org.joda.time.DateTime;

public class CompetitionsMatchDetailsFragment extends Fragment {

    /**
     * Set from the "competitionMatch" argument and null when the screen was opened for a result;
     * the click handlers read it at tap time, not at setup.
     */
    private CompetitionMatch competitionMatch;

    private SimpleDraweeView home_team_logo;
    private SimpleDraweeView away_team_logo;
    private TextView home_team_name;
    private TextView away_team_name;
    private TextView home_team_score;
    private TextView away_team_score;

    private TextView match_status;
    /**
     * Set from the "competitionScore" argument; it is only rendered when competitionMatch is null.
     */
    private CompetitionScore competitionScore;

    /**
     * Passing the layout id to the Fragment constructor lets the framework inflate it, so no
     * onCreateView override is needed before the lookups in onViewCreated.
     */
    public CompetitionsMatchDetailsFragment() {
        super(R.layout.competitions_match_details_fragment);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ToolbarHelper.init((Toolbar) requireView().findViewById(R.id.toolbar));
        // requireArguments throws when the fragment has no Bundle at all, while a missing key only
        // yields null, which the branch at the end of onViewCreated handles.
        competitionMatch = (CompetitionMatch) requireArguments().getSerializable("competitionMatch");
        competitionScore = (CompetitionScore) requireArguments().getSerializable("competitionScore");

        home_team_logo = requireView().findViewById(R.id.home_team_logo);
        away_team_logo = requireView().findViewById(R.id.away_team_logo);
        home_team_name = requireView().findViewById(R.id.home_team_name);
        away_team_name = requireView().findViewById(R.id.away_team_name);
        home_team_score = requireView().findViewById(R.id.home_team_score);
        away_team_score = requireView().findViewById(R.id.away_team_score);
        match_status = requireView().findViewById(R.id.match_status);

        // Only competitionMatch is consulted, so on a screen opened with just a score the guard
        // returns and the team taps do nothing.
        requireView().findViewById(R.id.home_team).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (competitionMatch == null || competitionMatch.home == null || competitionMatch.home.competitorId == null) {
                    return;
                }

                Bundle arguments = new Bundle();
                arguments.putString("competitorId", competitionMatch.home.competitorId);
                NavigationHelper.navigate(getContext(), R.id.competitions_team_fragment, arguments);
            }
        });

        requireView().findViewById(R.id.away_team).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (competitionMatch == null || competitionMatch.away == null || competitionMatch.away.competitorId == null) {
                    return;
                }

                Bundle arguments = new Bundle();
                arguments.putString("competitorId", competitionMatch.away.competitorId);
                NavigationHelper.navigate(getContext(), R.id.competitions_team_fragment, arguments);
            }
        });

        // A match takes precedence: when both arguments are present the score is never shown, and
        // when neither is present the layout stays as inflated.
        if (competitionMatch != null) {
            this.initMatchView();

        } else if (competitionScore != null) {
            this.initScoreView();
        }

    }

    private void initMatchView() {
        // A fixture has no result yet, so both score views are removed from the layout rather than
        // left blank.
        home_team_score.setVisibility(View.GONE);
        away_team_score.setVisibility(View.GONE);

        int defaultTeamLogoColor = ContextCompat.getColor(getContext(), R.color.txtSecondaryLighter);
        // One drawable instance is shared by both logos when neither team has a logo link.
        TextDrawable defaultTeamLogoDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_shirt);
        defaultTeamLogoDrawable.setColor(defaultTeamLogoColor);

        if (competitionMatch.home.matchLogoLink != null) {
            home_team_logo.setImageURI(competitionMatch.home.matchLogoLink);
        } else {
            home_team_logo.setImageDrawable(defaultTeamLogoDrawable);
        }
        home_team_name.setText(competitionMatch.home.matchNameLong);

        if (competitionMatch.away.matchLogoLink != null) {
            away_team_logo.setImageURI(competitionMatch.away.matchLogoLink);
        } else {
            away_team_logo.setImageDrawable(defaultTeamLogoDrawable);
        }
        away_team_name.setText(competitionMatch.away.matchNameLong);

        // The status shows only for the code "cancelled" in any letter case (for example
        // "CANCELLED"), using the server's display name in red; for any other code the status view
        // is removed.
        if ("cancelled".equalsIgnoreCase(competitionMatch.matchScheduleStatusCode)) {
            match_status.setText(competitionMatch.matchScheduleStatusName);
            match_status.setTextColor(getResources().getColor(R.color.txtRed));

        } else {
            match_status.setVisibility(View.GONE);
        }

        WidgetGenericRow dateRow = requireView().findViewById(R.id.date_row_view);
        if (competitionMatch.matchDate == null) {
            dateRow.setVisibility(View.GONE);

        } else {
            dateRow.setIcon(this.getString(R.string.fa_clock));

            dateRow.setTextRightMaxLines(3);
            dateRow.setText(this.getString(R.string.common_date_time));

            // The DateTime is built in the default time zone, and the pattern yields the full
            // weekday name, the day number, the full month name and a 24-hour time, with names in
            // the default locale.
            DateTime dateTime = new DateTime(competitionMatch.matchDate);
            String dateStr = dateTime.toString("EEEE d MMMM HH:mm");

            dateRow.setTextRight(dateStr);

            // A null listener leaves the row without a tap action.
            dateRow.setOnClickListener(null);
        }

        WidgetGenericRow locationRow = requireView().findViewById(R.id.location_row_view);
        // The row needs only a venue with a city; the remaining venue fields are joined as they
        // are.
        if (competitionMatch.venue == null || competitionMatch.venue.city == null) {
            locationRow.setVisibility(View.GONE);

        } else {
            locationRow.setIcon(this.getString(R.string.fa_map_marker_alt));
            locationRow.setText(this.getString(R.string.common_location));
            locationRow.setTextRightMaxLines(6);
            // Three CRLF-separated lines: venue name, street plus house number, postal code plus
            // city; six max lines leaves room for those lines to wrap.
            locationRow.setTextRight(competitionMatch.venue.venueName + "\r\n" + competitionMatch.venue.street + " " + competitionMatch.venue.houseNumber + "\r\n" + competitionMatch.venue.postalCode + " " + competitionMatch.venue.city);

            // The maps query leaves out the venue name and puts the address on one line.
            locationRow.setOnClickListener((View view) -> {
                ActionHelper.openMapsUrlExternal(
                        getContext(),
                        competitionMatch.venue.street + " " + competitionMatch.venue.houseNumber + " " + competitionMatch.venue.postalCode + " " + competitionMatch.venue.city
                );
            });
        }
    }

    /**
     * Renders a played match: the status view is hidden, both scores are shown, and the location
     * row is removed.
     */
    private void initScoreView() {
        match_status.setVisibility(View.GONE);

        int defaultTeamLogoColor = ContextCompat.getColor(getContext(), R.color.txtSecondaryLighter);
        TextDrawable defaultTeamLogoDrawable = FontAwesomeHelper.getDrawable(getContext(), R.string.fa_shirt);
        defaultTeamLogoDrawable.setColor(defaultTeamLogoColor);

        if (competitionScore.home.matchLogoLink != null) {
            home_team_logo.setImageURI(competitionScore.home.matchLogoLink);
        } else {
            home_team_logo.setImageDrawable(defaultTeamLogoDrawable);
        }
        home_team_name.setText(competitionScore.home.matchNameLong);

        if (competitionScore.away.matchLogoLink != null) {
            away_team_logo.setImageURI(competitionScore.away.matchLogoLink);
        } else {
            away_team_logo.setImageDrawable(defaultTeamLogoDrawable);
        }
        away_team_name.setText(competitionScore.away.matchNameLong);

        home_team_score.setText(competitionScore.score.home);
        away_team_score.setText(competitionScore.score.away);

        // The higher score gets the medium typeface and a draw leaves both normal; for example "3"
        // against "1" stresses the home score. A non-numeric score makes parseInt throw, which is
        // logged, and both scores keep the normal face.
        try {
            int homeScore = Integer.parseInt(competitionScore.score.home);
            int awayScore = Integer.parseInt(competitionScore.score.away);
            if (homeScore > awayScore) {
                home_team_score.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            } else if (homeScore < awayScore) {
                away_team_score.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
            }

        } catch (Exception e) {
            Log.e("getScoreText", Objects.requireNonNull(e.getMessage()));
        }

        WidgetGenericRow dateRow = requireView().findViewById(R.id.date_row_view);
        if (competitionScore.matchDate == null) {
            dateRow.setVisibility(View.GONE);

        } else {
            dateRow.setIcon(this.getString(R.string.fa_clock));

            dateRow.setTextRightMaxLines(3);
            dateRow.setText(this.getString(R.string.common_date_time));

            DateTime dateTime = new DateTime(competitionScore.matchDate);
            String dateStr = dateTime.toString("EEEE d MMMM HH:mm");

            dateRow.setTextRight(dateStr);

            dateRow.setOnClickListener(null);
        }

        requireView().findViewById(R.id.location_row_view).setVisibility(View.GONE);
    }
}
