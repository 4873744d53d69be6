/*
 * Carries a payment id and a checkout URL. The empty constructor with setters lets it be filled
 * field by field, while the two-argument constructor sets both at once.
 */
package nl.alvinor.socie.model.modules.donation;

import java.io.Serializable;

public class PaymentResponse implements Serializable {

  private String payment_id;
  private String checkoutUrl;

  public PaymentResponse() {
  }

  public PaymentResponse(String payment_id, String checkoutUrl) {
    this.payment_id = payment_id;
    this.checkoutUrl = checkoutUrl;
  }

  public String getPayment_id() {
    return payment_id;
  }

  public void setPayment_id(String payment_id) {
    this.payment_id = payment_id;
  }

  public String getCheckoutUrl() {
    return checkoutUrl;
  }

  public void setCheckoutUrl(String checkoutUrl) {
    this.checkoutUrl = checkoutUrl;
  }
}
