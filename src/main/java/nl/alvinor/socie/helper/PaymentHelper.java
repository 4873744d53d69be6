/*
 * Formats donation payments for display: a localized label for the payment provider, and a
 * grouping of payments into sections keyed by a localized month title.
 */
package nl.alvinor.socie.helper;

import android.content.Context;

import androidx.core.os.ConfigurationCompat;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import nl.alvinor.socie.R;
import nl.alvinor.socie.model.modules.donation.Payment;

public final class PaymentHelper {

    private PaymentHelper() {
        // not initializable
    }

    /**
     * How the payment was made: "Direct debit", "iDEAL" or "Credit"; "" when unknown.
     */
    public static String getPaymentMethodString(Context context, Payment payment) {
        // Providers are matched ignoring case; a null provider matches none and yields "". The
        // payment itself must not be null.
        String provider = payment.getPaymentProvider();
        if ("SCIPIO".equalsIgnoreCase(provider)) {
            return context.getString(R.string.donations_payment_automatic);
        } else if ("MOLLIE".equalsIgnoreCase(provider)) {
            return context.getString(R.string.donations_payment_ideal);
        } else if ("CREDIT".equalsIgnoreCase(provider)) {
            return context.getString(R.string.donations_payment_credit);
        }
        return "";
    }

    /**
     * The payments grouped by the month they were made in, e.g. "June 2024", in list order.
     * Payments without a date come under "".
     */
    public static LinkedHashMap<String, List<Payment>> PaymentsToMap(Context context, List<Payment> payments) {
        // Insertion order keeps the groups in the order in which each month first appears;
        // payments of one month that are not adjacent still join the first group, e.g. months A,
        // B, A give two groups, A first holding both.
        LinkedHashMap<String, List<Payment>> map = new LinkedHashMap<>();
        if (payments != null) {
            for (Payment payment : payments) {
                // Month names use the first locale of the current configuration, so the titles
                // follow the device language.
                String month = payment.getCreated() != null
                        ? StringHelper.capitalize(new DateTime(payment.getCreated()).toString("MMMM yyyy", ConfigurationCompat.getLocales(context.getResources().getConfiguration()).get(0)))
                        : "";
                List<Payment> monthPayments = map.get(month);
                if (monthPayments == null) {
                    monthPayments = new ArrayList<>();
                    map.put(month, monthPayments);
                }
                monthPayments.add(payment);
            }
        }
        return map;
    }
}
