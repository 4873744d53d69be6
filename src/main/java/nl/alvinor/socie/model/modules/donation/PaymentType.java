/*
 * The kind of a Payment as held in its type field: donation or charge.
 */
package nl.alvinor.socie.model.modules.donation;

public enum PaymentType {
  DONATION, CHARGE
}
