/*
 * Overview card that lists social media entries in the RecyclerView it inherits from
 * OverviewWidget, through a SocialMediaAdapter that is attached once when the card is built.
 */
package nl.alvinor.socie.module.overview.widgets.list.social;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.Collections;

import nl.alvinor.socie.model.modules.overview.SocialMediaWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;

@SuppressWarnings({"FieldCanBeLocal", "CanBeFinal"})
public class SocialMediaWidget extends OverviewWidget {

    private final SocialMediaAdapter socialMediaAdapter = new SocialMediaAdapter();

    public SocialMediaWidget(@NonNull Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        recyclerView.setAdapter(socialMediaAdapter);

    }

    public void setWidget(SocialMediaWidgetResponse widget) {
        super.setWidget(widget);

        // A null items array empties the list, so entries from an earlier setWidget call don't
        // stay on screen.
        if (widget.items != null)
            socialMediaAdapter.setItems(Arrays.asList(widget.items));
        else
            socialMediaAdapter.setItems(Collections.emptyList());

    }

}
