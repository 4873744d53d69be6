/*
 * Shows a read-only summary built from the intent extras and submits a pledge from those same
 * extras. The confirm button can only be used while the authorization box is checked. A tap
 * disables the button, shows the progress bar and calls submit. VolleyFeedLoader then calls back
 * either onChurchPledgeSubmitResult or requestFailed on this activity. Subclasses override submit
 * to use another endpoint, and they share onSubmitted as the success path.
 */
package nl.alvinor.socie.act;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import nl.alvinor.socie.R;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;
import nl.alvinor.socie.helper.CurrencyHelper;
import nl.alvinor.socie.helper.ToastHelper;
import nl.alvinor.socie.helper.ToolbarHelper;
import nl.alvinor.socie.util.UtilAnalytics;

/**
 * Last step of a pledge: a summary of the chosen amount, payment type, term and bank account, and
 * the authorization to collect it. Confirming submits the pledge; a submitted pledge ends the
 * screen with RESULT_OK.
 */
public class ActPledgeConfirm extends AppCompatActivity {

    /**
     * Enabled only while the authorization box is checked and no submit is running. A click
     * disables it, and requestFailed turns it back on.
     */
    private Button confirmButton;
    private View progressBar;

    public ActPledgeConfirm() {
        super(R.layout.act_pledge_confirm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ToolbarHelper.init(this, getString(R.string.pledges_confirm_title), true);

        ((TextView) findViewById(R.id.name_text_view)).setText(getString(R.string.common_separate_round_brackets, getIntent().getStringExtra("name"), getIntent().getStringExtra("year")));
        ((TextView) findViewById(R.id.amount_text_view)).setText(CurrencyHelper.getCurrency((double) getIntent().getIntExtra("amount", 0)));
        ((TextView) findViewById(R.id.payment_text_view)).setText(getIntent().getStringExtra("payment_name"));
        ((TextView) findViewById(R.id.term_text_view)).setText(getIntent().getStringExtra("terms_name"));
        ((TextView) findViewById(R.id.iban_text_view)).setText(getIntent().getStringExtra("iban"));

        progressBar = findViewById(R.id.progress_bar);
        confirmButton = findViewById(R.id.confirm_button);
        // Starts disabled, so nothing can be sent before the checkbox listener below has seen a
        // check.
        confirmButton.setEnabled(false);
        CheckBox authorizeCheckBox = findViewById(R.id.authorize_check_box);
        authorizeCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> confirmButton.setEnabled(isChecked));
        confirmButton.setOnClickListener(v -> {
            // Disabled before the request goes out, so a second tap cannot send the same pledge
            // twice while the first is still running.
            confirmButton.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            submit();
        });

        UtilAnalytics.logScreen(this, "PLEDGE_CONFIRM", null, null);
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    /**
     * Reads every value from the intent again, not from the views. The amount is a whole number
     * that defaults to 0, e.g. an extra of 25 is shown as CurrencyHelper.getCurrency(25.0) and
     * sent as 25.
     */
    protected void submit() {
        new VolleyFeedLoader(this, this).getPledgeSubmit(
                getIntent().getStringExtra("pledge_id"),
                getIntent().getStringExtra("year"),
                DataController.getInstance().getUserMembershipExternalReference(),
                getIntent().getIntExtra("amount", 0),
                getIntent().getStringExtra("payment_id"),
                getIntent().getStringExtra("terms"),
                getIntent().getStringExtra("iban"));
    }

    /**
     * Called by the loader once the pledge submit succeeded.
     */
    public void onChurchPledgeSubmitResult() {
        onSubmitted();
    }

    /**
     * RESULT_OK tells the screen that started this one that the pledge went through. finish comes
     * last, after the toast and the result are set.
     */
    protected void onSubmitted() {
        UtilAnalytics.logEvent(this, "PLEDGE_SUBMIT");
        ToastHelper.showSocieToast(this, R.string.pledges_submitted, R.string.fa_check);
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Hides the progress bar and re-enables the button so the same pledge can be sent again. The
     * checkbox is left as it was.
     */
    public void requestFailed() {
        progressBar.setVisibility(View.GONE);
        confirmButton.setEnabled(true);
        ToastHelper.showSocieErrorToast(this, R.string.common_request_failed);
    }
}
