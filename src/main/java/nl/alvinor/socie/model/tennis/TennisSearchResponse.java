/*
 * Serializable holder whose four public fields match the keys in the sample above the class;
 * default Java serialization also needs a non-null appendedMembership to be Serializable.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

import nl.alvinor.socie.model.modules.memberships.AppendedMembership;

/*
{
  "appendedMembership": {},
  "externalReference": "string",
  "ratingSingle": "string",
  "remarks": "string",

}

 */

public class TennisSearchResponse implements Serializable {

	public String externalReference;
	public String ratingSingle;
	public String remarks;
	public AppendedMembership appendedMembership;


}
