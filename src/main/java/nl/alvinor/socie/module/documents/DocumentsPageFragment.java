/*
 * Lists the documents of one page as a tab inside the documents screen. The page arrives
 * serialized through newInstance, and the adapter is built in onViewCreated from the page's module
 * before the first load. Both the first load and each pull-to-refresh go through loadDocuments,
 * and the inner listener ends the loading and refreshing states, fills the adapter and shows the
 * no-results view when the list is empty.
 */
package nl.alvinor.socie.module.documents;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.Page;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class DocumentsPageFragment extends AbstractRefreshListFragment {

    private Page page;

    private DocumentsAdapter documentsAdapter;

    public static DocumentsPageFragment newInstance(@NonNull final Page page) {
        Bundle args = new Bundle();
        args.putSerializable("page", page);

        DocumentsPageFragment fragment = new DocumentsPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.page = (Page) this.requireArguments().getSerializable("page");
        // The module is found in DataController by the page's module id, and the adapter uses its
        // preferences to decide whether widgets allow commenting.
        Module module = DataController.getInstance().getModule(this.page.getModule_id());
        this.documentsAdapter = new DocumentsAdapter(module);
        // The adapter is created first, so the response listener always has an adapter to fill.
        this.loadDocuments();
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        // This tab hides its own toolbar.
        toolbar.setVisibility(View.GONE);
    }

    @Override
    public void initList(RecyclerView list) {
        super.initList(list);
        final SocieDividerDecoration decoration = new SocieDividerDecoration(this.getContext());

        list.setAdapter(this.documentsAdapter);
        list.addItemDecoration(decoration);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        final Module module = DataController.getInstance().getModule(this.page.getModule_id());
        noResultsView.setModule(module);
        noResultsView.setText(R.string.documents_empty_text);
    }

    @Override
    public void onRefresh() {
        this.loadDocuments();
    }

    private void loadDocuments() {
        // Every load creates a new listener and loader, so a refresh does not reuse the previous
        // request.
        final SocieVolleyFeedListener<Document[]> listenerLocal = new OnDocumentsLoadedListener(this.getContext());
        final VolleyFeedLoader moduleLoader = new VolleyFeedLoader(listenerLocal, this.getContext());
        moduleLoader.getDocuments(this.page.getModule_id(), this.page.get_id());
    }

    private final class OnDocumentsLoadedListener extends SocieVolleyFeedListener<Document[]> {

        private OnDocumentsLoadedListener(Context context) {
            super(context);
        }

        @Override
        public void onResponse(Document... documents) {
            DocumentsPageFragment.this.setRefreshing(false);
            DocumentsPageFragment.this.setLoading(false);

            // Arrays.asList gives a List view of the array, which satisfies the List cast in
            // setDocuments.
            final List<Document> documentList = Arrays.asList(documents);

            DocumentsPageFragment.this.documentsAdapter.setDocuments(documentList);
            // An empty response shows the no-results view, and a non-empty one hides it.
            DocumentsPageFragment.this.setNoResultsVisible(documentList.isEmpty());
        }
    }

}
