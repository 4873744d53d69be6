/*
 * List row for one pool, using the same layout and trophy icon as the competition row. It shows
 * the pool name above the competition name, and on tap it navigates to the competition_fragment
 * destination with the pool id and name. setCompetitionPool must run before any tap, because
 * onClick reads the stored pool.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import nl.alvinor.socie.R;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPool;

public class CompetitionPoolView extends FrameLayout implements View.OnClickListener {

    private final TextView nameTextView;
    private final TextView classYearTextView;
    /**
     * Null until setCompetitionPool is called.
     */
    private CompetitionPool competitionPool;

    public CompetitionPoolView(Context context) {
        this(context, null);
    }

    public CompetitionPoolView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout is inflated into this view, so the ids below resolve within this row.
        inflate(context, R.layout.competitions_icon_chevron_text_view, this);
        setOnClickListener(this);

        TextView iconTextView = findViewById(R.id.icon_text_view);
        iconTextView.setText(R.string.fa_trophy);

        nameTextView = findViewById(R.id.name_text_view);
        classYearTextView = findViewById(R.id.description_text_view);
    }

    public void setCompetitionPool(CompetitionPool competitionPool) {
        this.competitionPool = competitionPool;

        nameTextView.setText(competitionPool.poolName);
        // The second line shows the competition name.
        classYearTextView.setText(competitionPool.competitionName);
    }

    @Override
    public void onClick(View v) {
        Bundle args = new Bundle();

        // Both the id and the display name are passed, under the keys poolId and poolName.
        args.putString("poolId", competitionPool.poolId);
        args.putString("poolName", competitionPool.poolName);

        NavigationHelper.navigate(getContext(), R.id.competition_fragment, args);
    }
}
