/*
 * One chosen donation id with an amount, held in PaymentInput's list before paying. Only setAmount
 * notifies observers; the constructors and setDonation_id change state silently.
 */
package nl.alvinor.socie.model.modules.donation;

import nl.alvinor.socie.module.donations.models.BaseObservable;

public class PendingDonation extends BaseObservable {

  private String  donation_id;
  private Integer amount;

  public PendingDonation() {
    super();
  }

  public PendingDonation(String id, Integer amount) {
    this.donation_id = id;
    this.amount = amount;
  }

  public String getDonation_id() {
    return donation_id;
  }

  public void setDonation_id(String donation_id) {
    this.donation_id = donation_id;
  }

  public Integer getAmount() {
    return amount;
  }

  /**
   * Notifying here lets views watching this entry react when its amount is edited in place.
   */
  public void setAmount(Integer amount) {
    this.amount = amount;
    notifyObservers();
  }
}
