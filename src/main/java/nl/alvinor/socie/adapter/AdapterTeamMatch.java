/*
 * Binds one team match per list row, reusing recycled rows and writing every text, color and
 * typeface on each bind so nothing carries over from an earlier match. The constructor's
 * isUpcoming flag decides for the whole list whether the last column holds a start time or a
 * score. The teamName passed in feeds isOwnTeam, which colors each side. Canceled matches take
 * precedence over both modes.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.DateHelper;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam.AllUnitedTeamMatch;

/**
 * List adapter for a team's matches. Upcoming matches show their date and start time, played
 * matches their date and score. The team's own side is shown in green.
 */
public class AdapterTeamMatch extends ArrayAdapter<AllUnitedTeamMatch> {
    private final Context context;
    private final List<AllUnitedTeamMatch> matches;
    /**
     * Applies to every row: true shows start times, false shows scores and bolds winners.
     */
    private final boolean isUpcoming;
    /**
     * Compared case-insensitively with each side's name; null or empty leaves only the match's own
     * flags to mark the team's side.
     */
    private final String teamName;

    public AdapterTeamMatch(Context context, List<AllUnitedTeamMatch> matches, boolean isUpcoming, String teamName) {
        super(context, R.layout.adapter_view_team_match, matches);
        this.context = context;
        this.matches = matches;
        this.isUpcoming = isUpcoming;
        this.teamName = teamName;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AllUnitedTeamMatch match = matches.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_team_match, parent, false);
        }

        TextView dateTextView = convertView.findViewById(R.id.date_text_view);
        TextView homeTeamTextView = convertView.findViewById(R.id.home_team_text_view);
        TextView awayTeamTextView = convertView.findViewById(R.id.away_team_text_view);
        TextView resultTextView = convertView.findViewById(R.id.result_text_view);

        // A missing date clears the view, so a recycled row never keeps an old date.
        dateTextView.setText(match.beginDate != null ? DateHelper.getDateNoTime(context, match.beginDate) : null);
        homeTeamTextView.setText(match.homeTeam);
        awayTeamTextView.setText(match.awayTeam);

        // Checked first, so a canceled match shows the canceled text in either mode and never gets
        // a bold winner.
        if (match.isCanceled) {
            resultTextView.setText(R.string.teams_match_canceled);
        } else if (isUpcoming) {
            // Before the time is announced only the date is known.
            resultTextView.setText(match.isTimeAnnounced && match.beginDate != null ? DateHelper.getTimeOfDate(match.beginDate) : null);
        } else {
            // The home score goes first, in the same home-then-away order as the team columns.
            resultTextView.setText(context.getString(R.string.common_separate_dash, match.homeScore, match.awayScore));
        }

        int ownColor = ContextCompat.getColor(context, R.color.txtGreen);
        int otherColor = ContextCompat.getColor(context, R.color.txtPrimary);
        // Each side is checked on its own, so both sides can be green when each carries the flag
        // or the name.
        homeTeamTextView.setTextColor(isOwnTeam(match.isHomeTeam, match.homeTeam) ? ownColor : otherColor);
        awayTeamTextView.setTextColor(isOwnTeam(match.isAwayTeam, match.awayTeam) ? ownColor : otherColor);

        // The winner of a played match is shown bold.
        Typeface boldTypeface = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        // Upcoming and canceled rows set both sides to the default typeface, which undoes bold
        // left by a recycled played row.
        boolean showWinner = !isUpcoming && !match.isCanceled;
        homeTeamTextView.setTypeface(showWinner && TeamHelper.hasTeamWon(match.homeScore, match.awayScore) ? boldTypeface : Typeface.DEFAULT);
        // The arguments are swapped from the home line, so each side is asked whether its own
        // score beat the other's.
        awayTeamTextView.setTypeface(showWinner && TeamHelper.hasTeamWon(match.awayScore, match.homeScore) ? boldTypeface : Typeface.DEFAULT);

        return convertView;
    }

    /**
     * A side is the team's own when the match says so or when it carries the team's name.
     */
    private boolean isOwnTeam(boolean isFlagged, String sideName) {
        // With teamName "Seniors 1", a side named "seniors 1" counts as own even without its flag;
        // an empty teamName never matches by name.
        return isFlagged || (!TextUtils.isEmpty(teamName) && teamName.equalsIgnoreCase(sideName));
    }
}
