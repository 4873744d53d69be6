/*
 * Keeps the balance in a PropertyAwareMutableLiveData filled by the MemberShipBalanceRepository,
 * loading when forced or when no value is present. Callers can read the balance or adjust it in
 * place on the held MembershipBalance object.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;

import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.module.donations.repositories.MemberShipBalanceRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class MemberShipBalanceViewModel extends AbstractBaseViewModel<MemberShipBalanceRepository> {

    private PropertyAwareMutableLiveData<MembershipBalance> membershipBalance;

    public MemberShipBalanceViewModel(MemberShipBalanceRepository repo) {
        super(repo);
        membershipBalance = new PropertyAwareMutableLiveData<>();
    }

    private void loadMemberShipBalance() {
        getRepository().getMemberShipBalance(membershipBalance);
    }

    public LiveData<MembershipBalance> getMemberShipBalance(boolean forceUpdate) {
        if (forceUpdate || membershipBalance.getValue() == null) {
            loadMemberShipBalance();
        }
        return membershipBalance;
    }
    /**
     * Returns 0 when no balance has arrived yet, so callers cannot tell a missing load from a zero
     * balance.
     */
    public int getLatestMemberShipBalance() {
        final MembershipBalance value = membershipBalance.getValue();
        if (value != null) {
            return value.getBalance();
        }
        return 0;
    }

    /**
     * Mutates the held object rather than setting a new LiveData value, so a balance must already
     * be loaded because getValue() is dereferenced directly. A null amount is ignored.
     */
    public void setBalance(Integer amount) {
        if (amount != null) {
            membershipBalance.getValue().setBalance(amount);
        }
    }

    /**
     * Example: a balance of 500 and an amount of 120 stores 380.
     */
    public void setBalanceMinus(Integer amount) {
        if (amount != null) {
            int curBalance = membershipBalance.getValue().getBalance();
            setBalance(curBalance - amount);
        }
    }
}
