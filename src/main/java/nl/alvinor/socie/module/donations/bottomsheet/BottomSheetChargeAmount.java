/*
 * Lets the user enter an amount, either to charge their balance or, when a `Donation` is given, to
 * donate to it. `onAttach` runs first and may fill `startAmount` from a saved donation amount.
 * `onViewCreated` then wires the views and view models, shows the current balance from
 * `MemberShipBalanceViewModel`, and pre-fills the field. Each text change recomputes
 * `selectedAmount` and refreshes the transaction-cost switch and the button label, and the switch
 * writes its state into the shared `PaymentInput`. On continue, the amount goes to an
 * `OnSaveAmountListener` if one is set. Otherwise, in charge mode, it is stored in
 * `PaymentInputViewModel`, validated, and handed to `BottomSheetPay`, after which this sheet is
 * cancelled.
 */
package nl.alvinor.socie.module.donations.bottomsheet;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.google.android.material.switchmaterial.SwitchMaterial;

import java.util.Locale;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.fragment.base.bottomsheet.AbstractBottomSheetFullScreen;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.DonationsHelper;
import nl.alvinor.socie.helper.SnackbarHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.model.ErrorMessage;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentMethod;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.donations.helpers.SharedDonationHelper;
import nl.alvinor.socie.module.donations.interfaces.OnSaveAmountListener;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.module.donations.repositories.PaymentRepository;
import nl.alvinor.socie.module.donations.viewmodels.MemberShipBalanceViewModel;
import nl.alvinor.socie.module.donations.viewmodels.PaymentInputViewModel;
import nl.alvinor.socie.module.donations.widgets.ChargeBtnWidget;
import nl.alvinor.socie.util.Util;
import nl.alvinor.socie.util.UtilAnalytics;
import nl.alvinor.socie.viewmodel.ViewModelProvider;
import nl.alvinor.socie.widget.sheet.BottomSheetToolbar;

public class BottomSheetChargeAmount extends AbstractBottomSheetFullScreen {
    private SharedDonationHelper sharedDonationHelper;
    private OnSaveAmountListener onSaveAmountListener;
    private nl.alvinor.socie.model.modules.Module module;
    private MemberShipBalanceViewModel memberShipBalanceViewModel;
    private SwitchMaterial transactionCostsSwitch;
    private PaymentInputViewModel paymentInputViewModel;
    /**
     * Integer amount parsed from the field by `getAmount`; it is compared with the payment
     * method's minimum charge amount to decide whether the switch is shown.
     */
    private int selectedAmount = 0;
    /**
     * Null means no pre-filled amount; `onAttach` may replace a null or non-positive value with a
     * saved donation amount.
     */
    private Integer startAmount;
    private Button closeButton;
    private EditText amountEditText;
    private Button editAmountButton;
    private TextView currentCreditTextView;
    private ChargeBtnWidget chargeButton;
    private Donation donation;
    /**
     * When false (the default), the field accepts digits only and shows whole euros.
     */
    private boolean allowCents;
    private BottomSheetToolbar toolbar;

    /**
     * After recreation through this constructor, `donation`, `startAmount` and `allowCents` are
     * null/false, because they are not kept in a Bundle, so the sheet runs in charge mode with no
     * pre-fill.
     */
    public BottomSheetChargeAmount() {
        // Empty constructor required by the framework
    }

    public BottomSheetChargeAmount(Integer startAmount) {
        this.startAmount = startAmount;
    }

    public BottomSheetChargeAmount(Integer startAmount, boolean allowCents) {
        this.startAmount = startAmount;
        this.allowCents = allowCents;
    }

    public BottomSheetChargeAmount(Donation donation, Integer startAmount, boolean allowCents) {
        this.donation = donation;
        this.startAmount = startAmount;
        this.allowCents = allowCents;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        super.onCreateView(inflater, group, bundle);
        return inflater.inflate(R.layout.bottom_sheet_donation_amount, group, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // This module drives every lookup of the single payment method, the transaction costs and
        // the minimum charge amount below.
        module = DataController.getInstance().getModuleByType("DONATIONS");

        toolbar = view.findViewById(R.id.toolbar);
        closeButton = view.findViewById(R.id.close_button);
        amountEditText = view.findViewById(R.id.amount_edit_text);
        editAmountButton = view.findViewById(R.id.edit_amount_button);
        currentCreditTextView = view.findViewById(R.id.text_current_credit);
        transactionCostsSwitch = view.findViewById(R.id.transaction_costs_switch);
        // The switch starts checked to match `setWillBearTransactionCosts(true)` below, and the
        // listener is attached after `setChecked`, so this initial state does not fire it.
        transactionCostsSwitch.setChecked(true);
        transactionCostsSwitch.setOnCheckedChangeListener(this::onTransactionCostsCheckedChange);

        chargeButton = view.findViewById(R.id.charge_btn_v2);

        memberShipBalanceViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(MemberShipBalanceViewModel.class, MemberShipBalanceRepository.class);

        paymentInputViewModel = ViewModelProvider.getInstance(getContext()).getViewModel(PaymentInputViewModel.class, PaymentRepository.class);
        // If no `PaymentInput` exists yet, the initial "bear costs" flag is simply not recorded.
        PaymentInput paymentInput = paymentInputViewModel.getPaymentInput().getValue();
        if (paymentInput != null) {
            paymentInput.setWillBearTransactionCosts(true);
        }

        chargeButton.setOnClickListener(this::onContinueClick);
        editAmountButton.setOnClickListener(this::onEditAmountClick);
        amountEditText.setOnFocusChangeListener(this::onFocusChange);
        // The watcher is attached before `setAmountLabel` runs below, so the pre-fill itself
        // triggers `afterTextChanged`, which re-parses `selectedAmount` from the text and
        // refreshes the bottom view.
        amountEditText.addTextChangedListener(onTextChanged());

        setupToolbar();
        setupBottomView();
        setupAmountText();
        getMemberShipBalance();

        if (startAmount != null) {
            selectedAmount = startAmount;
            setAmountLabel(startAmount);
        }

        // Only the charge flow logs a screen view; the donation flow opens the keyboard instead.
        if (donation == null) {
            UtilAnalytics.logScreen(getContext(), "CHARGE", null, null);
        } else {
            // When donating, open the keyboard so the amount can be entered right away
            TextViewHelper.showKeyboard(amountEditText);
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        sharedDonationHelper = new SharedDonationHelper(getContext());

        // `onAttach` runs before `onViewCreated`, so a saved donation amount set here reaches the
        // pre-fill at `startAmount != null`. This happens only when no positive amount was passed,
        // a membership exists, and a donation is set.
        if ((startAmount == null || startAmount <= 0) && DataController.getInstance().getMeMembership() != null) {
            if (donation != null) {
                startAmount = sharedDonationHelper.getDonationAmount(donation.get_id());
                selectedAmount = startAmount;
            }
        }
    }

    private boolean onKeyBoardClick(View view, int i, KeyEvent keyEvent) {
        // Enter hides the keyboard, and returning false still lets the EditText handle the key
        // itself.
        if (i == KeyEvent.KEYCODE_ENTER){
            Util.hideKeyboard(amountEditText);
        }
        return false;
    }

    private void onCancelClick(View view) {
        cancel();
    }

    private void onEditAmountClick(View view) {
        TextViewHelper.showKeyboard(amountEditText);
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus){
            // `INVISIBLE` keeps the edit button's layout space, so the field does not shift while
            // typing.
            editAmountButton.setVisibility(View.INVISIBLE);
        } else {
            Util.hideKeyboard(amountEditText);
        }
    }

    public TextWatcher onTextChanged() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Empty on purpose
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty on purpose
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectedAmount = getAmount();
                updateBottomViewSinglePaymentMethod();
            }
        };
    }

    private void getMemberShipBalance() {
        // `updateContent` runs for every balance emission while this fragment's lifecycle is
        // active.
        memberShipBalanceViewModel.getMemberShipBalance(true).observe(this, this::updateContent);
    }

    private String getAmountString() {
        // Dots become commas so that `Locale.FRENCH`, whose decimal separator is a comma, parses
        // "12.50" and "12,50" the same way.
        return amountEditText.getText().toString().replace(".", ",");
    }

    /**
     * Any parse failure is logged and yields 0, which then also becomes `selectedAmount` through
     * the text watcher.
     */
    private int getAmount() {
        int amount = 0;
        try {
            amount = CurrencyHelper.currencyToInt(getAmountString(), Locale.FRENCH);
        } catch (Exception e) {
            Log.e("BottomSheetChargeAmount", e.getMessage(), e);
        }

        return amount;
    }

    private void setAmountLabel(Integer amount) {
        if (allowCents) {
            // Everything except digits, commas and dots is stripped from the formatted currency,
            // leaving only characters the cents key listener accepts.
            amountEditText.setText(CurrencyHelper.getCurrency(amount).replaceAll("[^,.0-9]", ""));
        } else {
            // Without cents, only the whole-euro part is shown, matching the digit-only key
            // listener.
            amountEditText.setText(String.valueOf(CurrencyHelper.getEuros(amount)));
        }
    }

    private void setCreditAmountLabel(Integer balance) {
        currentCreditTextView.setText(CurrencyHelper.getCurrency(balance));
    }

    public void setOnSaveAmountListener(OnSaveAmountListener onSaveAmountListener) {
        this.onSaveAmountListener = onSaveAmountListener;
    }

    public void updateContent(MembershipBalance balance) {
        // Null emissions are ignored, so the label keeps the last known balance.
        if (balance != null) {
            setCreditAmountLabel(balance.getBalance());
        }
    }

    private void setupToolbar() {
        toolbar.setTitleText(R.string.common_charge);
        toolbar.setTextColor(ContextCompat.getColor(toolbar.getContext(), R.color.txtPrimary));
        toolbar.setRightVisibility(false);
        toolbar.setLeftVisibility(true);
        // The left toolbar slot is empty and disabled, so closing goes only through `closeButton`.
        toolbar.setLeftText("");
        toolbar.setLeftEnabled(false);

        // Donation mode overrides the charge title and adds the donation's name as subtitle.
        if (donation != null) {
            toolbar.setTitleText(R.string.donations_donate);
            toolbar.setSubtitleText(donation.getName());
        }

        this.closeButton.setOnClickListener(this::onCancelClick);
    }

    private void setupBottomView() {
        PaymentMethod method = DonationsHelper.getSinglePaymentMethod(module);

        // There are three cases. Donation mode hides the switch, shows a "done" button and no
        // costs. A single payment method gets the switch text with the cost name and amount, then
        // a refresh. With no single method, the switch is hidden and a plain charge label is
        // shown.
        if (donation != null) {
            transactionCostsSwitch.setVisibility(View.GONE);
            chargeButton.setTitleBtn(R.string.common_done);
            chargeButton.setTransactionCosts("");
        } else if (method != null) {
            transactionCostsSwitch.setText(
                    getString(
                            R.string.donations_pay_transaction_costs,
                            DonationsHelper.getTransactionCostsName(method, module),
                            CurrencyHelper.getCurrency(DonationsHelper.getTransactionCosts(method, module))
                    )
            );

            updateBottomViewSinglePaymentMethod();
        } else {
            transactionCostsSwitch.setVisibility(View.GONE);
            chargeButton.setTitleBtn(R.string.common_charge);
            chargeButton.setTransactionCosts("");
        }
    }

    // Keyboard setup
    private void setupAmountText() {
        if (amountEditText != null) {
            // Digits only by default; the next listener replaces this one when cents are allowed
            // and adds both separators, because `getAmountString` normalises dots anyway.
            amountEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

            if (allowCents) {
                amountEditText.setKeyListener(DigitsKeyListener.getInstance("0123456789.,"));
            }

            amountEditText.setOnKeyListener(this::onKeyBoardClick);
        }
    }

    private void updateBottomViewSinglePaymentMethod() {
        PaymentMethod method = DonationsHelper.getSinglePaymentMethod(module);

        // In donation mode, or without a single payment method, nothing changes here, so the
        // labels from `setupBottomView` stay as they were.
        if (method != null && donation == null) {
            // The switch shows only when costs are optional, positive, and the entered amount
            // reaches the minimum; for example, an amount below the minimum hides it.
            if (DonationsHelper.hasOptionalTransactionCosts(method, module) && DonationsHelper.getTransactionCosts(method, module) > 0 && selectedAmount >= DonationsHelper.getMinimumChargeAmount(method, module)) {
                transactionCostsSwitch.setVisibility(View.VISIBLE);
            } else {
                transactionCostsSwitch.setVisibility(View.GONE);
            }

            // `SCIPIO` gets the direct debit label; every other method gets the iDEAL label.
            if (method == PaymentMethod.SCIPIO) {
                chargeButton.setTitleBtn(R.string.donations_charge_direct_debit);
            } else {
                chargeButton.setTitleBtn(R.string.donations_charge_ideal);
            }

            // When costs apply for this method, amount and switch state, the button shows "+ "
            // followed by the formatted cost.
            if (DonationsHelper.shouldIncludeTransactionCosts(method, module, selectedAmount, transactionCostsSwitch.isChecked())) {
                chargeButton.setTransactionCosts(getTransactionsCostButtonLabel(DonationsHelper.getTransactionCosts(method, module)));
            } else {
                chargeButton.setTransactionCosts("");
            }
        }
    }

    private String getTransactionsCostButtonLabel(int transactionCosts) {
        return "+ " + CurrencyHelper.getCurrency(transactionCosts);
    }

    private void onTransactionCostsCheckedChange(CompoundButton compoundButton, boolean b) {
        // Reads the switch itself rather than the callback flag; both hold the same new state.
        PaymentInput paymentInput = paymentInputViewModel.getPaymentInput().getValue();
        if (paymentInput != null) {
            paymentInput.setWillBearTransactionCosts(transactionCostsSwitch.isChecked());
        }
        updateBottomViewSinglePaymentMethod();
    }

    private void onContinueClick(View view) {
        try {
            // A set listener takes precedence: the amount goes there and nothing is validated or
            // opened. In donation mode with no listener, the sheet simply closes.
            if (onSaveAmountListener != null) {
                onSaveAmountListener.onSave(getAmount());
            } else if (donation == null) {
                // The amount must be stored first, because the validation below reads it from
                // `PaymentInput`.
                paymentInputViewModel.setChargeAmount(getAmount());
                // The cached balance may still be null before its first load and is passed on as
                // it is.
                String error = BottomSheetPay.getOpenBottomSheetPayError(getContext(), true, memberShipBalanceViewModel.getMemberShipBalance(false).getValue(), paymentInputViewModel.getPaymentInput().getValue(), module);
                if (error != null) {
                    SnackbarHelper.showSocieErrorSnackbar(getContext(), error);
                    // Returning here skips `cancel()`, so the sheet stays open for the user to
                    // correct the amount.
                    return;
                }
                BottomSheetPay bottomSheetPay = new BottomSheetPay(DataController.getInstance().getModuleByType("donations"), this.paymentInputViewModel, this);
                bottomSheetPay.show(getParentFragmentManager(), "");
            }
            // Reached after the listener call or after opening `BottomSheetPay`, closing this
            // sheet in every non-error path.
            cancel();
        } catch (Exception e){
            ErrorMessage errorMessage = new ErrorMessage();
            errorMessage.setErrorMessage(getString(R.string.common_invalid_input));
            ToastHelper.showSocieErrorToast(getContext(), errorMessage);
        }
    }
}
