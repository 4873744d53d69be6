/*
 * Describes payment settings for a module: an on/off flag, credit use, a flag allowing amounts
 * below a minimum, and two settings blocks named scipio and mollie. The block getters never return
 * null; a missing block is replaced by a new disabled ModulePaymentSettings. Both this class and
 * its inner settings class are Serializable, and the settings class keeps boxed fields so unset
 * values stay null.
 */
package nl.alvinor.socie.model.nested;

import java.io.Serializable;
import java.util.Objects;

public class ModulePayment implements Serializable {

    private static final long serialVersionUID = -3374714687891915373L;
    private boolean isEnabled;
    private boolean useCredit;
    private ModulePaymentSettings scipio;
    private ModulePaymentSettings mollie;
    private boolean allowBelowMinimal;

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    public boolean isUseCredit() {
        return useCredit;
    }

    public void setUseCredit(boolean useCredit) {
        this.useCredit = useCredit;
    }

    public ModulePaymentSettings getScipio() {
        // A null field yields a new disabled instance on every call without storing it, so edits
        // to that returned object are lost unless it is passed to setScipio.
        return scipio == null ? new ModulePaymentSettings(false) : scipio;
    }

    public void setScipio(ModulePaymentSettings scipio) {
        this.scipio = scipio;
    }

    public ModulePaymentSettings getMollie() {
        // Same rule as getScipio: a missing block gives a fresh, unstored, disabled instance.
        return mollie == null ? new ModulePaymentSettings(false) : mollie;
    }

    public void setMollie(ModulePaymentSettings mollie) {
        this.mollie = mollie;
    }

    public boolean isAllowBelowMinimal() {
        return allowBelowMinimal;
    }

    public void setAllowBelowMinimal(boolean allowBelowMinimal) {
        this.allowBelowMinimal = allowBelowMinimal;
    }

    /**
     * A non-static inner class, so each instance holds a reference to its enclosing ModulePayment,
     * which lets the getters above create one with plain new; serializing an instance also writes
     * that enclosing object.
     */
    public class ModulePaymentSettings implements Serializable {

        private boolean isEnabled;
        /**
         * Boxed so an unset value stays null; getTransactionCostsEnabled turns that null into
         * false.
         */
        private Boolean isTransactionCostsEnabled;
        /**
         * Returned unchanged by getTransactionCosts, so unboxing an unset value throws.
         */
        private Integer transactionCosts;
        private String transactionCostsLabel;
        /**
         * Also returned boxed and may be null, unlike the enabled flag which has a false fallback.
         */
        private Boolean transactionCostsOptional;

        public ModulePaymentSettings() {
        }

        public ModulePaymentSettings(boolean enabled) {
            this.isEnabled = enabled;
        }

        public boolean isEnabled() {
            return isEnabled;
        }

        public void setEnabled(boolean enabled) {
            isEnabled = enabled;
        }

        public boolean getTransactionCostsEnabled() {
            // Objects.requireNonNullElse gives false for a null flag, so callers get a primitive
            // with no null check.
            return Objects.requireNonNullElse(isTransactionCostsEnabled, false);
        }

        public void setTransactionCostsEnabled(Boolean transactionCostsEnabled) {
            isTransactionCostsEnabled = transactionCostsEnabled;
        }

        public Integer getTransactionCosts() {
            return transactionCosts;
        }

        public void setTransactionCosts(Integer transactionCosts) {
            this.transactionCosts = transactionCosts;
        }

        public Boolean getTransactionCostsOptional() {
            return transactionCostsOptional;
        }

        public void setTransactionCostsOptional(Boolean transactionCostsOptional) {
            this.transactionCostsOptional = transactionCostsOptional;
        }

        public String getTransactionCostsLabel() {
            return transactionCostsLabel;
        }

        public void setTransactionCostsLabel(String transactionCostsLabel) {
            this.transactionCostsLabel = transactionCostsLabel;
        }
    }
}
