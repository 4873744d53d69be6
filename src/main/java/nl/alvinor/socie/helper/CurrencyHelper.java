/*
 * Formats euro amounts in the Dutch style, with comma decimals and dot thousands, from int cents
 * or double euros. It also splits cents into euro and cent parts, checks IBAN check digits, and
 * parses locale-formatted amount strings back into cents.
 */
package nl.alvinor.socie.helper;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

import nl.garvelink.iban.Modulo97;

public class CurrencyHelper {

    /**
     * Works on the absolute value and puts the sign after the euro symbol, for example -5 gives "€
     * -0,05". For 123456 cents: c=56, e=1234, l=234, h=1, giving "€ 1.234,56". For 100005 cents:
     * c=5 becomes "05", l=0 becomes "000", giving "€ 1.000,05". Only one dot is inserted, so h is
     * printed whole.
     */
    public static String getCurrency(int cents) {
        boolean isNegative = (cents < 0);
        if (isNegative) {
            cents = cents * -1;
        }

        if (cents == 0) {
            return "€ 0,00";
        } else if (cents < 10) {
            return "€ " + (isNegative ? "-" : "") + "0,0" + cents;
        } else if (cents < 100) {
            return "€ " + (isNegative ? "-" : "") + "0," + cents;
        }

        final int c = cents % 100;
        int e = (cents - c) / 100;
        String cs = "" + c;
        String es = "" + e;
        if (c < 10) {
            cs = "0" + c;
        }
        if (e > 0) {
            final int l = e % 1000;
            final int h = (e - l) / 1000;
            es = "" + l;
            if (h > 0) {
                if (l == 0) {
                    es = h + ".000";
                } else if (l < 10) {
                    es = h + ".00" + l;
                } else if (l < 100) {
                    es = h + ".0" + l;
                } else {
                    es = h + "." + l;
                }
            }
        }

        return "€ " + (isNegative ? "-" : "") + es + "," + cs;
    }

    /**
     * Relies on Double.toString: 1.5 becomes "1,5" and is padded to "€ 1,50", while 2.0 becomes "€
     * 2,00". Longer fractions are kept as they are.
     */
    public static String getCurrency(double euros) {
        String str = euros + "";
        str = str.replace(".", ",");
        if (str.contains(",")) {
            final String[] s = str.split(",");
            if (s[1].length() < 2) {
                str = str + "0";
            }
        }
        return "€ " + str;
    }

    public static int getEuros(int cents) {
        // Java's % keeps the dividend's sign, so 1205 gives 12 and -250 gives -2.
        final int cs = cents % 100;
        return (cents - cs) / 100;
    }

    public static String getCents(int cents) {
        // Pads single positive digits, so 1205 gives "05"; negative remainders keep their minus
        // sign.
        int cs = cents % 100;
        String str = cs + "";
        if (cs >= 0 && cs <= 9) {
            str = "0" + cs;
        }
        return str;
    }

    public static boolean isValidIban(final String iban) {
        try {
            if (iban != null) {
                // All whitespace is removed first, so grouped input such as spaced blocks is
                // accepted. Strings of 10 characters or fewer are rejected without a check-digit
                // test.
                final String i = iban.replaceAll("\\s", "");
                if (i.length() > 10) {
                    return Modulo97.verifyCheckDigits(i);
                }
            }
        } catch (final Exception e) {
            // Any exception from the check is recorded to Crashlytics and the IBAN is treated as
            // invalid.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return false;
    }

    public static BigDecimal currencyToDecimal(final String currency, final Locale locale) throws Exception{
        // Keeps only digits, dots and commas, so symbols and spaces are dropped, for example "€
        // 12,50" becomes "12,50". The locale then decides which mark is the decimal separator.
        // Input that cannot be parsed makes format.parse throw.
        final String sanitized = currency.replaceAll("[^\\d.,]","");
        NumberFormat format = NumberFormat.getNumberInstance(locale);
        if (format instanceof DecimalFormat)
            ((DecimalFormat)format).setParseBigDecimal(true);
        final BigDecimal number = (BigDecimal) format.parse(sanitized);
        // Shifts two places to turn euros into cents: 12.50 becomes 1250.
        return number.movePointRight(2);
    }

    public static int currencyToInt(final String currency, final Locale locale) throws Exception {
        // intValue drops any fraction left after the shift, so 12.505 euros gives 1250.
        return currencyToDecimal(currency, locale).intValue();
    }
}
