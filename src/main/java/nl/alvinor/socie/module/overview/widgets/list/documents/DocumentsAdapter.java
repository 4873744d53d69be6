/*
 * Adapter listing documents as DocumentWidgets from a DocumentsWidgetResponse. setDocuments keeps
 * the response and copies its documents. Each bind hands a widget the response before its
 * document, so the comment flag is in place when the summary text is built. Item ids come from
 * each document's id.
 */
package nl.alvinor.socie.module.overview.widgets.list.documents;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.modules.overview.DocumentsWidgetResponse;

public final class DocumentsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Document> documents = new ArrayList<>();

    private DocumentsWidgetResponse widget;

    public DocumentsAdapter() {
        // Set in the constructor because setHasStableIds throws once the adapter has observers,
        // that is, after it is attached to a RecyclerView.
        setHasStableIds(true);
    }

    public void setDocuments(DocumentsWidgetResponse widget) {
        this.widget = widget;
        documents.clear();
        // A null documents array leaves the list empty, and the full redraw then removes every
        // row.
        if (widget.documents != null) {
            List<Document> objectList = Arrays.asList(widget.documents);
            documents.addAll(objectList);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        DocumentWidget documentWidget = new DocumentWidget(parent.getContext());

        DocumentWidgetViewHolder holder = new DocumentWidgetViewHolder(documentWidget);

        // -1 is MATCH_PARENT, so each row spans the width of the list, and its height wraps the
        // content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, ViewGroup.LayoutParams.WRAP_CONTENT);
        holder.itemView.setLayoutParams(layoutParams);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DocumentWidgetViewHolder) {
            Document document = documents.get(position);

            DocumentWidgetViewHolder documentWidgetViewHolder = (DocumentWidgetViewHolder) holder;
            ((DocumentWidgetViewHolder) holder).widget.setWidget(widget);
            documentWidgetViewHolder.widget.setDocument(document);
        }
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    @Override
    public long getItemId(int position) {
        return documents.get(position).get_id().hashCode();
    }

    public final static class DocumentWidgetViewHolder extends RecyclerView.ViewHolder {
        private final DocumentWidget widget;

        private DocumentWidgetViewHolder(@NonNull DocumentWidget itemView) {
            super(itemView);
            this.widget = itemView;
        }
    }
}
