/*
 * Shows one club competitor as a row with a name and a description, and opens the team screen for
 * that competitor when tapped. setTeam fills the row and remembers the item, and the click handler
 * later reads that item's competitorId.
 */
package nl.alvinor.socie.module.allunited_competitions.teams;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.allunited_competitions.clubs.CompetitionsClubResponse;

public class CompetitionsClubTeamView extends FrameLayout implements View.OnClickListener {

    private final TextView nameTextView;
    private final TextView descriptionTextView;

    /**
     * Set only by setTeam and read by onClick, so setTeam must run before the view can be clicked.
     */
    private CompetitionsClubResponse.ClubCompetitor competitionsClubTeamResponse;

    public CompetitionsClubTeamView(Context context) {
        this(context, null);
    }

    public CompetitionsClubTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the shared layout into this FrameLayout, so the two TextViews below become its
        // children and findViewById can reach them.
        inflate(context, R.layout.competitions_icon_chevron_text_view, this);
        setOnClickListener(this);

        nameTextView = findViewById(R.id.name_text_view);
        descriptionTextView = findViewById(R.id.description_text_view);
    }

    public void setTeam(CompetitionsClubResponse.ClubCompetitor competitionsClubTeamResponse) {
        this.competitionsClubTeamResponse = competitionsClubTeamResponse;
        nameTextView.setText(competitionsClubTeamResponse.teamAlias);
        descriptionTextView.setText(competitionsClubTeamResponse.competitionName);
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        // The destination receives only the competitor id under the key "competitorId", not the
        // whole item.
        bundle.putSerializable("competitorId", competitionsClubTeamResponse.competitorId);
        NavigationHelper.navigate(getContext(), R.id.competitions_team_fragment, bundle);
    }
}
