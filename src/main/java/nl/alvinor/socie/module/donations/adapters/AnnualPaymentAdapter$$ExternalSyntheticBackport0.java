/*
 * Declares an empty final class with no members in the adapters package.
 */
package nl.alvinor.socie.module.donations.adapters;

public final class AnnualPaymentAdapter$$ExternalSyntheticBackport0 {
}
