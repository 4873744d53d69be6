/*
 * Adapter for a row of album widgets. A single album gets one full-width AlbumWidget, while two or
 * more each get a fixed-width SmallAlbumWidget. Item ids are derived from each album's id, and
 * setAlbums replaces the whole list and redraws it.
 */
package nl.alvinor.socie.module.overview.widgets.list.albums;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.helper.ContextHelper;
import nl.alvinor.socie.model.modules.media.MediaAlbum;
import nl.alvinor.socie.module.media.AbstractAlbumWidget;
import nl.alvinor.socie.module.media.AlbumWidget;
import nl.alvinor.socie.module.media.SmallAlbumWidget;

public final class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int WIDGET_WIDTH_DP = 150;
    private static final int ALBUM_WIDGET_VIEW_TYPE = 1;
    private static final int SMALL_ALBUM_WIDGET_VIEW_TYPE = 2;

    private final List<MediaAlbum> albums = new ArrayList<MediaAlbum>();

    public AlbumsAdapter() {
        // setHasStableIds throws once the adapter has observers, so it must run here, before the
        // adapter is attached to a RecyclerView.
        setHasStableIds(true);
    }

    public void setAlbums(List<MediaAlbum> albums) {
        // Clearing and then copying keeps the adapter on its own list, so it does not hold the
        // list the caller passed in.
        this.albums.clear();
        this.albums.addAll(albums);

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        AbstractAlbumWidget albumWidget;

        if (viewType == ALBUM_WIDGET_VIEW_TYPE) {
            albumWidget = new AlbumWidget(parent.getContext());
            // -1 is MATCH_PARENT, so the one album spans the width of the list.
            albumWidget.setLayoutParams(new RecyclerView.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            albumWidget = new SmallAlbumWidget(parent.getContext());
            // The float returned for WIDGET_WIDTH_DP is rounded to an int width, and every small
            // widget gets this same width.
            float widthInPixels = ContextHelper.getDimension(parent.getContext(), WIDGET_WIDTH_DP);
            albumWidget.setLayoutParams(new RecyclerView.LayoutParams(Math.round(widthInPixels), ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        return new AlbumWidgetViewHolder(albumWidget);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AlbumWidgetViewHolder) {
            MediaAlbum album = albums.get(position);
            ((AlbumWidgetViewHolder) holder).widget.setAlbum(album);
        }
    }

    @Override
    public int getItemCount() {
        return albums.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type depends on the count, not the position, so all items share one type. For
        // example, 1 album gives ALBUM_WIDGET_VIEW_TYPE, and 3 albums give
        // SMALL_ALBUM_WIDGET_VIEW_TYPE for each one. The full redraw in setAlbums re-reads the
        // type whenever the count changes.
        return albums.size() == 1 ? ALBUM_WIDGET_VIEW_TYPE : SMALL_ALBUM_WIDGET_VIEW_TYPE;
    }

    @Override
    public long getItemId(int position) {
        // The hash of the album's id string keeps an album's item id the same across setAlbums
        // calls that reorder the list.
        return albums.get(position).get_id().hashCode();
    }

    private final static class AlbumWidgetViewHolder extends RecyclerView.ViewHolder {
        private final AbstractAlbumWidget widget;

        private AlbumWidgetViewHolder(AbstractAlbumWidget itemView) {
            super(itemView);
            this.widget = itemView;
        }
    }
}
