/*
 * Shows news articles in the recycler view from the OverviewWidget base class through one
 * NewsAdapter. setWidget gives the response to the base class first, then to the adapter, which
 * rebuilds its article list from it.
 */
package nl.alvinor.socie.module.overview.widgets.list.news;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.modules.overview.NewsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;

public class NewsWidget extends OverviewWidget {
    private final NewsAdapter newsAdapter = new NewsAdapter();

    public NewsWidget(@NonNull Context context, RecyclerView.RecycledViewPool recycledViewPool) {
        super(context, recycledViewPool);

        recyclerView.setAdapter(newsAdapter);
    }

    public void setWidget(NewsWidgetResponse widget) {
        super.setWidget(widget);
        newsAdapter.setArticles(widget);
    }

}
