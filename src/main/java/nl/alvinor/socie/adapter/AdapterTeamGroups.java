package nl.alvinor.socie.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.TeamHelper;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;

/**
 * List adapter for the team groups of a sport: the group name and how many teams it holds,
 * counted in the full team list.
 */
public class AdapterTeamGroups extends ArrayAdapter<TeamsModuleGroupsResponse> {
    private final Context context;
    /**
     * The rows; teams only feeds the counts.
     */
    private final List<TeamsModuleGroupsResponse> teamGroups;
    private final List<TeamsModuleGroupsResponse> teams;

    public AdapterTeamGroups(Context context, List<TeamsModuleGroupsResponse> teamGroups, List<TeamsModuleGroupsResponse> teams) {
        super(context, R.layout.adapter_view_team_group, teamGroups);
        this.context = context;
        this.teamGroups = teamGroups;
        this.teams = teams;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // appendedGroup must be set, as its activityCode is read below.
        TeamsModuleGroupsResponse teamGroup = teamGroups.get(position);

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_team_group, parent, false);
        }

        TextView nameTextView = convertView.findViewById(R.id.name_text_view);
        nameTextView.setText(teamGroup.displayGroupName);

        // Counted the way the team group screen filters: by activity code and group name.
        List<TeamsModuleGroupsResponse> groupTeams = TeamHelper.filter(teams, teamGroup.appendedGroup.activityCode, teamGroup.displayGroupName);
        TextView countTextView = convertView.findViewById(R.id.count_text_view);
        // A null from the filter leaves the count empty; three matching teams show "3".
        countTextView.setText(groupTeams != null ? String.valueOf(groupTeams.size()) : null);

        return convertView;
    }
}
