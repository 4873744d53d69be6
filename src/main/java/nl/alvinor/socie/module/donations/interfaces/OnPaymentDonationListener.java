/*
 * Callback that receives a payment donation whose value has changed.
 */
package nl.alvinor.socie.module.donations.interfaces;

import nl.alvinor.socie.model.modules.donation.PaymentDonation;

public interface OnPaymentDonationListener {

    void onChange(PaymentDonation pendingDonation);
}
