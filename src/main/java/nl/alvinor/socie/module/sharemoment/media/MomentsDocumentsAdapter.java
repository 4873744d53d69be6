/*
 * Turns pages of moment media into a flat list for an infinitely scrolling RecyclerView, with a
 * date header string before each run of same-date entries. Items are plain Objects: CharSequence
 * for headers and the media entries themselves. View types and bindings are chosen by instanceof
 * checks. getHeaderText walks back to the nearest header so a sticky header can show which date
 * section an item belongs to.
 */
package nl.alvinor.socie.module.sharemoment.media;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.adapter.SocieRecyclerViewAdapter;
import nl.alvinor.socie.model.images_files.MomentFile;
import nl.alvinor.socie.model.modules.moments.MomentsMediaResponse;
import nl.alvinor.socie.module.members.WidgetTextHeader;

public class MomentsDocumentsAdapter extends SocieRecyclerViewAdapter {

    private static final int DATE_VIEW_TYPE = 1;
    private static final int DOCUMENT_VIEW_TYPE = 2;

    public MomentsDocumentsAdapter() {
        setHasInfiniteScrolling(true);
    }

    /**
     * Clears the current items before appending, so the result holds only the given entries
     * grouped by date.
     */
    public void setMomentsMedia(Context context, MomentsMediaResponse... momentsMediaResponse) {
        clearItems();
        addMomentsMedia(context, momentsMediaResponse);
    }

    /**
     * Skips entries that are null or have no created time. A header is inserted whenever an
     * entry's date text differs, ignoring case, from the date of the item just before it in this
     * call; dates A, A, B build [A, e1, e2, B, e3]. The comparison only looks inside this call's
     * list, so the first valid entry of every call gets a header, even when the previous page
     * ended on the same date.
     */
    public void addMomentsMedia(Context context, MomentsMediaResponse... momentsMediaResponses) {
        if (context == null || momentsMediaResponses == null) {
            return;
        }

        List<Object> items = new ArrayList<>();
        String currentDateText;

        for (MomentsMediaResponse momentsMediaResponse : momentsMediaResponses) {
            if (momentsMediaResponse == null || momentsMediaResponse.created == null) {
                continue;
            }

            String lastDateText = null;
            if (!items.isEmpty()) {
                Object item = items.get(items.size() - 1);
                if (item instanceof CharSequence) {
                    lastDateText = String.valueOf(item);
                } else if (item instanceof MomentsMediaResponse) {
                    MomentsMediaResponse latestMomentsMediaResponse = (MomentsMediaResponse) item;
                    if (latestMomentsMediaResponse.created != null) {
                        lastDateText = MomentsMediaHelper.getDateText(context, latestMomentsMediaResponse.created.toLocalDate());
                    }
                }
            }

            currentDateText = MomentsMediaHelper.getDateText(context, momentsMediaResponse.created.toLocalDate());

            if (!currentDateText.equalsIgnoreCase(lastDateText)) {
                items.add(currentDateText);
            }

            items.add(momentsMediaResponse);
        }

        addItems(items);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        if (viewType == DATE_VIEW_TYPE) {
            return new TextViewHolder(new WidgetTextHeader(context));
        } else if (viewType == DOCUMENT_VIEW_TYPE) {
            return new MediaDocumentViewHolder(new MediaDocumentView(context));
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * A document view is bound only for MomentFile items and header text only for CharSequence
     * items; any other pairing of holder and item is left unbound.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int index) {
        Object item = getItem(index);

        if (holder instanceof MediaDocumentViewHolder && item instanceof MomentFile) {
            MediaDocumentViewHolder mediaDocumentViewHolder = (MediaDocumentViewHolder) holder;
            mediaDocumentViewHolder.mediaDocumentView.setFile((MomentFile) item);
        } else if (holder instanceof TextViewHolder && item instanceof CharSequence) {
            TextViewHolder textViewHolder = (TextViewHolder) holder;
            textViewHolder.textView.setText((CharSequence) item);
        }
    }

    /**
     * Items that are neither CharSequence nor MomentFile fall back to the base adapter's view
     * type, which onCreateViewHolder also hands to the base class.
     */
    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);

        if (item instanceof CharSequence) {
            return DATE_VIEW_TYPE;
        } else if (item instanceof MomentFile) {
            return DOCUMENT_VIEW_TYPE;
        }

        return super.getItemViewType(position);
    }

    /**
     * Walks backwards from index to the closest header, so for [A, e1, e2, B, e3] index 2 gives A
     * and index 4 gives B. Returns null when no header lies at or before index.
     */
    public String getHeaderText(int index) {
        for (; index >= 0; index--) {
            Object item = getItem(index);
            if (item instanceof CharSequence) {
                return String.valueOf(item);
            }
        }
        return null;
    }

    private static final class TextViewHolder extends RecyclerView.ViewHolder {

        public final WidgetTextHeader textView;

        private TextViewHolder(@NonNull WidgetTextHeader itemView) {
            super(itemView);
            textView = itemView;
        }
    }

    private static final class MediaDocumentViewHolder extends RecyclerView.ViewHolder {

        private final MediaDocumentView mediaDocumentView;

        private MediaDocumentViewHolder(@NonNull MediaDocumentView itemView) {
            super(itemView);
            this.mediaDocumentView = itemView;
        }
    }
}
