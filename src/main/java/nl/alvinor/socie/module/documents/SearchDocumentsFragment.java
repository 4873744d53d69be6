/*
 * Searches the documents of one module and shows the hits in a DocumentsAdapter. The module comes
 * serialized in the arguments. startSearch either clears results for a query that is too short or
 * starts a search through onSearch and searchDocuments. searchRequestId is raised on each search
 * and each reset; each request remembers its own value and drops its answer if the counter has
 * moved on, so only the newest search can fill the list.
 */
package nl.alvinor.socie.module.documents;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.data.VolleyFeedLoader.SocieVolleyFeedListener;
import nl.alvinor.socie.fragment.base.search.AbstractSearchFragment;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.documents.Document;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.widget.RecyclerScrollLayoutManager;
import nl.alvinor.socie.widget.SocieDividerDecoration;

public class SearchDocumentsFragment extends AbstractSearchFragment {

    private DocumentsAdapter searchResultsAdapter;
    private Module module;
    // Raised on every search and reset, so a late answer to an earlier search is ignored
    private int searchRequestId;

    public SearchDocumentsFragment() {
        super(R.layout.list_search_alt_fragment);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.module = (Module) this.requireArguments().getSerializable("module");
        this.searchResultsAdapter = new DocumentsAdapter(this.module);

        UtilAnalytics.logScreen(this.getContext(), "DOCUMENTS_SEARCH");
    }

    @Override
    public void onPause() {
        super.onPause();
        // The keyboard is hidden whenever the screen is paused.
        Util.hideKeyboard(this.requireView());
    }

    @Override
    public void initRecycleView(RecyclerView recycleView) {
        final RecyclerScrollLayoutManager layoutManager = new RecyclerScrollLayoutManager(this.getContext());
        final SocieDividerDecoration decoration = new SocieDividerDecoration(this.getContext());

        recycleView.setLayoutManager(layoutManager);
        recycleView.setAdapter(this.searchResultsAdapter);
        recycleView.addItemDecoration(decoration);
    }


    @Override
    public void startSearch(String query) {
        if (this.getContext() == null) {
            return;
        }

        // A minimum of 0 means no minimum; with a minimum of 3, "ab" clears the list and shows the
        // prompt, while "abc" starts a search.
        if (query.length() < this.getMinimumSearchCharacters() && this.getMinimumSearchCharacters() != 0) {
            this.searchResultsAdapter.setDocuments(new ArrayList<>());
            // Raising the counter makes any search still in flight drop its answer instead of
            // refilling the list just cleared.
            this.searchRequestId++;
            this.setSearchResultsHeaderVisible(false);
            this.setLoading(false);
            this.setNoResultsView(this.getString(R.string.common_enter_search_input));
        } else {
            this.setNoResultsViewVisible(false);
            this.setLoading(true);
            this.onSearch(query);
        }
    }

    @Override
    public void onSearch(String query) {
        this.searchDocuments(query);
    }


    private void searchDocuments(String query) {
        if (this.getContext() == null) {
            return;
        }

        // Pre-increment makes this request the newest one; the first search gets id 1.
        final int requestId = ++this.searchRequestId;
        final SocieVolleyFeedListener<Document[]> listener = new SocieVolleyFeedListener<Document[]>(this.getContext()) {
            @Override
            public void onResponse(Document[] response) {
                // The answer is dropped if the fragment has no context any more or a newer search
                // or reset has raised the counter.
                if (SearchDocumentsFragment.this.getContext() == null || requestId != SearchDocumentsFragment.this.searchRequestId) {
                    return;
                }

                final List<Document> documentList = Arrays.asList(response);
                SearchDocumentsFragment.this.updateContent(SearchDocumentsFragment.this.searchResultsAdapter, documentList);

                UtilAnalytics.logEvent(SearchDocumentsFragment.this.getContext(), "DOCUMENTS_SEARCH");
            }
        };

        final VolleyFeedLoader volleyFeedLoader = new VolleyFeedLoader(listener, this.getContext());
        volleyFeedLoader.getDocumentsSearch(this.module.get_id(), query);
    }
}
