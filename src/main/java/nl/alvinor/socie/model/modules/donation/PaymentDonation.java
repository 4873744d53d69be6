/*
 * Links one amount to the donation it went to, as stored in a Payment's list. getImage and getName
 * delegate to the appended donation. Both throw NullPointerException when that donation is unset.
 */
package nl.alvinor.socie.model.modules.donation;

import java.io.Serializable;

import nl.alvinor.socie.model.nested.KeyId;

public class PaymentDonation implements Serializable {

  private Integer           amount;
  private AppendedDonation appendedDonation;

  public AppendedDonation getAppendedDonation() {
    return appendedDonation;
  }

  public void setAppendedDonation(AppendedDonation appendedDonation) {
    this.appendedDonation = appendedDonation;
  }

  public Integer getAmount() {
    return amount;
  }

  public void setAmount(Integer amount) {
    this.amount = amount;
  }

  public KeyId getImage() {
    return appendedDonation.getFirstImage();
  }

  public String getName() {
    return appendedDonation.getName();
  }
}
