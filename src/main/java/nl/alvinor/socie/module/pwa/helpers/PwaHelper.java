/*
 * Reads the community and the user's own membership from the DataController singleton to answer
 * two check-in questions, returning false rather than throwing when any object in the chain is
 * null.
 */
package nl.alvinor.socie.module.pwa.helpers;

import nl.alvinor.socie.data.DataController;

public class PwaHelper {

    public static boolean isCheckedInEnabled() {
        return DataController.getInstance().getCommunity() != null && DataController.getInstance().getCommunity().getQrCode() != null && DataController.getInstance().getCommunity().getQrCode().isCheckInEnabled();
    }

    public static boolean isCheckedIn() {
        // True only when extraFields holds a Boolean "isCheckedIn" and a String "checkOutDate",
        // and then that Boolean is returned; isCheckedIn=true without a checkOutDate still gives
        // false.
        return DataController.getInstance().getMeMembership() != null && DataController.getInstance().getMeMembership().getExtraFields() != null && DataController.getInstance().getMeMembership().getExtraFields().get("isCheckedIn") != null && DataController.getInstance().getMeMembership().getExtraFields().get("isCheckedIn") instanceof Boolean && DataController.getInstance().getMeMembership().getExtraFields().get("checkOutDate") != null && DataController.getInstance().getMeMembership().getExtraFields().get("checkOutDate") instanceof String ? (boolean) DataController.getInstance().getMeMembership().getExtraFields().get("isCheckedIn") : false;
    }
}
