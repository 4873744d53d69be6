/*
 * Callback that receives the amount a user chose to save.
 */
package nl.alvinor.socie.module.donations.interfaces;

public interface OnSaveAmountListener {
    void onSave(Integer amount);
}
