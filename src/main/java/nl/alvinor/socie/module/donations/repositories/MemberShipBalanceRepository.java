/*
 * Fetches the current member's balance into property-aware live data, so later notifyObservers
 * calls on the balance re-emit it to observers. The request is enqueued and the holder returned at
 * once, and the callback fills it when the response arrives. Requires the current membership to be
 * known in the data controller.
 */
package nl.alvinor.socie.module.donations.repositories;

import android.content.Context;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.MemberShipApiService;
import nl.alvinor.socie.model.modules.memberships.MembershipBalance;
import nl.alvinor.socie.module.donations.models.PropertyAwareMutableLiveData;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;

public class MemberShipBalanceRepository extends AbstractRetrofitRepository {

    public MemberShipBalanceRepository(Context context) {
        super(context);
    }

    public PropertyAwareMutableLiveData<MembershipBalance> getMemberShipBalance(PropertyAwareMutableLiveData<MembershipBalance> membershipBalance) {

        getApiService(MemberShipApiService.class)
                .getMembershipBalance(DataController.getInstance().getMeMembership().get_id())
                .enqueue(new SocieLiveCallback<>(getContext(), membershipBalance));

        return membershipBalance;
    }

    public PropertyAwareMutableLiveData<MembershipBalance> getMemberShipBalance() {

        // A new holder per call; pass an existing holder to the other overload to refresh it in
        // place.
        PropertyAwareMutableLiveData<MembershipBalance> membershipBalance = new PropertyAwareMutableLiveData<>();

        return getMemberShipBalance(membershipBalance);

    }
}
