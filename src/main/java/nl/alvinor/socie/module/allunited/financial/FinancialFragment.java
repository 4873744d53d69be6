/*
 * Shows invoices in a refreshable list that loads further pages of ten as the user scrolls to the
 * bottom. Each resume or pull to refresh asks FinancialViewModel for a fresh first page. Every
 * list the view model publishes comes back through updateContent to setInvoices, which fills
 * InvoiceAdapter and toggles the empty view. Paging state lives in previousListAmount and in
 * whether endlessScrollListener is attached: a first-page load resets both, and a load that grows
 * the list by fewer than ten items detaches the listener. The adapter, view model and listener
 * made in onViewCreated must exist before initList, getInvoices or bottomReached use them.
 */
package nl.alvinor.socie.module.allunited.financial;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.partners.allunited.financial.InvoiceResponse;
import nl.alvinor.socie.module.allunited.financial.adapters.InvoiceAdapter;
import nl.alvinor.socie.module.allunited.financial.repositories.FinancialRepository;
import nl.alvinor.socie.module.allunited.financial.viewmodels.FinancialViewModel;
import nl.alvinor.socie.module.allunited.financial.widgets.InvoiceWidget;
import nl.alvinor.socie.module.donations.decoration.SocieListItemDecoration;
import nl.alvinor.socie.module.donations.listeners.EndlessScrollListener;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;

public class FinancialFragment extends AbstractRefreshListFragment {

    private FinancialViewModel financialViewModel;
    private InvoiceAdapter invoiceAdapter;
    /**
     * The same instance is added and removed, so removal finds it: it is detached after the last
     * page and re-added on each first-page load.
     */
    private EndlessScrollListener endlessScrollListener;

    /**
     * Size of the list at the previous update. Zero means nothing has loaded yet since the last
     * first-page load, so the stop-paging check is skipped on the first result.
     */
    private int previousListAmount = 0;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        invoiceAdapter = new InvoiceAdapter();
        financialViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(FinancialViewModel.class, FinancialRepository.class);
        // The Integer skip the listener hands to bottomReached is ignored; the next offset comes
        // from the view model's current list size.
        endlessScrollListener = new EndlessScrollListener(this::bottomReached);
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        ToolbarHelper.init(toolbar, getResources().getColor(R.color.white));
        toolbar.setTitle(getString(R.string.common_financial));
    }

    @Override
    public void initList(RecyclerView listView) {
        super.initList(listView);

        invoiceAdapter.setOnWidgetClick(this::onInvoiceWidgetClick);
        listView.setAdapter(invoiceAdapter);
        listView.addItemDecoration(new SocieListItemDecoration(getContext(), 2));
        listView.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setText(R.string.invoice_no_invoices_found);
        noResultsView.setSecondaryText(R.string.invoice_no_invoices_sub_text);
        noResultsView.setImageResource(R.drawable.news_illustration);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        getInvoices(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        getInvoices(true);
    }

    /**
     * With refresh true the view model refetches the first ten invoices; with false it may fetch
     * the next page or nothing.
     */
    private void getInvoices(final boolean refresh) {
        // The observer is added only once per LiveData, with this fragment as owner.
        // Updates from later loads all go through updateContent.
        LiveData<? extends List<InvoiceResponse>> invoices = financialViewModel.getInvoices(refresh, 10);
        if (!invoices.hasObservers()) {
            invoices.observe(this, this::updateContent);
        }
        // Reset after observing, because a new observer at once gets the list of an earlier
        // visit. The reloaded first page then starts paging again.
        if (refresh) {
            previousListAmount = 0;
            // Removing first keeps the listener from being registered twice when it is still
            // attached from an earlier load.
            getRecycleList().removeOnScrollListener(endlessScrollListener);
            getRecycleList().addOnScrollListener(endlessScrollListener);
        }
    }

    public void updateContent(List<InvoiceResponse> invoiceResponse) {
        setRefreshing(false);
        setInvoices(invoiceResponse);
    }

    public void setInvoices(List<InvoiceResponse> list) {
        boolean noResults = list == null || list.isEmpty();

        setNoResultsVisible(noResults);
        setLoading(false);

        // Stop paging once a load returned fewer items than a full page
        if (list != null && previousListAmount != 0 && previousListAmount + 10 > list.size()) {
            getRecycleList().removeOnScrollListener(endlessScrollListener);
        }

        previousListAmount = list == null ? 0 : list.size();

        // Null is replaced by an empty list, so the adapter never holds null.
        invoiceAdapter.setContent(noResults ? new ArrayList<>() : list);
    }

    private void bottomReached(Integer skip) {
        if (invoiceAdapter.getContent() == null || invoiceAdapter.getContent().isEmpty()) {
            return;
        }

        // The returned LiveData is the instance already observed in getInvoices, so the new page
        // arrives through updateContent.
        financialViewModel.getInvoices(false, 10);
    }

    private void onInvoiceWidgetClick(InvoiceWidget invoiceWidget) {
    }
}
