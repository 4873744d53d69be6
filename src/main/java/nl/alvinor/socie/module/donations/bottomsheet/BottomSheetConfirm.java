/*
 * Shows a full-screen sheet that sums up a pending payment so the user can confirm it. When the
 * view is created, it fetches three view models for the payment input, the open donations and the
 * membership balance. It then fills the payment widget and the automatic-debit widget from their
 * current values once, and does not observe them for later changes. The debit widget's total is
 * the fixed or charged amount plus any transaction costs, and the credit and cost rows appear only
 * when they apply. The confirm, cancel and close buttons each run the matching optional callback
 * and then cancel the sheet.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PendingDonation;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.MemberShipBalanceViewModel;
import nl.alvinor.socie.module.donations.viewmodels.OpenDonationViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.module.donations.widgets.MembershipAutomaticDebitWidget;
import nl.alvinor.socie.module.donations.widgets.PaymentWidget;
import nl.alvinor.socie.module.donations.widgets.util.CurrencyAmountWidget;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetConfirm extends AbstractBottomSheetFullScreen {

    /**
     * Callbacks run before the sheet closes. Either may be null, and then the buttons only close
     * the sheet.
     */
    private final Runnable confirmListener;
    private final Runnable cancelListener;
    private PaymentWidget paymentWidget;
    private ConstraintLayout balanceContainer;
    private TextView balanceTextView;
    private CurrencyAmountWidget balanceCurrencyAmountWidget;
    private ConstraintLayout transactionCostsContainer;
    private TextView transactionCostsTextView;
    private CurrencyAmountWidget transactionCostsCurrencyAmountWidget;
    private MembershipAutomaticDebitWidget membershipAutomaticDebitWidget;

    private PaymentInputViewModel paymentInputViewModel;
    private OpenDonationViewModel openDonationViewModel;
    private MemberShipBalanceViewModel memberShipBalanceViewModel;

    public BottomSheetConfirm(Runnable confirmListener, Runnable cancelListener) {
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
    }

    /**
     * Used by the system when it recreates the sheet. Listeners are not kept across recreation.
     */
    public BottomSheetConfirm() {
        this(null, null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.bottom_sheet_confirm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paymentWidget = view.findViewById(R.id.payment_widget);

        balanceContainer = view.findViewById(R.id.credit_container);
        balanceTextView = view.findViewById(R.id.credit_text_view);
        balanceCurrencyAmountWidget = view.findViewById(R.id.credit_amount_widget);

        transactionCostsContainer = view.findViewById(R.id.transaction_costs_container);
        transactionCostsTextView = view.findViewById(R.id.transaction_costs_text_view);
        transactionCostsCurrencyAmountWidget = view.findViewById(R.id.transaction_costs_amount_widget);

        membershipAutomaticDebitWidget = view.findViewById(R.id.membership_automatic_debit_widget);

        // The view models must be fetched before the setup calls below, because
        // setupAmountItemWidget and setupMembershipAutomaticDebitWidget read these fields directly
        // and would hit null references otherwise.
        openDonationViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(OpenDonationViewModel.class, DonationRepository.class);
        paymentInputViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PaymentInputViewModel.class, PaymentRepository.class);
        memberShipBalanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(MemberShipBalanceViewModel.class, MemberShipBalanceRepository.class);

        setupToolbar(view);
        setupAmountItemWidget();
        setupMembershipAutomaticDebitWidget();
        setupBottomButtons(view);

    }

    // region setup

    private void setupToolbar(View view) {
        BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_confirm);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));
        toolbar.setRightVisibility(false);

        toolbar.setLeftVisibility(true);
        // The left slot stays visible but has empty text and no action. Closing is handled by the
        // separate close button below.
        toolbar.setLeftText("");
        toolbar.setLeftEnabled(false);

        View closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.run();
            }
            cancel();
        });
    }

    /**
     * Fills the payment widget in one of two modes: a fixed amount from the payment input, or a
     * list of pending donations whose amounts are summed. A fixed amount wins when both are set.
     * With no input, or with neither an amount nor any donations, the widget is left as laid out.
     */
    private void setupAmountItemWidget() {
        int totalAmount = 0;

        if (paymentInputViewModel.getPaymentInput().getValue() == null) return;

        if (paymentInputViewModel.getPaymentInput().getValue().getAmount() != null) {
            paymentWidget.setImage(true, new ArrayList<>());

            if (getContext() != null)
                paymentWidget.setTitle(getContext().getResources().getString(R.string.common_charged));

            paymentWidget.setConfirmAmount(paymentInputViewModel.getPaymentInput().getValue().getAmount(), true);

        } else if (paymentInputViewModel.getPaymentInput().getValue().getDonations() != null && !paymentInputViewModel.getPaymentInput().getValue().getDonations().isEmpty()) {

            List<Donation> selectedDonations = new ArrayList<>();
            List<Donation> donations = openDonationViewModel.getDonations(false).getValue();
            if (donations != null) {
                // Each pending donation adds its amount to the total and is matched by id against
                // the open donations to choose which ones to show, so pending amounts of 250 and
                // 500 give a total of 750. A pending entry with no matching open donation still
                // counts toward the total, and an id that appears twice in the open list adds that
                // donation twice. The whole loop is skipped when the open donations have no value,
                // which leaves the total at 0.
                for (PendingDonation pendingDonation : paymentInputViewModel.getPaymentInput().getValue().getDonations()) {

                    totalAmount += pendingDonation.getAmount();

                    for (Donation donation : donations) {
                        if (pendingDonation.getDonation_id().equals(donation.get_id()))
                            selectedDonations.add(donation);
                    }
                }
            }

            paymentWidget.setImage(false, selectedDonations);
            paymentWidget.setDonationsTitle(selectedDonations);
            paymentWidget.setConfirmAmount(totalAmount, false);
        }
    }


    /**
     * Fills the automatic-debit widget with the member's membership and IBAN, then works out the
     * amount to debit and which extra rows to show. Nothing happens without a current membership.
     * With no payment input, the amount is set to 0 and the credit and cost rows keep their layout
     * state.
     */
    private void setupMembershipAutomaticDebitWidget() {
        if (DataController.getInstance().getMeMembership() == null)
            return;

        // The IBAN is shown in the form the IBAN library produces. If the library rejects the
        // stored string with IllegalArgumentException, the string is shown unchanged instead.
        try {
            membershipAutomaticDebitWidget.setInfo(DataController.getInstance().getMeMembership().appendedMembership, IBAN.valueOf(DataController.getInstance().getMeMembership().getPerson().getIban()).toString());
        } catch (IllegalArgumentException e) {
            membershipAutomaticDebitWidget.setInfo(DataController.getInstance().getMeMembership().appendedMembership, DataController.getInstance().getMeMembership().getPerson().getIban());
        }

        membershipAutomaticDebitWidget.setCanEdit(false, null);

        if (paymentInputViewModel.getPaymentInput().getValue() == null) {
            membershipAutomaticDebitWidget.setAmount(0);
            return;
        }

        // get balance
        int balance = 0;
        // A missing balance counts as 0, which also hides the credit row below.
        if (memberShipBalanceViewModel.getMemberShipBalance(false).getValue() != null) {
            balance = Objects.requireNonNull(memberShipBalanceViewModel.getMemberShipBalance(false).getValue()).getBalance();
        }

        // get payment amount
        int amount = 0;
        boolean isFixed = false;
        // A fixed amount is used as it is and marks the payment as fixed. Otherwise the payment
        // input computes the amount through getChargeAmount, with the balance passed in.
        if (paymentInputViewModel.getPaymentInput().getValue().getAmount() != null) {
            amount = paymentInputViewModel.getPaymentInput().getValue().getAmount();
            isFixed = true;
        } else {
            amount = paymentInputViewModel.getPaymentInput().getValue().getChargeAmount(balance);
        }

        // handle balance visibility
        if (balance != 0 && !isFixed) {
            balanceContainer.setVisibility(View.VISIBLE);
            String label = requireContext().getString(R.string.common_credit);
            // Capitalises only the first letter of the label, so a label of credit becomes Credit.
            balanceTextView.setText(label.substring(0, 1).toUpperCase() + label.substring(1));
            balanceCurrencyAmountWidget.setColor(R.color.txtGreen);
            balanceCurrencyAmountWidget.setAmount(balance * -1);
        } else {
            balanceContainer.setVisibility(View.GONE);
        }

        // handle transaction costs visibility
        int transactionCosts = 0;
        // Costs stay 0 when there is no DONATIONS module. They also stay 0 when DonationsHelper
        // decides, from the provider, the module, the amount and the will-bear-costs flag, that
        // none apply.
        Module donationsModule = DataController.getInstance().getModuleByType("DONATIONS");
        if (donationsModule != null) {
            boolean shouldIncludeTransactionCosts = DonationsHelper.shouldIncludeTransactionCosts(paymentInputViewModel.getPaymentInput().getValue().getPaymentProvider(), donationsModule, amount, paymentInputViewModel.getPaymentInput().getValue().isWillBearTransactionCosts());
            if (shouldIncludeTransactionCosts) {
                transactionCosts = DonationsHelper.getTransactionCosts(paymentInputViewModel.getPaymentInput().getValue().getPaymentProvider(), donationsModule);
            }
        }

        if (transactionCosts > 0) {
            transactionCostsContainer.setVisibility(View.VISIBLE);
            String label = DonationsHelper.getTransactionCostsName(paymentInputViewModel.getPaymentInput().getValue().getPaymentProvider(), donationsModule);
            transactionCostsTextView.setText(label.substring(0, 1).toUpperCase() + label.substring(1));
            transactionCostsCurrencyAmountWidget.setAmount(transactionCosts);
        } else {
            transactionCostsContainer.setVisibility(View.GONE);
        }

        // setup amount
        membershipAutomaticDebitWidget.setAmount(amount + transactionCosts);

    }

    /**
     * Confirm and cancel both end with cancel(), so the sheet closes either way. Only the callback
     * that runs tells the caller which button was pressed.
     */
    private void setupBottomButtons(View view) {
        Button confirmButton = view.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(v -> {
            if (confirmListener != null) {
                confirmListener.run();
            }
            cancel();
        });

        Button cancelButton = view.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> {
            if (cancelListener != null) {
                cancelListener.run();
            }
            cancel();
        });
    }

    // endregion

}
