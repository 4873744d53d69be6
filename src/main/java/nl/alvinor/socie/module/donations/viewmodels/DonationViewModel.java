/*
 * Loads a single donation by id through the DonationRepository into one of two separate LiveData
 * holders: one backs getDonation and one backs getDonationAmount. Observers of each holder see
 * only the loads started through their own getter. Both use the same repository call, and the
 * one-argument getters always reload.
 */
package nl.alvinor.socie.module.donations.viewmodels;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import nl.alvinor.socie.model.modules.donation.Donation;
import nl.alvinor.socie.module.donations.repositories.DonationRepository;
import nl.alvinor.socie.viewmodel.AbstractBaseViewModel;

public class DonationViewModel extends AbstractBaseViewModel<DonationRepository> {

    /**
     * Both holders are shared across ids, so asking for a different id reloads into the same
     * object and its observers receive the new donation in place of the earlier one.
     */
    private MutableLiveData<Donation> donationMutableLiveData = new MutableLiveData<>();
    private MutableLiveData<Donation> donationAmountMutableLiveData = new MutableLiveData<>();

    public DonationViewModel(DonationRepository repo) {
        super(repo);
    }

    private void loadDonation(String donationId) {
        getRepository().getDonation(donationMutableLiveData, donationId);
    } private void loadDonationAmount(String donationId) {
        getRepository().getDonation(donationAmountMutableLiveData, donationId);
    }

    public MutableLiveData<Donation> getDonation(String donationId, boolean forceUpdate) {
        if (forceUpdate) {
            loadDonation(donationId);
        }
        return donationMutableLiveData;
    }

    public MutableLiveData<Donation> getDonation(String donationId) {
        return getDonation(donationId, true);
    }
    public LiveData<Donation> getDonationAmount(String donationId, boolean forceUpdate) {
        if (forceUpdate) {
            loadDonationAmount(donationId);
        }
        return donationAmountMutableLiveData;
    }
    public LiveData<Donation> getDonationAmount(String donationId) {
        return getDonationAmount(donationId, true);
    }
}
