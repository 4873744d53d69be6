package nl.alvinor.socie.model.tennis;

/**
 * How many guests a reservation may bring: maximum in all, and maximumFree without a charge
 * (null when guests are always free).
 */
public class AllUnitedTennisCourtsGuestsInfoResponse {

	public int maximum;
	/**
	 * With maximum 3 and maximumFree 1, the second and third guests are charged.
	 */
	public Integer maximumFree;

}
