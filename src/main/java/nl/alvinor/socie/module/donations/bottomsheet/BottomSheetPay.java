/*
 * Runs a full-screen bottom sheet that pays the amount held in a shared PaymentInputViewModel,
 * either as a charge (the input carries an amount) or as payment of pending donations.
 * onViewCreated reads the module's payment settings, then builds the selectable methods and an
 * extra panel showing IBAN details, an add-IBAN button or a transaction-cost checkbox. onStart may
 * skip the user's choice: it pays from credit when the balance covers a donation, or starts
 * payment at once when only one method exists. startPayment checks the IBAN and the minimum and
 * maximum amounts, asks for confirmation for SCIPIO, and then continuePayment saves the input. The
 * response either opens ActCheckout for MOLLIE (request code 5) or shows completion directly, and
 * didStartPayment keeps a payment from starting twice.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import nl.garvelink.iban.IBAN;
import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActCheckout;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.dialog.DialogToast;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.helper.NavigationHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.StringHelper;
import nl.alvinor.socie.helper.auth.SocieAuthHandler;
import nl.alvinor.socie.model.Community;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentMethod;
import nl.alvinor.socie.model.modules.donation.PaymentResponse;
import nl.alvinor.socie.model.modules.donation.PendingDonation;
import nl.alvinor.socie.model.modules.memberships.AppendedMembership;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.account.privacy.PrivacySelectOptionView;
import nl.alvinor.socie.module.account.privacy.VisibleProfileDataView;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.MemberShipBalanceViewModel;
import nl.alvinor.socie.module.donations.viewmodels.OpenDonationViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentViewModel;
import nl.alvinor.socie.module.donations.widgets.ChargeBtnWidget;
import nl.alvinor.socie.module.donations.widgets.MembershipAutomaticDebitWidget;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetPay extends AbstractBottomSheetFullScreen implements BottomSheetDialogAddIban.OnIbanAddedListener {
    /**
     * True when the PaymentInput given to the constructor already had an amount; the sheet then
     * tops up that amount, and credit is never used to pay it.
     */
    private boolean isCharge = false;

    private Module module;

    private TextView paymentDescription;
    private LinearLayout amountContainer;

    private TextView amountLabel;

    private ChargeBtnWidget payButton;
    private ConstraintLayout loadingWrapperView;
    private TextView loadingTextView;

    // - - - - -

    private PaymentMethod selectedPaymentOption = PaymentMethod.SCIPIO;

    // - - - - -

    private PaymentInputViewModel paymentInputViewModel;
    /**
     * The view model's value as it was at construction; this same object is mutated (type,
     * provider, IBAN, transaction-cost choice) and then saved through the view model.
     */
    private PaymentInput paymentInput;

    private MemberShipBalanceViewModel memberShipBalanceViewModel;
    private OpenDonationViewModel openDonationViewModel;

    private PaymentViewModel paymentViewModel;
    /**
     * Kept so onActivityResult can still show the completion screen after the checkout activity
     * returns.
     */
    private PaymentResponse paymentResponse;

    /**
     * Optional sheet that is closed together with this one after a successful payment.
     */
    private BottomSheetChargeAmount chargeAmountSheet;

    /**
     * Costs for the selected method as passed to CurrencyHelper.getCurrency; 0 means no cost line
     * or checkbox is shown.
     */
    private int transactionCosts = 0;
    private String transactionCostsLabel = "";
    /**
     * Defaults to true, is overwritten from the input in the constructor and toggled by the
     * checkbox; it is written back to the input only in startPayment, and only when the costs are
     * optional.
     */
    private boolean didSelectTransactionCosts = true;

    /**
     * Set in donate and continuePayment and reset only when the save returns null; it blocks
     * repeats from the pay button and from onStart's autopay.
     */
    private boolean didStartPayment = false;

    private ViewGroup paymentMethodExtraViewGroup;

    private TextView paymentMethodExtraTitleTextView;
    private TextView paymentMethodExtraDescriptionTextView;
    private Button addIbanButton;
    private ViewGroup authorizationError;
    /**
     * Value returned by paymentInput.addIban after the user entered an IBAN here; while non-null,
     * the debit widget offers editing.
     */
    private String enteredIban;
    private View paymentExtraDivider;

    // - - - - - - - - - - - - - - - - - - - - - - //

    public BottomSheetPay() {
    }

    /**
     * The no-argument constructor leaves module null, which makes onViewCreated navigate up
     * instead of building the sheet.
     */
    public BottomSheetPay(final Module module, final PaymentInputViewModel paymentInputViewModel, BottomSheetChargeAmount chargeAmountSheet) {
        this.module = module;

        this.paymentInputViewModel = paymentInputViewModel;
        this.paymentInput = paymentInputViewModel.getPaymentInput().getValue();


        this.chargeAmountSheet = chargeAmountSheet;

        // With no input, isCharge stays false and the transaction-cost choice keeps its default of
        // true.
        if (this.paymentInput != null) {
            this.isCharge = this.paymentInput.getAmount() != null;
            this.didSelectTransactionCosts = this.paymentInput.isWillBearTransactionCosts();
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - //
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        return inflater.inflate(R.layout.payment_fragment, container, false);
    }

    // - - - - - - - - - - - - - - - - - - - - - - //

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        paymentDescription = view.findViewById(R.id.select_payment_method_description_text_view);
        amountContainer = view.findViewById(R.id.bottom_view);
        amountLabel = view.findViewById(R.id.amount_label);
        payButton = view.findViewById(R.id.pay_button);
        payButton.setOnClickListener(clickedView -> startPayment());
        payButton.setTitleBtn(R.string.donations_donate);

        loadingWrapperView = view.findViewById(R.id.loading_wrapper_view);
        loadingTextView = view.findViewById(R.id.loading_text_view);

        // Continues only when a module exists and at least one of the two methods is enabled; the
        // view models are created only here, so the later null checks on them depend on this
        // branch.
        if (null != module && (module.getPayment().getScipio().isEnabled() || module.getPayment().getMollie().isEnabled())) {
            amountContainer.setVisibility(View.VISIBLE);

            memberShipBalanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(MemberShipBalanceViewModel.class, MemberShipBalanceRepository.class);
            openDonationViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(OpenDonationViewModel.class, DonationRepository.class);
            paymentViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PaymentViewModel.class, PaymentRepository.class);

            // With exactly one method available it is preselected and its costs are loaded, so the
            // autopay in onStart uses the right values.
            PaymentMethod payment = DonationsHelper.getSinglePaymentMethod(module);
            if (payment != null) {
                selectedPaymentOption = payment;
                transactionCosts = DonationsHelper.getTransactionCosts(payment, module);
                transactionCostsLabel = DonationsHelper.getTransactionCostsName(payment, module);
            }

            setPaymentDescription(paymentInput);

            setupToolbar(view);
            setupPaymentOptionsView(view);
        } else {
            NavigationHelper.navigateUp(getContext());
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - //
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Replaces the dialog window's animations with the redesign style before the dialog is
        // shown.
        dialog.getWindow().getAttributes().windowAnimations = R.style.Redesign2020_WindowAnimations;

        return dialog;
    }

    // - - - - - - - - - - - - - - - - - - - - - - //
     @Override
    public void cancel() {
        super.cancel();


        // Clears the amount on the view model's current input, so a sheet built later from the
        // same view model starts with isCharge false unless a new amount is set.
        PaymentInput lastPaymentInput = paymentInputViewModel.getPaymentInput().getValue();
        if (lastPaymentInput != null) {
            lastPaymentInput.setAmount(null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Null when onViewCreated navigated up, in which case the credit shortcut is skipped.
        if (memberShipBalanceViewModel != null) {
            // LiveData.getValue may return null if the balance has not loaded yet;
            // DonationsHelper.hasEnoughCredit receives it as is.
            MembershipBalance membershipBalance = memberShipBalanceViewModel.getMemberShipBalance(false).getValue();

            //Check if we have credit left, this can be used when donating, not when charging
            boolean hasEnoughCredit = !isCharge && DonationsHelper.hasEnoughCredit(membershipBalance, paymentInput);
            // Credit payment returns before the single-method check, so a donation covered by
            // credit never reaches startPayment.
            if (hasEnoughCredit) {
                selectedPaymentOption = PaymentMethod.CREDIT;
                donate();
                return;
            }
        }

        // Runs on each onStart; startPayment returns at once after didStartPayment is set.
        if (DonationsHelper.getSinglePaymentMethod(module) != null) {
            //Autopay since we only have 1 payment option
            startPayment();
        }
    }

    // - - - - - - - - - - - - - - - - - - - - - - //
    public static String getOpenBottomSheetPayError(final Context context, final boolean isCharge, final MembershipBalance membershipBalance, final PaymentInput paymentInput, final Module module) {
        // Lets callers find out before opening the sheet whether paying is possible: it returns
        // null to allow opening or a message to show instead. The checks run in the same order as
        // onStart and startPayment: credit, then method availability, then limits.
        final boolean hasEnoughCredit = (!isCharge && DonationsHelper.hasEnoughCredit(membershipBalance, paymentInput));
        if (hasEnoughCredit) {
            return null;
        }

        final boolean hasPaymentMethodAvailable = DonationsHelper.hasPaymentMethod(PaymentMethod.SCIPIO, module) || DonationsHelper.hasPaymentMethod(PaymentMethod.MOLLIE, module);
        if (!hasPaymentMethodAvailable) {
            //Can't pay anyway...
            return context.getString(R.string.donations_no_payment_method_available);
        }

        // With two methods available the limits depend on the user's choice, so they are checked
        // later in startPayment and the sheet may open.
        final PaymentMethod paymentMethod = DonationsHelper.getSinglePaymentMethod(module);
        if (paymentMethod == null) {
            return null;
        }

        // membershipBalance must be non-null once this point is reached, because its balance feeds
        // the charge amount.
        final int chargeAmount = paymentInput.getChargeAmount(membershipBalance.getBalance());
        final int minimumChargeAmount = DonationsHelper.getMinimumChargeAmount(paymentMethod, module);
        final int maximumChargeAmount = DonationsHelper.getMaximumChargeAmount(paymentMethod, module);

        // Example: minimum 500, maximum 10000, charge amount 300 and no charging below the minimum
        // returns the range message; 20000 fails the next check with the same message.
        if (DonationsHelper.canChargeBelowMinimal(module) == false && chargeAmount < minimumChargeAmount) {
            return context.getString(R.string.donations_amount_between, CurrencyHelper.getCurrency(minimumChargeAmount), CurrencyHelper.getCurrency(maximumChargeAmount));
        }

        if (chargeAmount > maximumChargeAmount) {
            return context.getString(R.string.donations_amount_between, CurrencyHelper.getCurrency(minimumChargeAmount), CurrencyHelper.getCurrency(maximumChargeAmount));
        }

        return null;
    }

    // - - - - - - - - - - - - - - - - - - - - - - //
    private void setPaymentDescription(final PaymentInput paymentInput) {
        if (paymentInput != null) {
            // A charge shows the entered amount; a donation shows getChargeAmount, which combines
            // the input with the current credit.
            final Integer amount = isCharge ? paymentInput.getAmount() : getChargeAmount();
            this.setPaymentDescription(amount);
        }
    }

    private void setPaymentDescription(final Integer amount) {
        // The formatted amount is wrapped in bold black HTML and inserted into the string
        // resource; Html.fromHtml then renders that markup in the text view.
        String amountString = "<font color=\"#000000\"><b>" + CurrencyHelper.getCurrency(amount) + "</b></font>";
        String description = getResources().getString(R.string.donations_select_payment_method, amountString);
        paymentDescription.setText(Html.fromHtml(description));
    }

    private void setupPaymentOptionsView(final View view) {
        // Returns without building anything when the fragment has no context.
        if (getContext() == null) {
            return;
        }

        TextView description = view.findViewById(R.id.select_payment_method_description_text_view);
        View divider = view.findViewById(R.id.select_payment_divider);
        // The prompt and divider appear only when both methods are available, that is, when there
        // is a real choice to make.
        if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
            description.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }

        ViewGroup paymentWrapperView = view.findViewById(R.id.select_payment_method_view_group);
        paymentWrapperView.setVisibility(View.VISIBLE);
        // Clears earlier option views so that running this again does not add them twice.
        paymentWrapperView.removeAllViews();

        final PrivacySelectOptionView scipioView = new PrivacySelectOptionView(getContext());
        final PrivacySelectOptionView mollieView = new PrivacySelectOptionView(getContext());

        scipioView.setTitle(R.string.donations_payment_automatic);
        scipioView.setDescription(getString(R.string.donations_payment_automatic_description));
        // SCIPIO starts checked and MOLLIE unchecked, matching the preselection at the end of this
        // method when both are offered.
        scipioView.setChecked(true);

        // Click handling exists only when both methods are offered; each click checks one view,
        // unchecks the other and updates the selected method.
        if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
            scipioView.setSelectable(true);
            scipioView.setOnClickListener(v -> {
                scipioView.setChecked(true);
                mollieView.setChecked(false);

                setSelectedPaymentOption(PaymentMethod.SCIPIO);
            });
        } else {
            scipioView.setSelectable(false);
        }

        mollieView.setTitle(R.string.donations_payment_ideal);
        {
            // The MOLLIE description, which names the community, is set only once the community
            // has loaded.
            Community community = DataController.getInstance().getCommunity();
            if (community != null) {
                mollieView.setDescription(getContext().getString(R.string.donations_payment_ideal_description, community.getName()));
            }
        }
        mollieView.setChecked(false);

        if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
            mollieView.setSelectable(true);
            mollieView.setOnClickListener(v -> {
                scipioView.setChecked(false);
                mollieView.setChecked(true);

                setSelectedPaymentOption(PaymentMethod.MOLLIE);
            });
        } else {
            mollieView.setSelectable(false);
        }

        if (isScipioPaymentAvailable()) {
            paymentWrapperView.addView(scipioView);
        }

        if (isMolliePaymentAvailable()) {
            paymentWrapperView.addView(mollieView);
        }

        // These panel views must be looked up before setSelectedPaymentOption, because
        // updatePaymentOptionExtraView uses every one of them.
        this.paymentExtraDivider = view.findViewById(R.id.payment_extra_divider);
        this.paymentMethodExtraTitleTextView = view.findViewById(R.id.payment_method_extra_title_text_view);
        this.paymentMethodExtraDescriptionTextView = view.findViewById(R.id.payment_method_extra_description_text_view);
        this.addIbanButton = view.findViewById(R.id.add_iban_button);
        this.authorizationError = view.findViewById(R.id.authorization_error);
        this.paymentMethodExtraViewGroup = view.findViewById(R.id.payment_method_extra_view_group);
        this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);
        this.paymentMethodExtraViewGroup.removeAllViews();

        // If neither method is available (for example a guest when only SCIPIO is enabled), no
        // option is set here and the panel is left as it was built.
        if (isScipioPaymentAvailable() && isMolliePaymentAvailable()) {
            setSelectedPaymentOption(PaymentMethod.SCIPIO);
        } else if (isScipioPaymentAvailable()) {
            setSelectedPaymentOption(PaymentMethod.SCIPIO);
        } else if (isMolliePaymentAvailable()) {
            setSelectedPaymentOption(PaymentMethod.MOLLIE);
        }
    }

    private void setSelectedPaymentOption(PaymentMethod selectedPaymentOption) {
        // Keeps the method returned by paymentInput.addPaymentProvider rather than the argument,
        // then refreshes the costs, the extra panel and the pay button from it.
        this.selectedPaymentOption = this.paymentInput.addPaymentProvider(selectedPaymentOption);

        this.transactionCosts = DonationsHelper.getTransactionCosts(this.selectedPaymentOption, module);
        this.transactionCostsLabel = DonationsHelper.getTransactionCostsName(this.selectedPaymentOption, module);

        updatePaymentOptionExtraView();
        updateBottomView();
    }

    private void updatePaymentOptionExtraView() {
        // Returns the panel to a hidden, empty state and re-enables the pay button before each
        // rebuild, so switching methods leaves no stale widgets or disabled button behind.
        paymentMethodExtraViewGroup.removeAllViews();
        this.addIbanButton.setVisibility(View.GONE);
        this.authorizationError.setVisibility(View.GONE);
        this.paymentMethodExtraDescriptionTextView.setVisibility(View.GONE);
        payButton.setEnabled(true);

        if (this.selectedPaymentOption == PaymentMethod.SCIPIO) {
            this.paymentExtraDivider.setVisibility(View.VISIBLE);
            this.paymentMethodExtraTitleTextView.setVisibility(View.VISIBLE);
            this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);

            // SCIPIO needs a membership with a non-blank IBAN; without one the pay button is
            // disabled and either the add-IBAN button or the authorization error is shown,
            // depending on the module preference.
            if (DataController.getInstance().getMeMembership() != null && hasIban()) {
                final AppendedMembership appendedMembership = DataController.getInstance().getMeMembership().appendedMembership;

                final MembershipAutomaticDebitWidget view = new MembershipAutomaticDebitWidget(requireContext());

                // IBAN.valueOf parses the stored IBAN and toString gives the library's formatted
                // form; if parsing throws IllegalArgumentException, the raw stored string is shown
                // instead.
                try {
                    final IBAN iban = IBAN.valueOf(DataController.getInstance().getMeMembership().getPerson().getIban());
                    view.setInfo(appendedMembership, iban.toString());
                } catch (IllegalArgumentException illegalArgumentException) {
                    view.setInfo(appendedMembership, DataController.getInstance().getMeMembership().getPerson().getIban());
                }

                // Editing is offered only after an IBAN was entered in this sheet.
                view.setCanEdit(enteredIban != null, clickedView -> showAddIbanSheet());
                paymentMethodExtraViewGroup.addView(view);
            } else {
                this.paymentMethodExtraDescriptionTextView.setVisibility(View.VISIBLE);
                payButton.setEnabled(false);

                if (module != null && module.getPreferences().canAddIban()) {
                    this.addIbanButton.setVisibility(View.VISIBLE);
                    this.addIbanButton.setOnClickListener(new OnAddIbanClickListener());
                } else {
                    this.authorizationError.setVisibility(View.VISIBLE);
                }
            }
        } else if (this.selectedPaymentOption == PaymentMethod.MOLLIE) {
            this.paymentMethodExtraTitleTextView.setVisibility(View.GONE);
        }

        //Extra information about transaction costs
        if (transactionCosts > 0 && getChargeAmount() >= DonationsHelper.getMinimumChargeAmount(selectedPaymentOption, module) && DonationsHelper.hasOptionalTransactionCosts(selectedPaymentOption, this.module)) {
            this.paymentExtraDivider.setVisibility(View.VISIBLE);
            this.paymentMethodExtraViewGroup.setVisibility(View.VISIBLE);

            final VisibleProfileDataView checkbox = new VisibleProfileDataView(requireContext());
            checkbox.setTitle(getString(R.string.donations_pay_transaction_costs, transactionCostsLabel, CurrencyHelper.getCurrency(transactionCosts)));
            checkbox.setDescription(getString(R.string.common_optional));
            checkbox.setChecked(this.didSelectTransactionCosts);
            checkbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                this.didSelectTransactionCosts = isChecked;
                updateBottomView();
            });

            //Padding of 16dp horizontally and 12dp vertically, in pixels
            final float scale = this.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 16 * 2 +
            // 0.5 = 32.5, which becomes 32.
            final int dpAsPixelHorizontal = (int) (16 * scale + 0.5f);
            final int dpAsPixelVertical = (int) (12 * scale + 0.5f);

            checkbox.setPadding(dpAsPixelHorizontal, dpAsPixelVertical, dpAsPixelHorizontal, dpAsPixelVertical);
            paymentMethodExtraViewGroup.addView(checkbox);
        } else {
            //No transaction costs to ask about for iDEAL, hide the empty payment extra
            if (this.selectedPaymentOption == PaymentMethod.MOLLIE) {
                this.paymentExtraDivider.setVisibility(View.GONE);
                this.paymentMethodExtraViewGroup.setVisibility(View.GONE);
            }
        }
    }

    private void updateBottomView() {


        //Update button title so it mentions if it is ideal or account
        switch (this.selectedPaymentOption) {
            case MOLLIE:
                payButton.setTitleBtn(isCharge ? getResources().getString(R.string.donations_charge_ideal) : getResources().getString(R.string.donations_donate_ideal));
                break;

            case SCIPIO:
                payButton.setTitleBtn(isCharge ? getResources().getString(R.string.donations_charge_direct_debit) : getResources().getString(R.string.donations_donate_automatic));
                break;
        }

        // When costs apply, the button shows "+ " and the formatted costs; an empty string clears
        // the label.
        if (DonationsHelper.shouldIncludeTransactionCosts(this.selectedPaymentOption, this.module, getChargeAmount(), this.didSelectTransactionCosts)) {
            payButton.setTransactionCosts(getTransactionsCostButtonLabel());
        } else {
            payButton.setTransactionCosts("");
        }
    }

    private int getChargeAmount() {
        // A balance that has not loaded counts as 0 credit; memberShipBalanceViewModel must
        // already exist, so this works only after onViewCreated's enabled branch.
        MembershipBalance membershipBalance = memberShipBalanceViewModel.getMemberShipBalance(false).getValue();
        int credit = membershipBalance != null ? membershipBalance.getBalance() : 0;

        return paymentInput.getChargeAmount(credit);
    }

    private String getTransactionsCostButtonLabel() {
        return "+" + " " + CurrencyHelper.getCurrency(transactionCosts);
    }

    private boolean isScipioPaymentAvailable() {
        if (module == null) {
            return false;
        }

        // Guests never get SCIPIO, even when the module enables it.
        return (!SocieAuthHandler.isMeMembershipGuest()) && module.getPayment().getScipio().isEnabled();
    }

    private boolean isMolliePaymentAvailable() {
        if (module == null) {
            return false;
        }

        return module.getPayment().getMollie().isEnabled();
    }

    private boolean hasIban() {
        if (SocieAuthHandler.isMeMembershipGuest()) {
            return false;
        }
        if (DataController.getInstance().getMeMembership() == null) {
            return false;
        }

        return !StringHelper.isBlank(DataController.getInstance().getMeMembership().getPerson().getIban());
    }

    private void showAddIbanSheet() {
        // Passes enteredIban (null the first time) to the dialog and registers this sheet, so
        // addedIban is called back.
        BottomSheetDialogAddIban addIbanSheet = new BottomSheetDialogAddIban(requireContext(), enteredIban);
        addIbanSheet.onIbanAddedListener = this;
        addIbanSheet.show();
    }

    private class OnAddIbanClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            showAddIbanSheet();
        }
    }

    private void setupToolbar(final View view) {
        final BottomSheetToolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitleText(R.string.common_pay);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));

        // The left slot stays visible but empty and disabled; closing goes through close_button,
        // whose cancel also clears the amount.
        toolbar.setRightVisibility(false);
        toolbar.setLeftVisibility(true);
        toolbar.setLeftText("");
        toolbar.setLeftEnabled(false);

        view.findViewById(R.id.close_button).setOnClickListener(clickedView -> {
            cancel();
        });
    }

    private void showLoadingView(final int message) {
        loadingWrapperView.setVisibility(View.VISIBLE);
        loadingTextView.setText(message);
    }

    private void hideLoadingView() {
        loadingWrapperView.setVisibility(View.GONE);
    }

    private void donate() {
        // Credit payment skips confirmation and the minimum and maximum checks, and it closes the
        // sheet on failure (shouldCloseOnFail true).
        if (didStartPayment) {
            return;
        }
        didStartPayment = true;

        showLoadingView(R.string.donations_processing);

        paymentInput.setType("CHARGE");
        paymentInput.addPaymentProvider(PaymentMethod.CREDIT);
        // The observer is bound to this fragment's lifecycle, so the result is handled only while
        // the fragment is active.
        paymentInputViewModel.savePaymentInput(getContext()).observe(this, response -> membershipDirectPaymentSuccess(response, true));

        UtilAnalytics.logEvent(getContext(), "DONATION_DONATE");

        SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(getContext());
        // Donations are recorded locally before the save result arrives, and the view model is
        // reset right afterwards.
        for (PendingDonation donation : paymentInput.getDonations()) {
            sharedDonationHelper.addDonation(donation.getDonation_id(), donation.getAmount());
        }
        sharedDonationHelper.saveChanges();

        paymentInputViewModel.reset();
    }

    private void startPayment() {
        // Also stops the autopay from onStart once a payment is under way.
        if (didStartPayment) {
            return;
        }

        // When the module preference allows adding an IBAN, the panel already shows the add-IBAN
        // button, so no snackbar is shown; either way nothing is paid.
        if (selectedPaymentOption == PaymentMethod.SCIPIO && !hasIban()) {
            final boolean isAdmin = module != null && module.getPreferences().canAddIban();
            if (!isAdmin) {
                SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.donations_no_bank_account));
            }
            return;
        }

        int chargeAmount = paymentInput.getChargeAmount(memberShipBalanceViewModel.getLatestMemberShipBalance());
        int minimumChargeAmount = DonationsHelper.getMinimumChargeAmount(selectedPaymentOption, module);
        int maximumChargeAmount = DonationsHelper.getMaximumChargeAmount(selectedPaymentOption, module);

        //Verify minimum charge amount is reached, unless charging below it is allowed
        if (DonationsHelper.canChargeBelowMinimal(module) == false && chargeAmount < minimumChargeAmount) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.donations_amount_between, CurrencyHelper.getCurrency(minimumChargeAmount), CurrencyHelper.getCurrency(maximumChargeAmount)));
            return;
        }

        //Verify maximum charge amount has not passed
        if (chargeAmount > maximumChargeAmount) {
            SnackbarHelper.showSocieErrorSnackbar(getContext(), getString(R.string.donations_amount_between, CurrencyHelper.getCurrency(minimumChargeAmount), CurrencyHelper.getCurrency(maximumChargeAmount)));
            return;
        }

        // The provider is set again right before saving; the transaction-cost choice is stored
        // only when costs are positive and optional, otherwise the input keeps its earlier value.
        paymentInput.addPaymentProvider(selectedPaymentOption);
        if (transactionCosts > 0 && DonationsHelper.hasOptionalTransactionCosts(selectedPaymentOption, module)) {
            paymentInput.setWillBearTransactionCosts(didSelectTransactionCosts);
        }

        // SCIPIO goes through BottomSheetConfirm, whose callback is continuePayment; other methods
        // continue directly.
        if (selectedPaymentOption == PaymentMethod.SCIPIO) {
            final BottomSheetConfirm confirmSheet = new BottomSheetConfirm(this::continuePayment, null);
            confirmSheet.show(getParentFragmentManager(), "");
        } else {
            continuePayment();
        }
    }

    private void continuePayment() {
        // The flag is set here and not in startPayment, so if continuePayment is never called
        // after the confirmation sheet, paying is still possible.
        didStartPayment = true;

        showLoadingView(R.string.donations_processing);

        paymentInput.setType("CHARGE");
        // shouldCloseOnFail is false, so a failed save only hides the loading view and allows
        // another attempt.
        paymentInputViewModel.savePaymentInput(getContext()).observe(this, response -> membershipDirectPaymentSuccess(response, false));

        SharedDonationHelper sharedDonationHelper = new SharedDonationHelper(getContext());
        // A charge records its amount locally, while a donation payment records each pending
        // donation; each path logs its own analytics event.
        if (isCharge) {
            sharedDonationHelper.addCharge(paymentInput.getAmount());
            UtilAnalytics.logEvent(getContext(), "DONATION_CHARGE");
        } else {
            for (PendingDonation donation : paymentInput.getDonations()) {
                sharedDonationHelper.addDonation(donation.getDonation_id(), donation.getAmount());
            }
            UtilAnalytics.logEvent(getContext(), "DONATION_DONATE");
        }
        sharedDonationHelper.saveChanges();
    }

    public void membershipDirectPaymentSuccess(final PaymentResponse response, boolean shouldCloseOnFail) {
        // A null response counts as failure; only the credit path closes the sheet and shows an
        // error snackbar.
        if (response == null) {
            hideLoadingView();
            didStartPayment = false;

            if (shouldCloseOnFail) {
                cancel();

                if (getContext() != null) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), getContext().getString(R.string.common_request_failed));
                }
            }

            return;
        }

        paymentResponse = response;

        // For MOLLIE the loading view stays up while ActCheckout runs, and request code 5 is
        // matched in onActivityResult.
        if (selectedPaymentOption == PaymentMethod.MOLLIE) {
            Intent intent = new Intent(getContext(), ActCheckout.class);
            intent.putExtra("payment_id", response.getPayment_id());
            intent.putExtra("checkoutUrl", response.getCheckoutUrl());
            startActivityForResult(intent, 5);
        } else {
            hideLoadingView();
            showBottomSheetComplete(response);
            cancel();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Completion is shown only for request code 5 with RESULT_OK, but the sheet is cancelled
        // for any result, so an abandoned checkout closes it without a completion screen.
        if (requestCode == 5) {
            hideLoadingView();

            if (resultCode == Activity.RESULT_OK) {
                showBottomSheetComplete(paymentResponse);
            }
        }
        cancel();

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showBottomSheetComplete(PaymentResponse response) {
        // A charge shows a toast dialog, only while the activity is not finishing; a donation
        // shows the payment-complete sheet.
        if (isCharge) {
            DialogToast dialogToast = new DialogToast();
            dialogToast.init("WALLET", true, getString(R.string.donations_successfully_charged));
            if (getActivity() != null && !getActivity().isFinishing()) {
                dialogToast.show(getActivity().getSupportFragmentManager(), "");
            }
        } else {
            BottomSheetPaymentComplete.newInstance(response).show(getParentFragmentManager(), "");
        }
        if (chargeAmountSheet != null) {
            chargeAmountSheet.cancel();
        }

        // Reloads the balance, open donations and payments so other screens show the new state;
        // the input is fully reset only for donations.
        memberShipBalanceViewModel.getMemberShipBalance(true);
        openDonationViewModel.getDonations(true);
        paymentViewModel.getPayments(true, 30);

        paymentInputViewModel.clearAmount();
        if (!isCharge) {
            paymentInputViewModel.reset();
        }
    }

    @Override
    public void addedIban(String addedIban) {
        // Stores the value returned by the input and rebuilds the panel so it reflects the new
        // IBAN.
        enteredIban = paymentInput.addIban(addedIban);
        updatePaymentOptionExtraView();
    }
}
