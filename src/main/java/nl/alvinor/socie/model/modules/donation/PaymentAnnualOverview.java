/*
 * A read-only year label and integer total, with no setters or value constructor.
 */
package nl.alvinor.socie.model.modules.donation;

import java.io.Serializable;

public class PaymentAnnualOverview implements Serializable {

  private String  year;
  private int total;

  public String getYear() {
    return year;
  }

  public int getTotal() {
    return total;
  }
}
