/*
 * Exposes one LiveData list of closed donations that the DonationRepository fills. A load runs
 * when forced or when nothing has been delivered yet, and addDonations lets a caller overwrite the
 * list directly.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class ClosedDonationViewModel  extends AbstractBaseViewModel<DonationRepository> {

    MutableLiveData<List<Donation>> donationLiveData = new MutableLiveData<>();

    public ClosedDonationViewModel(DonationRepository repo) {
        super(repo);
    }

    public void loadClosedDonations() {
        getRepository().getClosedDonations(donationLiveData);
    }
    public LiveData<List<Donation>> getDonations(boolean forceUpdate) {
        if (forceUpdate || donationLiveData.getValue() == null) {
            loadClosedDonations();
        }
        return donationLiveData;
    }
    /**
     * LiveData.setValue must run on the main thread, and the passed list replaces whatever the
     * repository delivered.
     */
    public void addDonations(List<Donation> items) {
        donationLiveData.setValue(items);
    }
}
