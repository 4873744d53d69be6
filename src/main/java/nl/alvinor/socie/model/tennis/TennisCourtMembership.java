/*
 * Public-field holder for a member's name parts, photo url, status text and external reference,
 * with an attached AppendedMembership; it does not implement Serializable.
 */
package nl.alvinor.socie.model.tennis;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

public class TennisCourtMembership {

	public String statusText;
	public String firstName;
	public String middleName;
	public String lastName;
	public String urlPhoto;
	public String externalReference;
	public AppendedMembership appendedMembership;
	
}
