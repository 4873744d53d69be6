/*
 * Payment states an invoice can have; InvoiceWidget gives each one its own tag text and colors.
 */
package nl.alvinor.socie.module.allunited.financial.models;

public enum InvoiceStatus {
	OPEN,
	PAID,
	OVERDUE
}
