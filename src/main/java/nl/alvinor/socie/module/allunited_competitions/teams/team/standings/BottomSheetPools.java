/*
 * A bottom sheet that lists a team's pools, each with a trophy icon and the pool name. Tapping an
 * option asks the standings fragment to load that pool and closes the sheet. With a null fragment,
 * or with no pools, the constructor returns right after super, leaving the sheet without a title
 * or options.
 */
package nl.alvinor.socie.module.allunited_competitions.teams.team.standings;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

import nl.alvinor.socie.R;
import nl.alvinor.socie.dialog.GenericBottomSheet;
import nl.alvinor.socie.model.base.BottomSheetOption;
import nl.alvinor.socie.module.allunited_competitions.response_models.CompetitionPool;

public class BottomSheetPools extends GenericBottomSheet {

    public BottomSheetPools(Context context, CompetitionsTeamStandingsFragment competitionsTeamStandingsFragment, CompetitionPool[] pools) {
        super(context);

        if (competitionsTeamStandingsFragment == null) {
            return;
        }

        if (pools == null || pools.length == 0) {
            return;
        }

        setTitle(R.string.allunited_competitions_select_pool);

        ArrayList<BottomSheetOption> bottomSheetOptions = new ArrayList<>();

        for (final CompetitionPool pool : pools) {
            BottomSheetOption bottomSheetOption = new BottomSheetOption();
            bottomSheetOption.setIcon(context.getString(R.string.fa_trophy));
            bottomSheetOption.setLabel(pool.poolName);
            bottomSheetOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener captures its own pool, so the tapped option loads the ranking
                    // for that pool's id.
                    competitionsTeamStandingsFragment.loadStandings(pool.poolId);
                    dismiss();
                }
            });

            bottomSheetOptions.add(bottomSheetOption);
        }

        setBottomSheetOptions(bottomSheetOptions);
    }
}
