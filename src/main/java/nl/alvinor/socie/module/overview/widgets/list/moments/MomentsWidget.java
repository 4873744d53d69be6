/*
 * Shows moments in the recycler view supplied by the OverviewWidget base class, through one
 * NewMomentsAdapter with its write-comment-hidden flag turned on. setWidget first lets the base
 * class handle the shared response, then hands the response's moments array to the adapter.
 */
package nl.alvinor.socie.module.overview.widgets.list.moments;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import nl.alvinor.socie.model.modules.overview.MomentsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;
import nl.alvinor.socie.module.sharemoment.NewMomentsAdapter;

public class MomentsWidget extends OverviewWidget {
    private final NewMomentsAdapter momentsAdapter = new NewMomentsAdapter();

    public MomentsWidget(@NonNull Context context) {
        this(context, null);
    }

    public MomentsWidget(@NonNull Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);
        recyclerView.setAdapter(momentsAdapter);
        momentsAdapter.setIsWriteCommentHidden(true);
    }

    public void setWidget(MomentsWidgetResponse momentsWidgetResponse) {
        super.setWidget(momentsWidgetResponse);
        updateMoments(momentsWidgetResponse);
    }

    private void updateMoments(MomentsWidgetResponse momentsWidgetResponse) {
        // A null moments array keeps whatever moments the adapter already holds, rather than
        // clearing them.
        if (momentsWidgetResponse.moments == null) {
            return;
        }
        momentsAdapter.setMoments(Arrays.asList(momentsWidgetResponse.moments));
    }
}
