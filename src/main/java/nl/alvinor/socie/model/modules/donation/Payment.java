/*
 * Represents a completed payment that may cover several donations, each an amount linked to its
 * donation. The derived getters walk the donations list to build a display name, an image list and
 * a donated total. containsCharge then compares that total with the stored amount. A null or empty
 * list is handled as "no donations" by every derived getter. The exception is containsCharge,
 * which still unboxes amount.
 */
package nl.alvinor.socie.model.modules.donation;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.nested.AbstractSavableObject;
import nl.alvinor.socie.model.nested.KeyId;

public class Payment extends AbstractSavableObject implements Serializable {

  private PaymentType        type;
  private Integer            amount;
  private Integer            transactionCosts;
  private Date               created;
  private List<PaymentDonation> donations;
  private String             status;
  private String             paymentMethod;
  private String             paymentProvider;
  private String             _id;

  /**
   * Joins the donation names with ", ", so two donations named A and B give "A, B". With no
   * donations it uses a localized string resource instead, which is why a Context is needed.
   */
  public String getName(Context context) {
    StringBuilder result = new StringBuilder();
    if (donations != null && !donations.isEmpty()) {
      for (int i = 0; i < donations.size(); i++) {
        result.append(donations.get(i).getAppendedDonation().getName());
        if (i < donations.size() - 1) {
          result.append(", ");
        }
      }
    } else {
      result.append(context.getResources().getString(R.string.common_charged));
    }
    return result.toString();
  }

  /**
   * Returns a new list and never null. Donations without any image are skipped, so the result can
   * be shorter than the donations list.
   */
  public List<KeyId> getImages() {
    List<KeyId> result = new ArrayList<>();
    if (donations != null && !donations.isEmpty()) {
      for (PaymentDonation donation : donations) {
        if (donation.getAppendedDonation().getFirstImage() != null) {
          result.add(donation.getAppendedDonation().getFirstImage());
        }
      }
    }
    return result;
  }

  /**
   * Sums the per-donation amounts and then negates the sum, so amounts of 10 and 5 give -15. A
   * null per-donation amount throws while unboxing.
   */
  public Integer getDonatedAmount() {
    Integer result = 0;
    if (donations != null && !donations.isEmpty()) {
      for (PaymentDonation donation : donations) {
        result += donation.getAmount();
      }
    }
    return result * -1;
  }

  /**
   * Builds a fresh list in the same order as the donations. It is empty, not null, when there are
   * none.
   */
  public List<AppendedDonation> getAppendedDonations() {
    List<AppendedDonation> appendedDonations = new ArrayList<>();
    if (donations != null) {
      for (PaymentDonation donation : getDonations()) {
        appendedDonations.add(donation.getAppendedDonation());
      }
    }

    return appendedDonations;
  }

  public Integer getChargeAmount() {
    return getAmount();
  }

  public boolean containsCharge() {
    // A charge is included when the amount is positive and differs from the donated total. For
    // example, an amount of 20 against 15 donated is true. A null amount throws while unboxing.
    return getAmount() > 0 && getAmount() != getDonatedAmount().intValue();
  }

  public Integer getDonationCount() {
    // The isDonation guard returns 0 for a null list instead of throwing.
    return isDonation() ? donations.size() : 0;
  }

  public boolean isDonation() {
    return donations != null && !donations.isEmpty();
  }

  public PaymentType getType() {
    return type;
  }

  public void setType(PaymentType type) {
    this.type = type;
  }

  public String getPaymentProvider() {
    return paymentProvider;
  }

  public void setPaymentProvider(String paymentProvider) {
    this.paymentProvider = paymentProvider;
  }

  public Integer getAmount() {
    return amount;
  }

  public void setAmount(Integer amount) {
    this.amount = amount;
  }

  public Integer getTransactionCosts() {
    return transactionCosts;
  }

  public void setTransactionCosts(Integer transactionCosts) {
    this.transactionCosts = transactionCosts;
  }

  /**
   * Replaces the superclass's created accessors with this class's own field.
   */
  @Override
  public Date getCreated() {
    return created;
  }

  @Override
  public void setCreated(Date created) {
    this.created = created;
  }

  public List<PaymentDonation> getDonations() {
    return donations;
  }

  public void setDonations(List<PaymentDonation> donations) {
    this.donations = donations;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public String getPaymentMethod() {
    return paymentMethod;
  }

  public void setPaymentMethod(String paymentMethod) {
    this.paymentMethod = paymentMethod;
  }
}
