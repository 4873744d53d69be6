/*
 * Supplies document rows to a RecyclerView, each drawn by a DocumentWidget. The module given at
 * construction decides, through its preferences, whether widgets allow commenting, and every
 * position is bound to the document at that index in the adapter content.
 */
package nl.alvinor.socie.module.documents;

import android.view.ViewGroup;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.List;

import nl.alvinor.socie.adapter.base.CustomRecycleAdapter;
import nl.alvinor.socie.adapter.viewholders.WidgetViewHolder;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.model.nested.ModulePreferences;
import nl.alvinor.socie.module.overview.widgets.list.documents.DocumentWidget;

public class DocumentsAdapter extends CustomRecycleAdapter<Document> {

    private final Module module;

    public DocumentsAdapter(Module module) {
        this.module = module;
    }

    public void setDocuments(Collection<Document> documents) {
        // The collection is cast to List, so callers must pass a List or the cast throws
        // ClassCastException.
        this.setContent((List<Document>) documents);
    }

    @Override
    public WidgetViewHolder<DocumentWidget> onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final WidgetViewHolder<DocumentWidget> widgetViewHolder = new WidgetViewHolder<>(new DocumentWidget(parent.getContext()), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // The module is read here, so it must be non-null; without preferences, setCanComment is
        // not called at all.
        ModulePreferences modulePreferences = module.getPreferences();
        if (modulePreferences != null) {
            // A null canComment counts as false.
            widgetViewHolder.getWidget().setCanComment(modulePreferences.canComment != null && modulePreferences.canComment);
        }

        return widgetViewHolder;
    }

    @Override
    public void onBindViewHolder(WidgetViewHolder holder, int position) {
        DocumentWidget widget = (DocumentWidget) holder.getWidget();
        widget.setDocument(this.getContent(position));
    }
}
