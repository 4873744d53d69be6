/*
 * Main donations screen, showing open goals, the member's credit, an optional transaction-cost
 * switch and a donate bar. Three view models feed it: open donations, membership balance and the
 * shared PaymentInput, each observed into its own updateContent overload. The PaymentInput
 * overload is also called by the other overloads and by the cost switch, so the donate bar stays
 * in step. The module is read in onCreateView, before the init methods that read its preferences.
 * Bottom sheets opened here are registered with a MethodLooper whose callback reloads donations.
 */
package nl.alvinor.socie.module.donations;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.base.HeaderAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.interfaces.SocieRefreshContainerInitializer;
import nl.alvinor.socie.fragment.base.interfaces.ToolbarInitializer;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentMethod;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.module.donations.adapters.OpenDonationAdapter;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetChargeAmount;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetPay;
import nl.alvinor.socie.module.donations.bottomsheet.BottomSheetTarget;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.listeners.DonationTargetWidgetListener;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.MemberShipBalanceViewModel;
import nl.alvinor.socie.module.donations.viewmodels.OpenDonationViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.module.donations.widgets.DonationCreditWidget;
import nl.alvinor.socie.module.donations.widgets.DonationDonateWidget;
import nl.alvinor.socie.module.donations.widgets.DonationTargetWidget;
import nl.alvinor.socie.module.menu.ShareDonationsDialog;
import nl.alvinor.socie.util.scheduling.MethodLooper;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.NoResultsView;
import nl.alvinor.socie.widget.SocieDividerDecoration;
import nl.alvinor.socie.widget.base.SocieRefreshContainerWidget;

public class DonationsListFragment extends Fragment implements ToolbarInitializer, SocieRefreshContainerInitializer {

    private Toolbar toolbar;
    private SocieRefreshContainerWidget refreshContainerWidget;
    /**
     * Built in code rather than the layout, and shown as the first row of the list through a
     * HeaderAdapter.
     */
    private DonationCreditWidget donationCreditWidget ;
    private RecyclerView recyclerView;
    private DonationDonateWidget donationDonateWidget;
    private OpenDonationViewModel openDonationViewModel;
    private OpenDonationAdapter donationAdapter;
    private PaymentInputViewModel paymentInputViewModel;
    private MemberShipBalanceViewModel memberShipBalanceViewModel;
    private Module module;
    /**
     * Last non-null balance received. It stays null until the first load, and until then the cost
     * calculation counts the credit as 0.
     */
    private MembershipBalance membershipBalance;
    /**
     * Created with refreshDonations as its callback, and every bottom sheet opened from this
     * screen is registered with it.
     */
    private MethodLooper methodLooper;
    /**
     * Built in code and shown as the last row of the list.
     */
    private VisibleProfileDataView donationTransactionCostsSwitch;

    /**
     * With arguments, the module is looked up by "module_id"; without arguments, the DONATIONS
     * module is used. initToolbar allows for a null module.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            String id = bundle.getString("module_id");
            module = DataController.getInstance().getModule(id);
        }else {
            module = DataController.getInstance().getModuleByType("DONATIONS");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.donations_list_fragment, container, false);
        // Read here so that module is set before onViewCreated runs the init methods.
        readBundle(getArguments());
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = requireView().findViewById(R.id.toolbar);
        refreshContainerWidget = requireView().findViewById(R.id.refreshContainerWidget);
        recyclerView = requireView().findViewById(R.id.recycler_view);
        donationDonateWidget = requireView().findViewById(R.id.bottomsheet_donate);
        // Both views must exist before initDonationsList, which wraps them as rows of the list.
        donationCreditWidget = new DonationCreditWidget(getContext());
        donationTransactionCostsSwitch = new VisibleProfileDataView(getContext());

        memberShipBalanceViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(MemberShipBalanceViewModel.class, MemberShipBalanceRepository.class);

        openDonationViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(OpenDonationViewModel.class, DonationRepository.class);

        paymentInputViewModel = ViewModelProvider.getInstance(getContext())
                .getViewModel(PaymentInputViewModel.class, PaymentRepository.class);

        // Must exist before initDonationsList, which passes it to DonationTargetWidgetListener.
        methodLooper = new MethodLooper(this, this::refreshDonations);

        // The init calls come before the observers, so every view is ready by the time an
        // updateContent overload runs.
        initToolbar(toolbar);
        initSocieRefreshContainer(refreshContainerWidget);
        initDonationsList(recyclerView);
        initDonationCreditWidget(donationCreditWidget);
        initTransActionCostSwitch(donationTransactionCostsSwitch);
        initDonationDonateWidget(donationDonateWidget);
        // The first loads pass false, while pull-to-refresh and refreshDonations pass true.
        getDonations(false);
        getMemberShipBalance(false);
        getPaymentInput();
    }

    private void onTargetWidgetClick(DonationTargetWidget donationTargetWidget) {
        BottomSheetTarget target = new BottomSheetTarget(donationTargetWidget.getDonation());
        target.show(getParentFragmentManager(), "BOTTOMSHEET_DONATION");
        methodLooper.addReverseLifeCycleOwnerObservable(target);
    }

    private void onChargeClick(View view) {
        SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(getContext());
        // The sheet opens with the charge value that SharedDonationHelper returns.
        BottomSheetChargeAmount bottomSheetChargeAmount = new BottomSheetChargeAmount(sharedDonationHelper.getCharge(), false);
        bottomSheetChargeAmount.show(getParentFragmentManager(), "");
        methodLooper.addReverseLifeCycleOwnerObservable(bottomSheetChargeAmount);
    }

    private void onDonateWithPaymentClick(View view) {
        PaymentInput paymentInput = paymentInputViewModel.getPaymentInput().getValue();
        // Validation runs first, using the stored balance (possibly still null) and the current
        // payment input. A message is shown as an error snackbar and no sheet opens.
        String errorMessage = BottomSheetPay.getOpenBottomSheetPayError(getContext(), false, membershipBalance, paymentInput, module);
        if (errorMessage != null) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), errorMessage);
        } else {
            BottomSheetPay bottomSheetPay = new BottomSheetPay(module, paymentInputViewModel, null);
            bottomSheetPay.show(getParentFragmentManager(), "");
            methodLooper.addReverseLifeCycleOwnerObservable(bottomSheetPay);
        }
    }

    @Override
    public void initToolbar(@NonNull Toolbar toolbar) {
        if (module != null) {
            toolbar.inflateMenu(R.menu.donations_menu);
            toolbar.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.action_donations_share && getContext() != null) {
                    new ShareDonationsDialog(getContext(), module.getPreferences().shareLink, false).show();
                    return true;
                }
                return false;
            });
            ToolbarHelper.init(toolbar, module.getName());
            // The share item is only made visible for a share link longer than five characters. A
            // null or shorter link leaves the item as the menu defines it.
            if (module.getPreferences().shareLink != null && module.getPreferences().shareLink.length() > 5) {
                toolbar.getMenu().findItem(R.id.action_donations_share).setVisible(true);
            }
        } else {
            ToolbarHelper.init(toolbar);
        }
    }

    @Override
    public void initSocieRefreshContainer(@NonNull SocieRefreshContainerWidget societyRefreshContainerWidget) {
        societyRefreshContainerWidget.setOnRefreshListener(this::refresh);
        initNoResultView(societyRefreshContainerWidget.getNoResultsView());
    }

    public void initDonationCreditWidget(@NonNull DonationCreditWidget donationCreditWidget) {
        donationCreditWidget.setChargeClickListener(this::onChargeClick);
        // The charge button shows only when the module allows the use of credit.
        donationCreditWidget.setChargeVisible(DonationsHelper.canUseCredit(module));
    }

    public void initDonationsList(@NonNull RecyclerView recyclerView) {
        // The cast requires the view model's payment input to be a PropertyAwareMutableLiveData.
        donationAdapter = new OpenDonationAdapter((PropertyAwareMutableLiveData<PaymentInput>) paymentInputViewModel.getPaymentInput(), this);
        donationAdapter.setOnWidgetClick(this::onTargetWidgetClick);
        donationAdapter.setOnAmountListener(new DonationTargetWidgetListener(this, paymentInputViewModel, methodLooper));
        // One RecyclerView shows the credit widget, then the open goals, then the cost switch.
        ConcatAdapter concatAdapter = new ConcatAdapter();
        concatAdapter.addAdapter(new HeaderAdapter(donationCreditWidget));
        concatAdapter.addAdapter(donationAdapter);
        concatAdapter.addAdapter(new HeaderAdapter(donationTransactionCostsSwitch));
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(concatAdapter);
        recyclerView.addItemDecoration(new SocieDividerDecoration(getContext()));
        // The all-goals button needs daysVisible set and above zero: 7 shows it, while 0 or null
        // hides it. updateContent repeats this check on each non-empty load.
        donationAdapter.showAllTargetsButton(module.getPreferences().getDaysVisible() != null && module.getPreferences().getDaysVisible() > 0);
    }

    public void initTransActionCostSwitch(@NonNull VisibleProfileDataView donationTransactionCostsSwitch) {
        // The switch starts checked, and updateContent(PaymentInput) later sets it from the input.
        donationTransactionCostsSwitch.setChecked(true);
        donationTransactionCostsSwitch.setDescription(getString(R.string.common_optional));
        // A toggle writes the choice into the current PaymentInput and recalculates the donate bar
        // directly. Before the view model holds a value, a toggle does nothing.
        donationTransactionCostsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
            PaymentInput paymentInput = paymentInputViewModel.getPaymentInput().getValue();
            if (paymentInput != null) {
                paymentInput.setWillBearTransactionCosts(isChecked);
                updateContent(paymentInput);
            }
        });
    }

    public void initDonationDonateWidget(@NonNull DonationDonateWidget donationDonateWidget) {
        donationDonateWidget.addOnChargeListener(this::onChargeClick);
        // Transaction costs start from the module here, and updateContent(PaymentInput) may later
        // set them to 0.
        donationDonateWidget.setPaymentMethod(module);
        donationDonateWidget.setTransactionCosts(module);
        // The donate and direct-donate actions share the same validation path.
        donationDonateWidget.addOnDonationListener(this::onDonateWithPaymentClick);
        donationDonateWidget.addOnDirectDonateListener(this::onDonateWithPaymentClick);
    }

    private void initNoResultView(NoResultsView noResultsView) {
        noResultsView.setVisibility(View.GONE);
        noResultsView.setImageResource(R.drawable.donations_illustration);
        noResultsView.setText(R.string.donations_empty_text);
        // The link to closed goals uses the same daysVisible check as the all-goals button.
        if (module.getPreferences().getDaysVisible() != null && module.getPreferences().getDaysVisible() > 0) {
            noResultsView.setSecondaryButton(R.string.donations_show_closed_goals, view -> NavigationHelper.navigate(getContext(), R.id.donations_ended_list));
        }
    }

    /**
     * Reloads donations and balance with forceRefresh true. The payment input is not fetched
     * again, because its observer stays active.
     */
    private void refresh() {
        getDonations();
        getMemberShipBalance();
    }

    private void getDonations() {
        getDonations(true);
    }

    private void getDonations(boolean forceRefresh) {
        openDonationViewModel.getDonations(forceRefresh).observe(this, this::updateContent);
    }

    /**
     * Callback for the MethodLooper. It returns false and loads nothing once the fragment has no
     * context.
     */
    private boolean refreshDonations() {
        if (getContext() != null) {
            getDonations();
            return true;
        }
        return false;
    }

    private void getMemberShipBalance() {
        getMemberShipBalance(true);
    }

    private void getMemberShipBalance(boolean forceRefresh) {
        // Every call adds an observer on the returned LiveData, bound to this fragment's
        // lifecycle.
        memberShipBalanceViewModel.getMemberShipBalance(forceRefresh).observe(this, this::updateContent);
    }

    private void getPaymentInput() {
        paymentInputViewModel.getPaymentInput().observe(this, this::updateContent);
    }

    public void updateContent(MembershipBalance membershipBalance) {
        // The refresh spinner stops even when the balance is null. A null balance leaves the
        // stored balance and the widgets unchanged.
        getSocieRefreshContainer().setRefreshing(false);
        if (membershipBalance != null) {
            this.membershipBalance = membershipBalance;
            // Credit shows when the module allows credit or the balance is above zero. For
            // example, if credit is not allowed, a balance of 250 still shows it and a balance of
            // 0 hides it.
            boolean isCreditVisible = DonationsHelper.canUseCredit(module) || membershipBalance.getBalance() > 0;
            donationCreditWidget.setCreditVisible(isCreditVisible);
            donationCreditWidget.setAmount(membershipBalance.getBalance());
            donationDonateWidget.setCanCharge(DonationsHelper.canUseCredit(module));
            donationDonateWidget.setShowCreditDeficit(isCreditVisible);
            donationDonateWidget.updateContent(membershipBalance, paymentInputViewModel.getPaymentInput().getValue());
        }
    }

    public void updateContent(List<Donation> donationList) {
        SocieRefreshContainerWidget societyRefreshContainerWidget = getSocieRefreshContainer();
        societyRefreshContainerWidget.setRefreshing(false);
        getSocieRefreshContainer().setLoading(false);
        // A non-empty list fills the adapter, prunes the payment input and recalculates the donate
        // bar. A null or empty list shows the no-results view, hides the all-goals button and
        // clears the adapter.
        if (donationList != null && !donationList.isEmpty()) {
            donationAdapter.setContent(donationList);
            // Drops the amounts entered for goals whose ids are no longer in the fresh list.
            paymentInputViewModel.removeDeletedDonation(DonationsHelper.getDonationIds(donationList));
            if (paymentInputViewModel.getPaymentInput().getValue() != null) {
                updateContent(paymentInputViewModel.getPaymentInput().getValue());
            }
            getSocieRefreshContainer().getNoResultsView().setVisibility(View.GONE);
            donationAdapter.showAllTargetsButton(module.getPreferences().getDaysVisible() != null && module.getPreferences().getDaysVisible() > 0);
        } else {
            getSocieRefreshContainer().getNoResultsView().setVisibility(View.VISIBLE);
            donationAdapter.showAllTargetsButton(false);
            donationAdapter.setContent(new ArrayList<>());
        }
    }

    /**
     * Mirrors the input's transaction-cost choice into the donate bar and the switch. It then
     * decides the costs and whether the switch shows, but only when DonationsHelper returns a
     * single payment method for the module; otherwise the switch is hidden.
     */
    public void updateContent(@NonNull PaymentInput paymentInput) {
        donationDonateWidget.setWillBearTransactionCosts(paymentInput.isWillBearTransactionCosts());
        donationTransactionCostsSwitch.setChecked(paymentInput.isWillBearTransactionCosts());
        PaymentMethod paymentMethod = DonationsHelper.getSinglePaymentMethod(module);
        if (paymentMethod != null) {
            // A balance that has not loaded yet counts as 0 credit in the charge amount.
            int creditAmount = membershipBalance != null? membershipBalance.getBalance() : 0;
            // The checked state just copied from the input takes part in deciding whether costs
            // are added to the donate bar.
            if (DonationsHelper.shouldIncludeTransactionCosts(paymentMethod, module, paymentInput.getChargeAmount(creditAmount), donationTransactionCostsSwitch.isChecked())) {
                donationDonateWidget.setTransactionCosts(module);
            } else {
                donationDonateWidget.setTransactionCosts(0);
            }
            // The switch shows only when costs are optional and the charge amount reaches the
            // minimum. A charge below the minimum hides the switch and makes the donate bar bear
            // the costs.
            boolean canIncludeTransactionCost = DonationsHelper.hasOptionalTransactionCosts(paymentMethod, module) && paymentInput.getChargeAmount(creditAmount) >= DonationsHelper.getMinimumChargeAmount(paymentMethod, module);
            if (canIncludeTransactionCost) {
                donationTransactionCostsSwitch.setTitle(getString(R.string.donations_pay_transaction_costs, DonationsHelper.getTransactionCostsName(paymentMethod, module), CurrencyHelper.getCurrency(DonationsHelper.getTransactionCosts(paymentMethod, module))));
                donationTransactionCostsSwitch.setVisibility(View.VISIBLE);
            } else {
                donationDonateWidget.setWillBearTransactionCosts(true);
                donationTransactionCostsSwitch.setVisibility(View.GONE);
            }
        } else {
            donationTransactionCostsSwitch.setVisibility(View.GONE);
        }
        // Runs on every path, with the stored balance even if it is still null.
        donationDonateWidget.updateContent(membershipBalance, paymentInput);
    }

    @Override
    public SocieRefreshContainerWidget getSocieRefreshContainer() {
        return refreshContainerWidget;
    }

    @Override
    public Toolbar getToolbar() {
        return toolbar;
    }
}
