/*
 * Callbacks for a donation's amount being raised, lowered or edited; each passes the donation and
 * an amount.
 */
package nl.alvinor.socie.module.donations.interfaces;

import nl.alvinor.socie.model.modules.donation.Donation;

public interface OnDonationAmountListener {
    void onIncrease(Donation donation, Integer amount);
    void onDecrease(Donation donation, Integer amount);
    void onChange(Donation donation, Integer amount);
}
