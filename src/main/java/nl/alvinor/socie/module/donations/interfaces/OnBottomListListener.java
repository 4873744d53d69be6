/*
 * Callback for reaching the end of a list, passed the current item count.
 */
package nl.alvinor.socie.module.donations.interfaces;

public interface OnBottomListListener {

    void onBottomReached(Integer totalCount);
}
