/*
 * Callback that receives the report sheet once it is destroyed.
 */
package nl.alvinor.socie.module.account.user_report;

public interface BottomSheetUserReportListener {

    void change(BottomSheetUserReport reportSheet);
}
