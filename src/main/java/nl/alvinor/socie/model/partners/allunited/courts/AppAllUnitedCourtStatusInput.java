package nl.alvinor.socie.model.partners.allunited.courts;

/**
 * Carries a new court status and whether the court was opened manually.
 */
public class AppAllUnitedCourtStatusInput {
    public AllUnitedCourtStatus status;
    public boolean isOpenedManually;
}
