/*
 * Keeps the last charge amount, and amounts per member and donation, in the app's default shared
 * preferences. Reads go straight to the preferences. Each add method only stages a put on one
 * shared editor, so nothing is written until saveChanges applies it, and callers must call
 * saveChanges after adding. Values that are null or not above zero are dropped, so these methods
 * never store zero or a negative amount.
 */
package nl.alvinor.socie.module.donations.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import nl.alvinor.socie.data.DataController;
import nl.alvinor.socie.model.modules.Module;
import nl.alvinor.socie.model.modules.donation.PaymentInput;
import nl.alvinor.socie.model.modules.donation.PendingDonation;

public class SharedDonationHelper {

    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    public SharedDonationHelper(Context context)
    {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // One editor is kept for the object's lifetime, so puts from several add calls are batched
        // into a single apply.
        editor = sharedPreferences.edit();
    }


    public Integer getCharge(){

        Module module = DataController.getInstance().getModuleByType("donations");

        // Falls back to the donations module's configured charge default, or to 0 when the module
        // or its default is missing. For example, a default of 5 with nothing stored returns 5.
        int defaultValue = module != null && module.getPreferences().getChargeDefault() != null
                            ? module.getPreferences().getChargeDefault()
                            : 0;

        return sharedPreferences.getInt("donationChargeAmount", defaultValue);
    }

    public Integer getDonationAmount(String membership_id, String donation_id) {

        // An amount that was never stored reads as 0.
        return sharedPreferences.getInt("donationAmount"+membership_id+donation_id, 0);
    }

    public Integer getDonationAmount(String donation_id){

        // Uses the current user's membership id, so it reads the same key that the two-argument
        // addDonation writes for that member.
        return getDonationAmount(DataController.getInstance().getMeMembership().get_id(), donation_id);
    }

    public void addCharge(Integer value) {

        if(value != null && value > 0){
            editor.putInt("donationChargeAmount", value);
        }
    }

    public void addDonation(String memberId, String donationId, Integer value) {

        if(donationId != null && value != null && value > 0 && memberId != null) {
            editor.putInt("donationAmount"+memberId+donationId, value);
        }
    }

    public void addDonation(String donationId, Integer value){
        addDonation(DataController.getInstance().getMeMembership().get_id(), donationId, value);
    }

    public void addDonation(PendingDonation donation){

        addDonation(donation.getDonation_id(), donation.getAmount());
    }

    public void addDonations(PaymentInput paymentInput) {

        if (paymentInput == null) return;

        for(PendingDonation donation : paymentInput.getDonations()) {

            addDonation(donation);
        }
    }

    public void saveChanges(){
        // Staged puts reach the preferences only once this is called.
        editor.apply();
    }

}
