/*
 * Mutable state for a payment being assembled: chosen donations, amount, provider, IBAN and the
 * transaction-cost choice. Most mutators call notifyObservers so watchers can refresh. setType,
 * setIban, setDonations and removeDonation change state without notifying. The charge amount is
 * derived from either the explicit amount or the sum of pending donations.
 */
package nl.alvinor.socie.model.modules.donation;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.module.donations.models.BaseObservable;

public class PaymentInput extends BaseObservable {

  private String                type;
  private String                iban;
  private PaymentMethod         paymentProvider;
  private Integer               amount;
  /**
   * Defaults to true until the user changes it.
   */
  private boolean               willBearTransactionCosts = true;
  /**
   * Starts as an empty list so the add methods can append right away. Passing null to setDonations
   * would make those methods and getDonatedAmount throw.
   */
  private List<PendingDonation> donations = new ArrayList<>();

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public String getIban() {
    return iban;
  }

  public void setIban(String iban) {
    this.iban = iban;
  }

  public Integer getAmount() {
    return amount;
  }

  public void setAmount(Integer amount) {
    this.amount = amount;
    notifyObservers();
  }

  public boolean isWillBearTransactionCosts() {
    return willBearTransactionCosts;
  }

  public void setWillBearTransactionCosts(boolean willBearTransactionCosts) {
    this.willBearTransactionCosts = willBearTransactionCosts;
    notifyObservers();
  }

  public List<PendingDonation> getDonations() {
    return donations;
  }

  /**
   * Matches ids case-insensitively and returns the first hit, or null when nothing matches. A null
   * id throws NullPointerException when the list is non-empty.
   */
  public PendingDonation getDonation(String id) {
    if (this.donations == null) {
      return null;
    }
    for (PendingDonation pendingDonation : this.donations) {
      if (id.equalsIgnoreCase(pendingDonation.getDonation_id())) {
        return pendingDonation;
      }
    }
    return null;
  }

  public PaymentMethod getPaymentProvider() {
    return paymentProvider;
  }

  public void setDonations(List<PendingDonation> donations) {
    this.donations = donations;
  }

      public void addDonation(Donation donation, Integer amount) {
        addDonation(donation.get_id(), amount);
    }

    /**
     * Appends without checking for an existing entry, so the same id can appear twice;
     * addOrReplaceDonation avoids that.
     */
    public void addDonation(String id, Integer amount) {
        this.donations.add(new PendingDonation(id, amount));
        notifyObservers();
    }

  public void addOrReplaceDonation(Donation donation, Integer amount) {
    addOrReplaceDonation(donation.get_id(), amount);
  }

  /**
   * Keeps only the entries whose id is in the given list and drops the rest. It swaps in a new
   * list and does not notify observers.
   */
  public void removeDonation(ArrayList<String> donationMakeInputs){
    List<PendingDonation> newListOfDonations=new ArrayList();
    for (PendingDonation pendingDonation:donations){
      if(donationMakeInputs.contains(pendingDonation.getDonation_id())){
        newListOfDonations.add(pendingDonation);
      }
    }
    donations=newListOfDonations;
  }

  /**
   * Matches ids case-sensitively, unlike getDonation. On a match the new object takes the old
   * entry's position, leaving the previous instance out of the list.
   */
  public PendingDonation addOrReplaceDonation(String id, Integer amount) {
    PendingDonation donation = new PendingDonation(id, amount);
    // If donation already exists, update the amount
    for (int i = 0; i < getDonations().size(); i++) {
      if (getDonations().get(i).getDonation_id().equals(id)) {
        getDonations().set(i, donation);
        notifyObservers();
        return donation;
      }
    }

    // Else add new donation entry
    this.donations.add(donation);
    notifyObservers();
    return donation;
  }

  /**
   * Stores the choice, notifies observers and returns the argument so the caller can use it
   * directly.
   */
  public PaymentMethod addPaymentProvider(PaymentMethod paymentProvider) {
    this.paymentProvider = paymentProvider;
    notifyObservers();
    return paymentProvider;
  }

  /**
   * Unlike setIban, this also notifies observers.
   */
  public String addIban(String iban){
    this.iban=iban;
    notifyObservers();
    return iban;
  }

  /**
   * The sum of pending amounts, for example 10 + 5 = 15, kept out of Jackson output. A null amount
   * in any entry throws while unboxing.
   */
  @JsonIgnore
  public Integer getDonatedAmount() {
    Integer result = 0;
    for (PendingDonation donation : donations) {
      result += donation.getAmount();
    }
    return result;
  }

  /**
   * A positive explicit amount wins. Otherwise the result is the donated sum minus the costs, so
   * donations of 15 with costs of 1 and no amount give 14.
   */
  @JsonIgnore
  public int getChargeAmount(int transactionCosts) {
    if (this.amount != null && this.amount > 0) {
      return this.amount;
    } else {
      return getDonatedAmount() - transactionCosts;
    }
  }
}
