/*
 * Lists news articles as NewsItemWidget rows taken from a NewsWidgetResponse. setArticles copies
 * the response's article array into its own list and keeps the response. On binding, the
 * response's flags are pushed into each row before the article, so a row renders with the current
 * settings. Every view type gets the same row widget, and item ids are derived from the article
 * ids.
 */
package nl.alvinor.socie.module.overview.widgets.list.news;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.model.modules.overview.NewsWidgetResponse;

public final class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<News> articles = new ArrayList<>();
    private NewsWidgetResponse widget;
    public NewsAdapter() {
        // Stable ids must be switched on before the adapter is registered with a RecyclerView, and
        // setting them here in the constructor guarantees that.
        setHasStableIds(true);
    }

    public void setArticles(NewsWidgetResponse widget) {
        this.widget = widget;
        articles.clear();
        // The list stays empty unless widget is non-null, so onBindViewHolder never passes a null
        // widget to a row.
        if (widget != null && widget.articles != null) {
            articles.addAll(Arrays.asList(widget.articles));
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        NewsItemWidget widget = new NewsItemWidget(parent.getContext());
        NewsItemWidgetViewHolder holder = new NewsItemWidgetViewHolder(widget);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsItemWidgetViewHolder) {
            News article = articles.get(position);
            NewsItemWidgetViewHolder articleItemViewHolder = (NewsItemWidgetViewHolder) holder;
            // Flags go first because setArticle redraws at once and reads the publish-date and
            // comment flags.
            articleItemViewHolder.widget.setWidget(widget);
            articleItemViewHolder.widget.setArticle(article);
        }
    }

    @Override
    public int getItemCount() {
        return articles.size();
    }

    @Override
    public long getItemId(int position) {
        // Hashes the string id into a long. Articles with a null id all get 0, and distinct ids
        // with equal hash codes also share an id.
        String articleId = articles.get(position).get_id();
        return articleId != null ? articleId.hashCode() : 0;
    }

    public static final class NewsItemWidgetViewHolder extends RecyclerView.ViewHolder {
        private final NewsItemWidget widget;

        private NewsItemWidgetViewHolder(@NonNull NewsItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
