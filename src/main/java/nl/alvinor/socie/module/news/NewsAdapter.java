/*
 * Turns a list of News into NewsItemWidget rows on top of SocieRecyclerViewAdapter, which holds
 * the displayed items through setItems and getItem. For any item that is not a News, the base
 * class supplies the view type, holder and id. A second copy of the articles is kept for the
 * widgets, so each row can page through the whole list.
 */
package nl.alvinor.socie.module.news;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.helper.CommentHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.News;
import nl.alvinor.socie.module.overview.widgets.list.news.NewsItemWidget;

/**
 * News articles of one module as NewsItemWidget rows. An opened article can be paged through the
 * other articles of the list.
 */
public class NewsAdapter extends SocieRecyclerViewAdapter {

    private static final int NEWS_VIEW_TYPE = 1;

    private final Module module;
    /**
     * A copy made with addAll, separate from the items held by the base class; every bound widget
     * is handed this same list for paging.
     */
    private final ArrayList<News> newsItems = new ArrayList<>();

    public NewsAdapter(Module module) {
        super();
        this.module = module;
    }

    public void setNewsItems(List<News> newsItems) {
        this.newsItems.clear();
        this.newsItems.addAll(newsItems);
        // The caller's list goes to the base adapter for display, while the copy above serves
        // paging.
        setItems(newsItems);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == NEWS_VIEW_TYPE) {
            NewsItemWidget widget = new NewsItemWidget(parent.getContext());
            widget.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            widget.setSingleItem(false);
            return new NewsItemViewHolder(widget);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        Object item = getItem(position);

        // Both checks are needed, since the base class can supply other holders and items at the
        // same positions.
        if (holder instanceof NewsItemViewHolder && item instanceof News) {
            News news = (News) item;
            NewsItemWidget widget = ((NewsItemViewHolder) holder).widget;

            // The flags go first, since setArticle renders straight away.
            widget.setCanComment(CommentHelper.canCommentOnArticle(module, news));
            widget.setPageArticles(newsItems);
            widget.setArticle(news);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (getItem(position) instanceof News) {
            return NEWS_VIEW_TYPE;
        }
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);

        if (item instanceof News && ((News) item).get_id() != null) {
            // The id is the hash of the string id, so two different ids can map to the same value.
            // Articles with a null id fall back to the base id.
            return ((News) item).get_id().hashCode();
        }
        return super.getItemId(position);
    }

    private static final class NewsItemViewHolder extends RecyclerView.ViewHolder {
        private final NewsItemWidget widget;

        private NewsItemViewHolder(NewsItemWidget widget) {
            super(widget);
            this.widget = widget;
        }
    }
}
