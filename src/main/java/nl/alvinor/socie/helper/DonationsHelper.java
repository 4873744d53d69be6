package nl.alvinor.socie.helper;

import java.util.ArrayList;
import java.util.List;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PaymentMethod;
import nl.alvinor.socie.model.modules.memberships.Membership;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.model.nested.ModulePayment;

/**
 * Payment rules of a donations module: which payment methods it offers, transaction costs, credit
 * and the amounts that may be charged. Amounts are in cents.
 */
public final class DonationsHelper {

    /**
     * A single charge lies between 5.00 and 1000.00.
     */
    private static final int MINIMUM_CHARGE_AMOUNT = 500;
    private static final int MAXIMUM_CHARGE_AMOUNT = 100000;

    private DonationsHelper() {
        // not initializable
    }

    /**
     * The payment method when the module offers exactly one of direct debit (SCIPIO) and iDEAL
     * (MOLLIE); null when it offers both, neither, or no payments at all.
     */
    public static PaymentMethod getSinglePaymentMethod(Module module) {
        boolean hasScipio = hasPaymentMethod(PaymentMethod.SCIPIO, module);
        boolean hasMollie = hasPaymentMethod(PaymentMethod.MOLLIE, module);
        // CREDIT plays no part here, so a module with credit and exactly one of these two still
        // returns that one.
        if (hasScipio && !hasMollie) {
            return PaymentMethod.SCIPIO;
        } else if (hasMollie && !hasScipio) {
            return PaymentMethod.MOLLIE;
        }
        return null;
    }

    public static boolean hasPaymentMethod(PaymentMethod paymentMethod, Module module) {
        ModulePayment payment = getPayment(module);
        // With payments switched off on the module, or a null method, every method counts as not
        // offered.
        if (payment == null || paymentMethod == null) {
            return false;
        }
        switch (paymentMethod) {
            case SCIPIO:
                return payment.getScipio().isEnabled();
            case MOLLIE:
                return payment.getMollie().isEnabled();
            // Credit has no settings block of its own; it is a flag on the payment.
            case CREDIT:
                return payment.isUseCredit();
            default:
                return false;
        }
    }

    /**
     * Whether members can top up and pay with credit in this module.
     */
    public static boolean canUseCredit(Module module) {
        ModulePayment payment = getPayment(module);
        return payment != null && payment.isUseCredit();
    }

    public static boolean canChargeBelowMinimal(Module module) {
        ModulePayment payment = getPayment(module);
        return payment != null && payment.isAllowBelowMinimal();
    }

    /**
     * The transaction costs of the method, or 0 when it has none.
     */
    public static int getTransactionCosts(PaymentMethod paymentMethod, Module module) {
        ModulePayment.ModulePaymentSettings settings = getSettings(paymentMethod, module);
        // Costs count only when they are switched on and have a value. A label or the optional
        // flag on its own gives 0.
        if (settings == null || !settings.getTransactionCostsEnabled() || settings.getTransactionCosts() == null) {
            return 0;
        }
        return settings.getTransactionCosts();
    }

    /**
     * The name the community gives the transaction costs of the method; "" when it has none.
     */
    public static String getTransactionCostsName(PaymentMethod paymentMethod, Module module) {
        ModulePayment.ModulePaymentSettings settings = getSettings(paymentMethod, module);
        if (settings == null || settings.getTransactionCostsLabel() == null) {
            return "";
        }
        return settings.getTransactionCostsLabel();
    }

    /**
     * Whether the member may choose to pay the transaction costs or not.
     */
    public static boolean hasOptionalTransactionCosts(PaymentMethod paymentMethod, Module module) {
        ModulePayment.ModulePaymentSettings settings = getSettings(paymentMethod, module);
        // A null optional flag counts as mandatory, and optional only matters when the costs are
        // above 0.
        return getTransactionCosts(paymentMethod, module) > 0 && settings != null && Boolean.TRUE.equals(settings.getTransactionCostsOptional());
    }

    /**
     * Mandatory costs are always added to a positive amount. Optional costs are added when the
     * member chose to pay them and the amount reaches the minimum.
     */
    public static boolean shouldIncludeTransactionCosts(PaymentMethod paymentMethod, Module module, int amount, boolean isChosenByMember) {
        // CREDIT has no settings, so paying with credit never includes transaction costs.
        if (getTransactionCosts(paymentMethod, module) <= 0) {
            return false;
        }
        if (hasOptionalTransactionCosts(paymentMethod, module)) {
            // For example, with optional costs chosen by the member, 499 gives false and 500 gives
            // true.
            return isChosenByMember && amount >= getMinimumChargeAmount(paymentMethod, module);
        }
        // Mandatory costs are added from 1 cent on; an amount of 0 gets none.
        return amount > 0;
    }

    public static int getMinimumChargeAmount(PaymentMethod paymentMethod, Module module) {
        return MINIMUM_CHARGE_AMOUNT;
    }

    public static int getMaximumChargeAmount(PaymentMethod paymentMethod, Module module) {
        return MAXIMUM_CHARGE_AMOUNT;
    }

    /**
     * Whether the credit covers everything the member is about to donate.
     */
    public static boolean hasEnoughCredit(MembershipBalance membershipBalance, PaymentInput paymentInput) {
        // A balance equal to the amount is enough: 1000 covers 1000. A null balance or input gives
        // false.
        return membershipBalance != null && paymentInput != null && membershipBalance.getBalance() >= paymentInput.getDonatedAmount();
    }

    /**
     * Whether the user's own membership has a bank account number for direct debit.
     */
    public static boolean hasIban() {
        Membership me = DataController.getInstance().getMeMembership();
        // A membership without a person, or with a blank IBAN, counts as having no account.
        return me != null && me.getPerson() != null && !StringHelper.isBlank(me.getPerson().getIban());
    }

    /**
     * Keeps list order and duplicates; a null list gives an empty list.
     */
    public static ArrayList<String> getDonationIds(List<Donation> donations) {
        ArrayList<String> ids = new ArrayList<>();
        if (donations != null) {
            for (Donation donation : donations) {
                ids.add(donation.get_id());
            }
        }
        return ids;
    }

    private static ModulePayment getPayment(Module module) {
        // A disabled payment block hides every method, credit and the below-minimal permission
        // alike.
        if (module == null || module.getPayment() == null || !module.getPayment().isEnabled()) {
            return null;
        }
        return module.getPayment();
    }

    private static ModulePayment.ModulePaymentSettings getSettings(PaymentMethod paymentMethod, Module module) {
        ModulePayment payment = getPayment(module);
        if (payment == null || paymentMethod == null) {
            return null;
        }
        // Only SCIPIO and MOLLIE have settings. CREDIT gets null, so it has no transaction costs
        // and no label.
        switch (paymentMethod) {
            case SCIPIO:
                return payment.getScipio();
            case MOLLIE:
                return payment.getMollie();
            default:
                return null;
        }
    }
}
