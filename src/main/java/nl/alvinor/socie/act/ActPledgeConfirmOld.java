package nl.alvinor.socie.act;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.VolleyFeedLoader;

/**
 * The confirm step for the old pledge form: the same summary, submitted to the old pledge
 * endpoint with the campaign's incassant id and the payment type.
 */
@Deprecated
public class ActPledgeConfirmOld extends ActPledgeConfirm {

    /**
     * Sends incassant_id and payment_type in place of pledge_id, year and payment_id. The summary
     * still reads the parent's extras.
     */
    @Override
    protected void submit() {
        new VolleyFeedLoader(this, this).getPledgeSubmitOld(
                getIntent().getStringExtra("incassant_id"),
                DataController.getInstance().getUserMembershipExternalReference(),
                getIntent().getIntExtra("amount", 0),
                getIntent().getStringExtra("payment_type"),
                getIntent().getStringExtra("terms"),
                getIntent().getStringExtra("iban"));
    }

    /**
     * Success of the old submit; it ends the same way as the new one.
     */
    public void onChurchPledgeSubmitResultOld() {
        onSubmitted();
    }
}
