/*
 * List row for one competition. It inflates the shared icon-chevron-text layout with a trophy icon
 * and shows the competition name above the season name. On tap it navigates to the pools
 * destination and passes the competition id. setCompetition must run before any tap, because
 * onClick reads the stored response.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;

public class CompetitionView extends FrameLayout implements View.OnClickListener {

    private final TextView nameTextView;
    private final TextView classYearTextView;
    /**
     * Null until setCompetition is called.
     */
    private CompetitionResponse competitionResponse;

    public CompetitionView(Context context) {
        this(context, null);
    }

    public CompetitionView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view, so the ids below resolve within this row.
        inflate(context, R.layout.competitions_icon_chevron_text_view, this);
        // The whole row reacts to taps.
        setOnClickListener(this);

        TextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setText(R.string.fa_trophy);

        nameTextView = findViewById(R.id.name_text_view);
        classYearTextView = findViewById(R.id.description_text_view);
    }

    public void setCompetition(CompetitionResponse competitionResponse) {
        this.competitionResponse = competitionResponse;

        nameTextView.setText(competitionResponse.competitionName);
        // The second line shows the season name.
        classYearTextView.setText(competitionResponse.seasonName);
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();
        // CompetitionPoolsFragment reads this same key with getString.
        args.putString("competitionId", competitionResponse.competitionId);
        NavigationHelper.navigate(getContext(), R.id.competition_fragment_pools, args);
    }
}
