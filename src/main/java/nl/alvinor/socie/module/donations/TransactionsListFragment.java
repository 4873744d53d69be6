/*
 * Shows the member's transaction history as a paged list below a header widget. The header carries
 * the membership balance and buttons to charge credit, authorize, or open the annual overview.
 * onViewCreated builds the widget, adapters and view models and starts the first balance and
 * payment loads, and initList stacks the header and payment adapters in one ConcatAdapter. The
 * balance arrives through updateContent(MembershipBalance) and payment lists through
 * updateContent(List), which passes them to setItems. setItems groups payments into sections and
 * uses previousAmount to decide whether another 30-item page can still exist, while pulling to
 * refresh reloads both and resets that count.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.RecyclerView;

import java.util.LinkedHashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.list.AbstractRefreshListFragment;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.PaymentHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.donation.Payment;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.donations.adapters.PaymentAdapter;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetAuthorize;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetChargeAmount;
import nl.alvinor.socie.module.donations.decoration.SocieListItemDecoration;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.listeners.EndlessScrollListener;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.MemberShipBalanceViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentViewModel;
import nl.alvinor.socie.module.donations.widgets.TransactionNavigationWidget;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;

public class TransactionsListFragment extends AbstractRefreshListFragment {

    private MemberShipBalanceViewModel memberShipBalanceViewModel;
    private PaymentViewModel paymentViewModel;
    private HeaderAdapter headerAdapter;

    private TransactionNavigationWidget navigationWidget;
    private PaymentAdapter paymentAdapter;

    private EndlessScrollListener endlessScrollListener;
    /**
     * Size of the payment list at the last setItems call; it is 0 before the first load and is set
     * back to 0 on refresh, so the next list is measured against an empty start.
     */
    private int previousAmount;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The header widget is built in code with a null attribute set and wrapped by
        // headerAdapter, so it scrolls with the list as the first adapter in the ConcatAdapter.
        this.navigationWidget = new TransactionNavigationWidget(view.getContext(), null);
        this.headerAdapter = new HeaderAdapter(navigationWidget);
        this.paymentAdapter = new PaymentAdapter();

        this.memberShipBalanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(MemberShipBalanceViewModel.class, MemberShipBalanceRepository.class);
        this.paymentViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PaymentViewModel.class, PaymentRepository.class);

        this.navigationWidget.setOnChargeClickListener(this::onChargeClick);
        this.navigationWidget.setOnAuthorizeClickListener(this::onAuthorizeClick);
        this.navigationWidget.setOnOverViewClickListener(this::onOverviewClick);
        // The charge button is shown only when the DONATIONS module allows credit;
        // updateContent(MembershipBalance) uses the same check to decide header visibility.
        this.navigationWidget.setChargeVisible(DonationsHelper.canUseCredit(DataController.getInstance().getModuleByType("DONATIONS")));

        this.endlessScrollListener = new EndlessScrollListener(this::bottomReached);
        // The loader row stays shown until setItems sees a page shorter than 30 items.
        this.paymentAdapter.setShowLoader(true);

        // The first balance load passes shouldRefresh false, while the payment load goes through
        // getPayments(), which requests a refresh.
        getMemberShipBalance(false);
        getPayments();

        UtilAnalytics.logScreen(getContext(), "PAYMENTS");
    }

    @Override
    public void initToolbar(Toolbar toolbar) {
        ToolbarHelper.init(toolbar, getString(R.string.donations_transactions));
    }

    @Override
    public void initList(RecyclerView recyclerView) {
        super.initList(recyclerView);

        ConcatAdapter mergeAdapter = new ConcatAdapter();
        mergeAdapter.addAdapter(headerAdapter);
        mergeAdapter.addAdapter(paymentAdapter);

        recyclerView.setAdapter(mergeAdapter);
        recyclerView.addItemDecoration(new SocieListItemDecoration(getContext(), 2));
        // bottomReached is driven by this listener; setItems detaches it once a short page shows
        // that no more data remains.
        recyclerView.addOnScrollListener(endlessScrollListener);
    }

    @Override
    public void initNoResultsView(NoResultsView noResultsView) {
        // The no-results view starts visible; setItems hides it once a non-empty list arrives.
        setNoResultsVisible(true);
        noResultsView.setText(R.string.donations_transactions_empty_text);
    }

    private void onChargeClick(View view) {
        SharedDonationHelper donationHelper = new SharedDonationHelper(getContext());
        // Opens the charge sheet seeded with the charge value kept by SharedDonationHelper,
        // passing false through to BottomSheetChargeAmount.
        BottomSheetChargeAmount bottomSheetChargeAmount = new BottomSheetChargeAmount(donationHelper.getCharge(), false);
        bottomSheetChargeAmount.show(getParentFragmentManager(), "");
    }

    private void onAuthorizeClick(View view) {
        BottomSheetAuthorize bottomSheetAuthorize = new BottomSheetAuthorize();
        bottomSheetAuthorize.show(getParentFragmentManager(), "");
    }

    private void onOverviewClick(View view) {
        NavigationHelper.navigate(getContext(), R.id.donations_transactions_annual_overview);
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The balance is reloaded with shouldRefresh true, through the same observing path as the
        // first load.
        getMemberShipBalance(true);
        // The reload brings back the first page, which is compared as a first load.
        previousAmount = 0;
        // Only the request is sent here; unlike getPayments, the returned LiveData is not observed
        // again.
        paymentViewModel.getPayments(true, 30);
    }

    private void getMemberShipBalance() {
        getMemberShipBalance(true);
    }

    private void getMemberShipBalance(boolean shouldRefresh) {
        // Each call adds this fragment as an observer of the returned LiveData, and delivered
        // balances go to updateContent(MembershipBalance).
        memberShipBalanceViewModel.getMemberShipBalance(shouldRefresh).observe(this, this::updateContent);
    }

    private void getPayments() {
        getPayments(true);
    }

    private void getPayments(boolean shouldRefresh) {
        // The page size of 30 is the same number setItems uses to detect the last page.
        paymentViewModel.getPayments(shouldRefresh, 30).observe(this, this::updateContent);
    }

    /**
     * Receives each payment list, clears the refresh spinner, then hands the list to setItems.
     */
    public void updateContent(List<Payment> payments) {
        setRefreshing(false);
        setItems(payments);
    }

    public void updateContent(MembershipBalance membershipBalance) {
        setRefreshing(false);

        // The header stays visible when credit can be used or the balance is positive; for
        // example, with credit disabled a balance of 0 hides it and a balance of 5 shows it.
        boolean shouldAddHeader = DonationsHelper.canUseCredit(DataController.getInstance().getModuleByType("DONATIONS"))
                || (membershipBalance != null && membershipBalance.getBalance() > 0);

        headerAdapter.setVisible(shouldAddHeader);

        // A null balance leaves the previous amount on the widget.
        if (membershipBalance != null) {
            navigationWidget.setAmount(membershipBalance.getBalance());
        }
    }

    public void setItems(List<Payment> items) {
        // PaymentHelper groups the payments into an insertion-ordered map whose String keys become
        // section headers in PaymentAdapter.
        LinkedHashMap<String, List<Payment>> map = PaymentHelper.PaymentsToMap(getContext(), items);

        // A null or empty list shows the no-results view.
        setNoResultsVisible(!(items != null && !items.isEmpty()));
        setLoading(false);

        // Stop paging when the list grew by less than a full page. Example: previous 30, now 45,
        // and 30 + 30 > 45, so the listener and loader are removed. On the first load
        // previousAmount is 0, so a first page shorter than 30 also ends paging.
        if (items != null && previousAmount + 30 > items.size()) {
            getRecycleList().removeOnScrollListener(endlessScrollListener);
            paymentAdapter.setShowLoader(false);
        }

        // A null list resets the count to 0.
        this.previousAmount = items != null ? items.size() : 0;
        paymentAdapter.setItems(map);
    }

    /**
     * Called by EndlessScrollListener at the list bottom, with the Integer argument unused. It
     * requests the next page, with shouldRefresh false, only when the adapter already shows some
     * content, so an empty list triggers no paging.
     */
    private void bottomReached(Integer integer) {
        if (paymentAdapter.getContent() != null && !paymentAdapter.getContent().isEmpty()) {
            paymentViewModel.getPayments(false, 30);
        }
    }
}
