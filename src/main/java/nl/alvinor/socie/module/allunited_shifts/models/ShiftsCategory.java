/*
 * Shift list filters; Wrapper is a mutable holder defaulting to ALL.
 */
package nl.alvinor.socie.module.allunited_shifts.models;

public enum ShiftsCategory {

    ALL,
    MY,
    OPEN;

    public static class Wrapper {
        public ShiftsCategory value = ShiftsCategory.ALL;
    }
}
