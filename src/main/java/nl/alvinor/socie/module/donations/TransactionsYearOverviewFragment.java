/*
 * Shows one row per year of annual payment overviews under a header text that names the current
 * community. onViewCreated builds the header widget and the year adapter, joins them in a
 * ConcatAdapter and hands that to the base list. initList fetches the view model and observes its
 * annual payments. Each delivery goes to updateContent, which fills the adapter and clears the
 * loading, refreshing and no-results states.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.PaymentAnnualOverview;
import nl.alvinor.socie.module.donations.adapters.AnnualPaymentAdapter;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.AnnualPaymentViewModel;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.text.SimpleTextContainerWidget;

public class TransactionsYearOverviewFragment extends AbstractRefreshListFragment {

    private AnnualPaymentAdapter annualPaymentAdapter;
    private HeaderAdapter headerAdapter;
    private ConcatAdapter concatAdapter;
    private SimpleTextContainerWidget simpleTextContainerWidget;

    private AnnualPaymentViewModel annualPaymentViewModel;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The community name is read once here, so the header text keeps that name for the life of
        // the view.
        String community = DataController.getInstance().getCommunity().getName();
        simpleTextContainerWidget = new SimpleTextContainerWidget(view.getContext());
        simpleTextContainerWidget.setText(getString(R.string.donations_annual_overview_description, community));
        headerAdapter = new HeaderAdapter(simpleTextContainerWidget);

        annualPaymentAdapter = new AnnualPaymentAdapter();
        concatAdapter = new ConcatAdapter();
        concatAdapter.addAdapter(headerAdapter);
        concatAdapter.addAdapter(annualPaymentAdapter);

        setRecycleListAdapter(concatAdapter);

        UtilAnalytics.logScreen(getContext(), "PAYMENTS_ANNUAL_OVERVIEW");
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        ToolbarHelper.init(toolbar, getString(R.string.donations_annual_overview));
    }

    @Override
    public void initList(RecyclerView recyclerView) {
        super.initList(recyclerView);

        // onRefresh uses annualPaymentViewModel, so it depends on this assignment having run
        // first.
        annualPaymentViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(AnnualPaymentViewModel.class, PaymentRepository.class);
        annualPaymentViewModel.getAnnualPayments().observe(this, this::updateContent);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        noResultsView.setIcon(R.string.fa_clock_rotate_left);
    }


    @Override
    public void onRefresh() {
        super.onRefresh();
        // Only requests the data again; the returned LiveData is not observed a second time here.
        annualPaymentViewModel.getAnnualPayments();
    }

    public void updateContent(List<PaymentAnnualOverview> years) {
        annualPaymentAdapter.setItems(years);

        setLoading(false);
        setRefreshing(false);
        // A null or empty list shows the no-results view with the icon set in initNoResultsView.
        setNoResultsVisible(years == null || years.isEmpty());
    }
}
