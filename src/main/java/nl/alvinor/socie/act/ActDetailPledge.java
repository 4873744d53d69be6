/*
 * Shows one pledge campaign whose settings DataController already holds, and builds a form from
 * them, with the payment types and terms as radio buttons tagged with their ids. Two requests then
 * run on their own. This year's pledge fills the form when it exists and may be edited. When the
 * campaign shows it, last year's pledge fills whatever this year's left open and may propose an
 * amount. The amount field and the checked term drive a per-term amount line. next() validates the
 * form and hands every value to the confirm screen as extras, and an OK result from that screen
 * closes this one as well.
 */
package nl.alvinor.socie.act;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.drawee.view.SimpleDraweeView;

import nl.alvinor.socie.R;
import nl.alvinor.socie.adapter.TextWatcherAdapter;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.TextViewHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.model.nested.PledgePaymentType;
import nl.alvinor.socie.model.nested.PledgeTermType;
import nl.alvinor.socie.model.pledges.Pledge;
import nl.alvinor.socie.model.pledges.PledgeSettings;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * One pledge campaign (pledge_id, from the settings the pledges screen loaded): its text, the
 * member's current pledge and, when the campaign shows it, last year's pledge with a proposed
 * amount. The form takes the amount, payment type, term and bank account; the next step confirms.
 */
public class ActDetailPledge extends AppCompatActivity {

    /**
     * Looked up once in onCreate. Later methods use it without a null check, which holds because
     * onCreate finishes and returns before any view is wired when it is missing.
     */
    private PledgeSettings settings;
    /**
     * Stays null until this year's pledge arrives with a positive amount. onPledgePreviousResult
     * checks it so that last year's values never replace this year's. The two answers can come in
     * either order: when last year's comes first, this year's values still overwrite the form
     * afterwards if edits are allowed.
     */
    private Pledge currentPledge;

    private TextView currentTextView;
    private TextView previousTextView;
    private TextView proposalTextView;
    private View formContainer;
    private EditText amountEditText;
    private TextView termAmountTextView;
    private RadioGroup paymentTypeRadioGroup;
    private RadioGroup termRadioGroup;
    private EditText ibanEditText;
    private View progressBar;

    /**
     * Created as a field initializer so the launcher exists before the activity starts, as
     * registerForActivityResult requires.
     */
    private final ActivityResultLauncher<Intent> confirmLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(), result -> {
                // A submitted pledge ends this screen too; the list shows the new amount.
                if (result.getResultCode() == Activity.RESULT_OK) {
                    finish();
                }
            });

    public ActDetailPledge() {
        super(R.layout.act_detail_pledge);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String pledgeId = getIntent().getStringExtra("pledge_id");
        // A null result means the id is not among the cached settings, and the screen closes
        // before anything is shown.
        settings = DataController.getInstance().getPledgeSettings(pledgeId);
        if (settings == null) {
            finish();
            return;
        }

        ToolbarHelper.init(this, settings.getName(), true);

        SimpleDraweeView imageView = findViewById(R.id.image_view);
        if (TextUtils.isEmpty(settings.getImageUrl())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageURI(settings.getImageUrl());
        }
        TextView contentTextView = findViewById(R.id.content_text_view);
        TextViewHelper.setLinkifiedText(contentTextView, settings.getContent(), true);

        currentTextView = findViewById(R.id.current_text_view);
        previousTextView = findViewById(R.id.previous_text_view);
        proposalTextView = findViewById(R.id.proposal_text_view);
        formContainer = findViewById(R.id.form_container);
        amountEditText = findViewById(R.id.amount_edit_text);
        termAmountTextView = findViewById(R.id.term_amount_text_view);
        paymentTypeRadioGroup = findViewById(R.id.payment_type_radio_group);
        termRadioGroup = findViewById(R.id.term_radio_group);
        ibanEditText = findViewById(R.id.iban_edit_text);
        progressBar = findViewById(R.id.progress_bar);

        // A default of 0 or less leaves the field empty instead of showing 0.
        if (settings.getDefaultAmount() > 0) {
            amountEditText.setText(String.valueOf(settings.getDefaultAmount()));
        }
        // Each button's tag is the option's id, which checkOption and getCheckedOption match
        // against later.
        if (settings.getPaymentTypes() != null) {
            for (PledgePaymentType paymentType : settings.getPaymentTypes()) {
                addOption(paymentTypeRadioGroup, paymentType.getId(), paymentType.getName());
            }
        }
        if (settings.getPaymentTerms() != null) {
            for (PledgeTermType term : settings.getPaymentTerms()) {
                addOption(termRadioGroup, term.getId(), term.getName());
            }
        }
        // Typing recalculates the per-term amount, just as checking another term does through the
        // listener below.
        amountEditText.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable editable) {
                updateTermAmount();
            }
        });
        termRadioGroup.setOnCheckedChangeListener((group, checkedId) -> updateTermAmount());

        findViewById(R.id.next_button).setOnClickListener(v -> next());

        // Each request has its own loader, and each answers through its own callback below.
        VolleyFeedLoader loader = new VolleyFeedLoader(this, this);
        loader.getPledgeCurrent(pledgeId);
        if (settings.isShowPrevious()) {
            new VolleyFeedLoader(this, this).getPledgePrevious(pledgeId);
        }

        UtilAnalytics.logScreen(this, "PLEDGE", "pledge_id", pledgeId);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Callback with this year's pledge. An amount of 0 or less means no pledge yet, so the form
     * keeps its defaults; the progress bar is hidden either way.
     */
    public void onPledgeResult(Pledge pledge) {
        progressBar.setVisibility(View.GONE);
        if (pledge.getAmount() <= 0) {
            return;
        }
        currentPledge = pledge;

        currentTextView.setText(getString(R.string.pledges_your_pledge_year, pledge.getYear(), CurrencyHelper.getCurrency((double) pledge.getAmount())));
        currentTextView.setVisibility(View.VISIBLE);

        // A pledge that may not be changed is only shown.
        if (!settings.isAllowEdits()) {
            formContainer.setVisibility(View.GONE);
            return;
        }
        // Setting the amount fires the text watcher, so the per-term line follows the loaded
        // values.
        amountEditText.setText(String.valueOf(pledge.getAmount()));
        checkOption(paymentTypeRadioGroup, pledge.getPaymentId());
        checkOption(termRadioGroup, pledge.getTerms());
        ibanEditText.setText(pledge.getIban());
    }

    /**
     * Callback with last year's pledge, only requested when the campaign shows it; an amount of 0
     * or less shows nothing.
     */
    public void onPledgePreviousResult(Pledge pledge) {
        if (pledge.getAmount() <= 0) {
            return;
        }
        previousTextView.setText(getString(R.string.pledges_your_pledge_year, pledge.getYear(), CurrencyHelper.getCurrency((double) pledge.getAmount())));
        previousTextView.setVisibility(View.VISIBLE);

        // The proposal is last year's amount raised by the campaign's increase.
        if (settings.isShowProposal() && settings.getAmountIncrease() != null) {
            // For example, 100 last year with an increase of 12.5 gives Math.round(112.5) = 113.
            int proposal = (int) Math.round(pledge.getAmount() + settings.getAmountIncrease());
            proposalTextView.setText(getString(R.string.pledges_proposal, CurrencyHelper.getCurrency((double) proposal)));
            proposalTextView.setVisibility(View.VISIBLE);

            // The proposal fills the form unless the member already pledged this year.
            if (currentPledge == null) {
                amountEditText.setText(String.valueOf(proposal));
            }
        }

        // Without a pledge for this year, last year's payment type and term are preselected. Its
        // IBAN only fills the field when the member hasn't typed one.
        if (currentPledge == null) {
            checkOption(paymentTypeRadioGroup, pledge.getPaymentId());
            checkOption(termRadioGroup, pledge.getTerms());
            if (ibanEditText.length() == 0) {
                ibanEditText.setText(pledge.getIban());
            }
        }
    }

    /**
     * Shared failure callback for both pledge requests; the form stays usable with what it has.
     */
    public void requestFailed() {
        progressBar.setVisibility(View.GONE);
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
    }

    /**
     * Divides the amount by the term's count, e.g. 120 over a term with count 12 shows 10.0. The
     * line hides when the campaign doesn't show it, no term is checked, the count is 0 or less (so
     * there is never a division by zero), or the amount isn't positive.
     */
    private void updateTermAmount() {
        PledgeTermType term = getCheckedTerm();
        int amount = getAmount();
        if (settings.isShowTermAmount() && term != null && term.getCount() > 0 && amount > 0) {
            termAmountTextView.setText(getString(R.string.pledges_term_amount, CurrencyHelper.getCurrency((double) amount / term.getCount())));
            termAmountTextView.setVisibility(View.VISIBLE);
        } else {
            termAmountTextView.setVisibility(View.GONE);
        }
    }

    private PledgeTermType getCheckedTerm() {
        String termId = getCheckedOption(termRadioGroup);
        if (termId != null && settings.getPaymentTerms() != null) {
            for (PledgeTermType term : settings.getPaymentTerms()) {
                if (termId.equals(term.getId())) {
                    return term;
                }
            }
        }
        return null;
    }

    /**
     * Anything that isn't a whole number counts as 0, and next() rejects 0. That includes an empty
     * field, a decimal such as "12.50", or a value too large for an int.
     */
    private int getAmount() {
        try {
            return Integer.parseInt(amountEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Checks the amount, then both options, then the IBAN, stopping at the first problem so that
     * only one error shows at a time.
     */
    private void next() {
        int amount = getAmount();
        String paymentId = getCheckedOption(paymentTypeRadioGroup);
        PledgeTermType term = getCheckedTerm();
        // Spaces are removed and letters upper-cased before validation, so a grouped, lower-case
        // entry is checked and sent in one normalised form.
        String iban = ibanEditText.getText().toString().replace(" ", "").toUpperCase();

        if (amount <= 0) {
            amountEditText.setError(getString(R.string.pledges_invalid_amount));
            return;
        }
        if (paymentId == null || term == null) {
            ToastHelper.showSocieErrorToast(this, R.string.pledges_choose_option);
            return;
        }
        if (!CurrencyHelper.isValidIban(iban)) {
            ibanEditText.setError(getString(R.string.pledges_invalid_iban));
            return;
        }

        // The checked button's label is passed as payment_name. The validation above makes sure a
        // payment button is checked here, because paymentId is only non-null then.
        RadioButton paymentButton = paymentTypeRadioGroup.findViewById(paymentTypeRadioGroup.getCheckedRadioButtonId());

        Intent intent = new Intent(this, ActPledgeConfirm.class);
        intent.putExtra("pledge_id", settings.getId());
        intent.putExtra("name", settings.getName());
        intent.putExtra("year", settings.getYear());
        intent.putExtra("amount", amount);
        intent.putExtra("payment_id", paymentId);
        intent.putExtra("payment_name", paymentButton.getText().toString());
        intent.putExtra("terms", term.getId());
        intent.putExtra("terms_name", term.getName());
        intent.putExtra("iban", iban);
        confirmLauncher.launch(intent);
    }

    /**
     * Options are radio buttons tagged with their id.
     */
    private static void addOption(RadioGroup radioGroup, String id, String name) {
        // A generated id keeps each button distinct within the group, which RadioGroup needs to
        // keep a single choice; options are otherwise found by their tag.
        RadioButton radioButton = new RadioButton(radioGroup.getContext());
        radioButton.setId(View.generateViewId());
        radioButton.setTag(id);
        radioButton.setText(name);
        radioGroup.addView(radioButton);
    }

    /**
     * Checks the button whose tag equals id. A null id, or an id that matches no option, leaves
     * the current choice as it is.
     */
    private static void checkOption(RadioGroup radioGroup, String id) {
        View radioButton = id != null ? radioGroup.findViewWithTag(id) : null;
        if (radioButton != null) {
            radioGroup.check(radioButton.getId());
        }
    }

    /**
     * Returns the checked button's tag, or null when none is checked: getCheckedRadioButtonId then
     * gives -1, and findViewById finds nothing for it.
     */
    private static String getCheckedOption(RadioGroup radioGroup) {
        View radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());
        return radioButton != null ? (String) radioButton.getTag() : null;
    }
}
