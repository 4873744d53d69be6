/*
 * The values a PaymentInput can hold as its payment provider choice.
 */
package nl.alvinor.socie.model.modules.donation;

public enum PaymentMethod {
  SCIPIO, MOLLIE,CREDIT
}
