/*
 * Fills one standing row per line by sending each value through setColumn, which writes the text
 * and the row color and hides the column when the value is null. The color is chosen once per row
 * from the line's home flag and the adapter-wide hasMultipleHomeTeams. The played, points and
 * goals columns each pick between two sources first.
 */
package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam.AllUnitedTeamPoolStanding.AllUnitedTeamPoolStandingLine;

/**
 * List adapter for the lines of a pool standing. The columns follow the header's fallbacks
 * (total matches before matches, total points before points, goals for and against before
 * average), and a column without a value is hidden as in the header. The team's own line is green
 * unless the club has several teams in the pool.
 */
public class AdapterTeamStandings extends ArrayAdapter<AllUnitedTeamPoolStandingLine> {
    private final Context context;
    private final List<AllUnitedTeamPoolStandingLine> lines;
    /**
     * When true, no line is green, even lines flagged as the home team.
     */
    private final boolean hasMultipleHomeTeams;

    public AdapterTeamStandings(Context context, List<AllUnitedTeamPoolStandingLine> lines, boolean hasMultipleHomeTeams) {
        super(context, R.layout.adapter_view_team_standing, lines);
        this.context = context;
        this.lines = lines;
        this.hasMultipleHomeTeams = hasMultipleHomeTeams;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        AllUnitedTeamPoolStandingLine line = lines.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_team_standing, parent, false);
        }

        int color = ContextCompat.getColor(context, !hasMultipleHomeTeams && line.isHomeTeam ? R.color.btnPrimaryGreen : R.color.txtPrimary);

        setColumn(convertView, R.id.tvPosition, line.position, color);
        setColumn(convertView, R.id.tvTeam, line.teamName, color);
        // A null totalMatches falls back to matches; if both are null the column is hidden.
        setColumn(convertView, R.id.tvPlayed, line.totalMatches != null ? line.totalMatches : line.matches, color);
        setColumn(convertView, R.id.tvWon, line.won, color);
        setColumn(convertView, R.id.tvDraw, line.draw, color);
        setColumn(convertView, R.id.tvLost, line.lost, color);
        setColumn(convertView, R.id.tvPenaltyPoints, line.penaltyPoints, color);
        setColumn(convertView, R.id.tvPoints, line.totalPoints != null ? line.totalPoints : line.points, color);

        String goals;
        // Both values must be present; with only one, the average is shown instead, and a null
        // average hides the column.
        if (line.goalsFor != null && line.goalsAgainst != null) {
            goals = context.getString(R.string.common_separate_dash, line.goalsFor, line.goalsAgainst);
        } else {
            goals = line.average;
        }
        setColumn(convertView, R.id.tvGoals, goals, color);

        return convertView;
    }

    private static void setColumn(View row, int id, String text, int color) {
        TextView textView = row.findViewById(id);
        textView.setText(text);
        textView.setTextColor(color);
        // Visibility is set on every call, so a column hidden for one line appears again when a
        // recycled row binds a line that has the value; an empty string still shows.
        textView.setVisibility(text != null ? View.VISIBLE : View.GONE);
    }
}
