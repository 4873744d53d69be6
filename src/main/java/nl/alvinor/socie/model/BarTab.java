package nl.alvinor.socie.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Bar tab of a member: the balance and the latest transactions.
 */
public class BarTab implements Serializable {
    /**
     * Boxed, so a missing balance stays null rather than 0; check before unboxing.
     */
    private Double saldo;
    private List<Mutation> mutations;

    public Double getSaldo() {
        return saldo;
    }

    public List<Mutation> getMutations() {
        return mutations;
    }

    /**
     * One transaction on the tab.
     */
    public static class Mutation implements Serializable {
        private Date date;
        private String description;
        /**
         * Boxed, so this can be null, and unboxing a null throws.
         */
        private Double amount;

        public Date getDate() {
            return date;
        }

        public String getDescription() {
            return description;
        }

        public Double getAmount() {
            return amount;
        }
    }
}
