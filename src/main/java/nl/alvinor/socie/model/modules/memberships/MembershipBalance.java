/*
 * Observable holder of an integer balance. Each setBalance call notifies observers, even when the
 * value does not change.
 */
package nl.alvinor.socie.model.modules.memberships;

import nl.alvinor.socie.module.donations.models.BaseObservable;

public class MembershipBalance extends BaseObservable {
    private int balance;

    public int getBalance() { return balance; }

    public void setBalance(int balance) {
        this.balance = balance;
        notifyObservers();
    }
}
