/*
 * Overview section that lists documents; the base class sets up the list and title, and setWidget
 * shows the title and then passes the whole response to a DocumentsAdapter.
 */
package nl.alvinor.socie.module.overview.widgets.list.documents;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import nl.alvinor.socie.model.modules.overview.DocumentsWidgetResponse;
import nl.alvinor.socie.module.overview.widgets.list.OverviewWidget;

public class DocumentsWidget extends OverviewWidget {

    private final DocumentsAdapter documentsAdapter;

    public DocumentsWidget(Context context) {
        // Passes null as the pool, for use without a shared pool.
        this(context, null);
    }

    public DocumentsWidget(Context context, RecyclerView.RecycledViewPool sharedRecyclerViewPool) {
        super(context, sharedRecyclerViewPool);

        documentsAdapter = new DocumentsAdapter();
        recyclerView.setAdapter(documentsAdapter);
    }

    public void setWidget(DocumentsWidgetResponse documentsWidgetList) {
        super.setWidget(documentsWidgetList);

        documentsAdapter.setDocuments(documentsWidgetList);
    }
}
