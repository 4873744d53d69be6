/*
 * Report kinds, each sent by its name as the ticket type.
 */
package nl.alvinor.socie.module.account.user_report;

public enum UserReportType {

    CONTENT_INCORRECT,
    CONTENT_OFFENSIVE,
    CONTENT_SPAM,
    CONTENT_OTHER,

    MEMBERSHIP_REGISTER,
    MEMBERSHIP_UNREGISTER,

    REQUEST_PLUS_FEATURE
}
