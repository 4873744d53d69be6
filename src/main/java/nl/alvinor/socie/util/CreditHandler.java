/*
 * Holds a static handleCredit method with an empty body, so calling it has no effect.
 */
package nl.alvinor.socie.util;

public class CreditHandler {

    public static void handleCredit() {
    }
}
