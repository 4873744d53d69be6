/*
 * One row of a pool standings table, showing place, club logo or a shirt icon, name, games played,
 * wins, points and score difference. setTeam stores the ranking entry and fills every field,
 * resetting styles first because the adapter reuses rows. onClick later reads the same stored
 * entry to open the team screen for its first team. The shirt drawable is built once per view and
 * reused whenever no usable logo exists.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.TextDrawable;
import nl.alvinor.socie.helper.FontAwesomeHelper;
import nl.alvinor.socie.helper.NavigationHelper;

public class PoolStandTeamView extends FrameLayout implements View.OnClickListener {

    private final LinearLayout llContainer;
    private final TextView placeTextView;
    private final SimpleDraweeView logoImageView;
    private final TextView nameTextView;
    private final TextView gamesPlayedTextView;
    private final TextView winsTextView;
    private final TextView pointsTextView;
    private final TextView goalDifferenceTextView;
    /**
     * Set by setTeam and read by onClick; it holds the entry last bound to this row.
     */
    private PoolRankingResponse.CompetitionPoolRanking poolRankingResponse;
    private final TextDrawable iconDrawable;

    public PoolStandTeamView(final Context context) {
        this(context, null);
    }

    public PoolStandTeamView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.competition_stand_team_view, this);

        // The whole row is the click target, handled by onClick below.
        setOnClickListener(this);

        llContainer = findViewById(R.id.llContainer);
        placeTextView = findViewById(R.id.place_text_view);
        logoImageView = findViewById(R.id.logo_image_view);
        nameTextView = findViewById(R.id.name_text_view);
        gamesPlayedTextView = findViewById(R.id.games_played_text_view);
        winsTextView = findViewById(R.id.wins_text_view);
        pointsTextView = findViewById(R.id.points_text_view);
        goalDifferenceTextView = findViewById(R.id.goal_difference_text_view);

        // Shirt icon shown for teams without a club logo
        int color = ContextCompat.getColor(context, R.color.txtSecondaryLighter);
        iconDrawable = FontAwesomeHelper.getDrawable(context, R.string.fa_shirt);
        iconDrawable.setColor(color);
        // The row starts with the icon, so it shows no empty logo before the first bind.
        logoImageView.setImageDrawable(iconDrawable);
    }

    public void setTeam(PoolRankingResponse.CompetitionPoolRanking poolRankingResponse, String currentVoteeringId) {
        // A null entry leaves the row showing whatever it was bound to before.
        if(poolRankingResponse==null) return;
        this.poolRankingResponse = poolRankingResponse;

        // A logo string of 5 characters or fewer shows the shirt icon. For example, "abcde" shows
        // the icon, while a 6-character string is passed on.
        if(poolRankingResponse.teams != null && poolRankingResponse.teams.length > 0
                && poolRankingResponse.teams[0].clubLogo != null
                && poolRankingResponse.teams[0].clubLogo.length() > 5) {
            logoImageView.setImageURI(poolRankingResponse.teams[0].clubLogo);
        } else {
            logoImageView.setImageDrawable(iconDrawable);
        }
        // Typeface and background are reset on each bind because rows are recycled; without this,
        // a highlight from an earlier entry would stay on an unrelated row.
        nameTextView.setTypeface(Typeface.DEFAULT);

        llContainer.setBackground(getResources().getDrawable(R.drawable.white_selector_background));

        // The highlight applies when currentVoteeringId matches the entry's competitorId, ignoring
        // case. A null id, as PoolStandAdapter passes, skips it.
        if(currentVoteeringId!=null && currentVoteeringId.equalsIgnoreCase(poolRankingResponse.competitorId)) {
            llContainer.setBackgroundColor(getResources().getColor(R.color.bgInput));
            nameTextView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        }

        // String.valueOf on a null Integer yields "null", so a missing position shows that text.
        placeTextView.setText(String.valueOf(poolRankingResponse.position));
        nameTextView.setText(poolRankingResponse.matchNameLong);
        gamesPlayedTextView.setText(String.valueOf(poolRankingResponse.played));
        winsTextView.setText(String.valueOf(poolRankingResponse.won));
        pointsTextView.setText(String.valueOf(poolRankingResponse.points));
        goalDifferenceTextView.setText(String.valueOf(poolRankingResponse.scoreDifference));

    }

    @Override
    public void onClick(View v) {
        // Navigation uses the first team's competitorId, not the entry's own. An entry without
        // teams makes the click do nothing.
        if(poolRankingResponse.teams != null && poolRankingResponse.teams.length > 0) {
            Bundle navigationStateData = new Bundle();
            navigationStateData.putString("competitorId", poolRankingResponse.teams[0].competitorId);
            NavigationHelper.navigate(getContext(), R.id.competitions_team_fragment, navigationStateData);
        }

    }

}
