/*
 * Drives the old church pledge form. loadPledge sends two requests: getPledge answers in
 * onChurchPledgeResult with this year's pledge, and getPledgePrev answers in
 * onChurchPledgePreviousResult with the settings. The settings build the payment-type and term
 * radio options, show the form and hide the loading view. The form is filled from this year's
 * pledge, otherwise from last year's when the settings propose it, otherwise from the default
 * amount. The two answers may arrive in either order, because the settings callback re-checks the
 * term of a pledge that came first. next validates the amount, both choices and the IBAN, then
 * starts ActPledgeConfirmOld with the values as extras.
 */
package nl.alvinor.socie.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import nl.alvinor.socie.R;
import nl.alvinor.socie.act.ActPledgeConfirmOld;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.LoadingViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.helper.ViewHelper;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.model.pledges.PledgeOld;
import nl.alvinor.socie.model.pledges.PledgeSettingsOld;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * The church pledge on the old pledge endpoints: the member's pledge for this year, last year's
 * pledge when the settings show it, and the form (amount, payment type, term, bank account) that
 * the settings offer. The next step confirms.
 */
@Deprecated
public class FragmentPledge extends Fragment {

    /**
     * Read from the "module" argument; it gives the toolbar title and is handed to
     * LoadingViewHelper.
     */
    private Module module;
    /**
     * Stays null until a pledge with a non-empty amount arrives; the settings callback then uses
     * it to re-check the term once the radio buttons exist.
     */
    private PledgeOld currentPledge;
    /**
     * Stays null until the settings arrive; while null, next does nothing and requestFailed shows
     * the error view.
     */
    private PledgeSettingsOld settings;

    private LoadingViewHelper loadingViewHelper;
    private TextView nameTextView;
    private TextView currentTextView;
    private TextView previousTextView;
    private View formContainer;
    private EditText amountEditText;
    private RadioGroup paymentTypeRadioGroup;
    private RadioGroup termRadioGroup;
    private EditText ibanEditText;

    public FragmentPledge() {
        super(R.layout.fragment_pledge);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        module = (Module) requireArguments().getSerializable("module");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        ToolbarHelper.init(toolbar);
        if (module != null) {
            toolbar.setTitle(module.getName());
        }

        nameTextView = view.findViewById(R.id.name_text_view);
        currentTextView = view.findViewById(R.id.current_text_view);
        previousTextView = view.findViewById(R.id.previous_text_view);
        formContainer = view.findViewById(R.id.form_container);
        amountEditText = view.findViewById(R.id.amount_edit_text);
        paymentTypeRadioGroup = view.findViewById(R.id.payment_type_radio_group);
        termRadioGroup = view.findViewById(R.id.term_radio_group);
        ibanEditText = view.findViewById(R.id.iban_edit_text);
        view.findViewById(R.id.next_button).setOnClickListener(v -> next());

        loadingViewHelper = new LoadingViewHelper();
        loadingViewHelper.init(getContext(), view.findViewById(R.id.content_view_group), module);
        // The loading state lasts until the settings answer hides it, or until a failure replaces
        // it with the error text.
        loadingViewHelper.loading();

        // A submitted pledge shows when this screen regains focus.
        ViewHelper.addWindowFocusReloadObserver(view, this::loadPledge);

        loadPledge();

        UtilAnalytics.logScreen(getContext(), "PLEDGE", null, null);
    }

    private void loadPledge() {
        new VolleyFeedLoader(this, getContext()).getPledge();
        // Each request uses its own loader, and the two answers may arrive in either order.
        new VolleyFeedLoader(this, getContext()).getPledgePrev();
    }

    public void onChurchPledgeResult(PledgeOld pledge) {
        // A pledge with an empty amount counts as no pledge, so currentPledge stays null and the
        // settings may propose last year's amount or the default instead.
        if (getView() == null || TextUtils.isEmpty(pledge.getBedrag())) {
            return;
        }
        currentPledge = pledge;

        currentTextView.setText(getString(R.string.pledges_your_pledge_year, pledge.getJaar(), CurrencyHelper.getCurrency(parseAmount(pledge.getBedrag()))));
        currentTextView.setVisibility(View.VISIBLE);

        // The cast drops the decimals, so "120,50" parses to 120.5 and the field shows 120.
        amountEditText.setText(String.valueOf((int) parseAmount(pledge.getBedrag())));
        // If the settings have not arrived yet, the term group has no buttons and nothing is
        // checked; the settings callback checks the term again later.
        checkOption(termRadioGroup, pledge.getMaandverdeling());
        ibanEditText.setText(pledge.getMachtigingsbanknr());
    }

    public void onChurchPledgePreviousResult(PledgeSettingsOld settings) {
        if (getView() == null) {
            return;
        }
        this.settings = settings;
        loadingViewHelper.hide();

        nameTextView.setText(getString(R.string.common_separate_round_brackets, settings.getName(), settings.getYear()));

        // Both groups are cleared before the options are added, so a reload on window focus does
        // not duplicate them.
        paymentTypeRadioGroup.removeAllViews();
        if (settings.getPaymentTypes() != null) {
            for (PledgePaymentType paymentType : settings.getPaymentTypes()) {
                addOption(paymentTypeRadioGroup, paymentType.getId(), paymentType.getName());
            }
        }
        termRadioGroup.removeAllViews();
        if (settings.getPaymentTerms() != null) {
            for (PledgeTermType term : settings.getPaymentTerms()) {
                addOption(termRadioGroup, term.getId(), term.getName());
            }
        }
        formContainer.setVisibility(View.VISIBLE);

        PledgeSettingsOld.PreviousPledge previousPledge = settings.getPreviousPledge();
        boolean hasPrevious = previousPledge != null && !TextUtils.isEmpty(previousPledge.getBedrag());
        // Last year's pledge is shown only when the settings allow it and it has an amount.
        if (settings.isShowPrevious() && hasPrevious) {
            previousTextView.setText(getString(R.string.pledges_your_pledge_year, previousPledge.getJaar(), CurrencyHelper.getCurrency(parseAmount(previousPledge.getBedrag()))));
            previousTextView.setVisibility(View.VISIBLE);
        }

        // Only the term needs re-checking here, because onChurchPledgeResult already filled the
        // amount and IBAN text fields.
        if (currentPledge != null) {
            // The pledge made this year fills the form.
            checkOption(termRadioGroup, currentPledge.getMaandverdeling());
        } else if (settings.isShowProposal() && hasPrevious) {
            // Last year's pledge is proposed again.
            amountEditText.setText(String.valueOf((int) parseAmount(previousPledge.getBedrag())));
            checkOption(termRadioGroup, previousPledge.getMaandverdeling());
            ibanEditText.setText(previousPledge.getMachtigingsbanknr());
        } else if (settings.getDefaultAmount() > 0) {
            amountEditText.setText(String.valueOf(settings.getDefaultAmount()));
        }
    }

    public void requestFailed() {
        if (getView() == null) {
            return;
        }
        // Once the settings have arrived, the form stays usable and a later failure shows nothing.
        if (settings == null) {
            loadingViewHelper.noResults();
            loadingViewHelper.setText(R.string.common_request_failed);
        }
    }

    private void next() {
        if (settings == null) {
            return;
        }
        // Unparsable text gives 0, which triggers the amount error below, and "12,7" gives 12.
        int amount = (int) parseAmount(amountEditText.getText().toString());
        RadioButton paymentButton = getCheckedButton(paymentTypeRadioGroup);
        RadioButton termButton = getCheckedButton(termRadioGroup);
        // Spaces are removed and letters are upper-cased before validation, so "ab 12 cd" becomes
        // "AB12CD".
        String iban = ibanEditText.getText().toString().replace(" ", "").toUpperCase();

        // The checks run in order, and the first one that fails stops the step and reports only
        // that problem.
        if (amount <= 0) {
            amountEditText.setError(getString(R.string.pledges_invalid_amount));
            return;
        }
        if (paymentButton == null || termButton == null) {
            ToastHelper.showSocieErrorToast(requireContext(), R.string.pledges_choose_option);
            return;
        }
        if (!CurrencyHelper.isValidIban(iban)) {
            ibanEditText.setError(getString(R.string.pledges_invalid_iban));
            return;
        }

        Intent intent = new Intent(getContext(), ActPledgeConfirmOld.class);
        intent.putExtra("incassant_id", settings.getId());
        intent.putExtra("name", settings.getName());
        intent.putExtra("year", settings.getYear());
        intent.putExtra("amount", amount);
        // The tags hold the option ids that addOption set, so the cast to String holds.
        intent.putExtra("payment_type", (String) paymentButton.getTag());
        intent.putExtra("payment_name", paymentButton.getText().toString());
        intent.putExtra("terms", (String) termButton.getTag());
        intent.putExtra("terms_name", termButton.getText().toString());
        intent.putExtra("iban", iban);
        startActivity(intent);
    }

    /**
     * Old pledges keep amounts as text, possibly with a decimal comma, e.g. "120,00".
     */
    private static double parseAmount(String amount) {
        try {
            // Text that is not a number, including an empty string, throws NumberFormatException
            // and yields 0.
            return Double.parseDouble(amount.trim().replace(",", "."));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static void addOption(RadioGroup radioGroup, String id, String name) {
        RadioButton radioButton = new RadioButton(radioGroup.getContext());
        // A generated id is needed because RadioGroup.check and getCheckedRadioButtonId work with
        // view ids.
        radioButton.setId(View.generateViewId());
        // The option id is kept as a tag; checkOption finds the button by it, and next sends it
        // on.
        radioButton.setTag(id);
        radioButton.setText(name);
        radioGroup.addView(radioButton);
    }

    private static void checkOption(RadioGroup radioGroup, String id) {
        // A null id, or one that no button carries, leaves the current selection unchanged.
        View radioButton = id != null ? radioGroup.findViewWithTag(id) : null;
        if (radioButton != null) {
            radioGroup.check(radioButton.getId());
        }
    }

    private static RadioButton getCheckedButton(RadioGroup radioGroup) {
        // With nothing checked the id is View.NO_ID, findViewById then returns null, and next
        // treats that as a missing choice.
        return radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
    }
}
