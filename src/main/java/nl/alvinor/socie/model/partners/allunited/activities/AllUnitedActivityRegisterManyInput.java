/*
 * Wraps several registrations in one input; by default the array is empty rather than null.
 */
package nl.alvinor.socie.model.partners.allunited.activities;

public class AllUnitedActivityRegisterManyInput {
    public AllUnitedActivityRegisterInput[] attendants = new AllUnitedActivityRegisterInput[0];
}
