/*
 * Shows one row per team in the given list, with the team group's avatar and name taken from its
 * appendedGroup. Row views are reused when the list passes one in. The avatar and the name are
 * found again on every call, because no holder is cached.
 */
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
import nl.alvinor.socie.helper.GroupHelper;
import nl.alvinor.socie.model.partners.allunited.TeamsModuleGroupsResponse;
import nl.alvinor.socie.widget.avatar.GroupAvatarWidget;

/**
 * List adapter for the teams of a teams module: the team group's avatar and name per row.
 */
public class AdapterGroups extends ArrayAdapter<TeamsModuleGroupsResponse> {
    private final Context context;
    /**
     * The rows are read from this list by position; it is also the list given to the ArrayAdapter.
     */
    private final List<TeamsModuleGroupsResponse> teams;

    public AdapterGroups(Context context, List<TeamsModuleGroupsResponse> teams) {
        super(context, R.layout.adapter_view_group, teams);
        this.context = context;
        this.teams = teams;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TeamsModuleGroupsResponse team = teams.get(position);

        // A reused view keeps its old content until both the avatar and the name are set below, so
        // neither step can be skipped.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_view_group, parent, false);
        }

        GroupAvatarWidget avatarView = convertView.findViewById(R.id.avatar_view);
        // The avatar is updated from the team's group, not from the team entry itself.
        avatarView.updateContent(team.appendedGroup);

        TextView nameTextView = convertView.findViewById(R.id.name_text_view);
        nameTextView.setText(GroupHelper.getName(context, team.appendedGroup));

        return convertView;
    }
}
