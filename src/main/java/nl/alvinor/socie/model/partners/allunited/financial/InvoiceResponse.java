/*
 * Describes one invoice: its description, number, date, amount, status and payment URL. These are
 * public fields that also have plain getters.
 */
package nl.alvinor.socie.model.partners.allunited.financial;

import java.io.Serializable;
import java.sql.Date;

import nl.alvinor.socie.module.allunited.financial.models.InvoiceStatus;

public class InvoiceResponse implements Serializable {
    public String description;

    public String invoiceNumber;

    /**
     * Typed as java.sql.Date, a subclass of java.util.Date, rather than java.util.Date itself.
     */
    public Date invoiceDate;

    public int amount;

    public InvoiceStatus status;

    public String paymentUrl;

    public String getDescription() {
        return description;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public Date getInvoiceDate() {
        return invoiceDate;
    }

    public int getAmount() {
        return amount;
    }

    public InvoiceStatus getStatus() {
        return status;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }
}
