/*
 * Loads donations of the donations module from the API asynchronously, into live data that the
 * caller supplies or that is created for it. Each method returns its live data at once, before the
 * request finishes, and the callback fills it later. Open and closed lists differ only in the
 * status string passed to the service.
 */
package nl.alvinor.socie.module.donations.repositories;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.data.ApiClient;
import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.data.DonationsApiService;
import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.repo.AbstractRetrofitRepository;
import nl.alvinor.socie.repo.callbacks.SocieListCallBack;
import nl.alvinor.socie.repo.callbacks.SocieLiveCallback;
import retrofit2.Call;

public class DonationRepository extends AbstractRetrofitRepository {

    public DonationRepository(Context context) {
        super(context);
    }

    public MutableLiveData<List<Donation>> getDonations(MutableLiveData<List<Donation>> donations, String status) {

        DonationsApiService service = getApiService(DonationsApiService.class);
        // Requires the donations module to be loaded in the data controller. get_id is called
        // directly on the lookup result, so a null module throws here.
        Call<Donation[]> call = service.getDonations(DataController.getInstance().getModuleByType("donations").get_id(), status);

        call.enqueue(new SocieListCallBack<>(getContext(), donations));
        return donations;
    }

    public MutableLiveData<Donation> getDonation(MutableLiveData<Donation> donationMutableLiveData,String donationId){

        // Builds the service from the ApiClient singleton rather than through getApiService,
        // unlike getDonations.
        DonationsApiService apiService = ApiClient.getInstance().create(DonationsApiService.class);

        Call<Donation> call = apiService.getDonation(DataController.getInstance().getModuleByType("donations").get_id(), donationId);

        call.enqueue(new SocieLiveCallback<>(getContext(),donationMutableLiveData));

        return donationMutableLiveData;
    }

    public MutableLiveData<Donation> getDonation(String donationId) {

        // A fresh holder, so each call yields separate live data.
        MutableLiveData<Donation> donationMutableLiveData = new MutableLiveData<>();

        return getDonation(donationMutableLiveData, donationId);

    }

    public MutableLiveData<List<Donation>> getClosedDonations(MutableLiveData<List<Donation>> donations) {
        return getDonations(donations, "CLOSED");
    }

    public MutableLiveData<List<Donation>> getOpenDonations(MutableLiveData<List<Donation>> donations) {
        return getDonations(donations, "OPEN");
    }
}
