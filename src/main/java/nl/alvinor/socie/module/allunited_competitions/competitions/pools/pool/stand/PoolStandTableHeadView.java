/*
 * Static head row of the standings table: it only inflates its layout into this FrameLayout and
 * carries no data, and PoolStandAdapter places it above the team rows.
 */
package nl.alvinor.socie.module.allunited_competitions.competitions.pools.pool.stand;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import nl.alvinor.socie.R;

public class PoolStandTableHeadView extends FrameLayout {

    public PoolStandTableHeadView(final Context context) {
        this(context, null);
    }

    public PoolStandTableHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(context, R.layout.competition_stand_table_head_view, this);
    }

}
