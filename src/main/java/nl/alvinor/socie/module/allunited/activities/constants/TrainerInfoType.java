/*
 * Four trainer info kinds: no picture, expired, birthday and info.
 */
package nl.alvinor.socie.module.allunited.activities.constants;

public enum TrainerInfoType {
    NO_PICTURE,
    EXPIRED,
    BIRTHDAY,
    INFO,
}
