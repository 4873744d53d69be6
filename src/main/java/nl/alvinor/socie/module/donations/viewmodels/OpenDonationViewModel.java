/*
 * Exposes one LiveData list of open donations filled by the DonationRepository, reusing the same
 * holder on every call and loading only when forced or when no list has been delivered yet.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class OpenDonationViewModel  extends AbstractBaseViewModel<DonationRepository> {

    MutableLiveData<List<Donation>> donationLiveData = new MutableLiveData<>();

    public OpenDonationViewModel(DonationRepository repo) {
        super(repo);
    }

    private void loadOpenDonations() {
        getRepository().getOpenDonations(donationLiveData);
    }
    /**
     * Until the repository posts a list, every call starts another load.
     */
    public LiveData<List<Donation>> getDonations(boolean forceUpdate) {
        if (forceUpdate || donationLiveData.getValue() == null) {
            loadOpenDonations();
        }
        return donationLiveData;
    }
}
