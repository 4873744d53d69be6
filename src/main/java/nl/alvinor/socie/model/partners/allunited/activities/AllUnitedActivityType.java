/*
 * Lists the three kinds an activity can have: event, course or training.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public enum  AllUnitedActivityType {
    EVENT,
    COURSE,
    TRAINING
}
