package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for the AllUnited calls: favorites, QR code checks and ladder league challenges
 * and scores. Each call fills only the fields it needs.
 */
public class PostBodyAllUnited implements Serializable {
	/**
	 * Names the member in AllUnited, like the "externalReference" key in a membership's
	 * extraFields.
	 */
	public String externalReference;
	public String scanData;

	// favorite team
	public boolean register;
	public String activitycode;
	public String activitycatcode;
	public String teamcode;

	// ladder league
	public String externalReferenceChallenger;
	public String externalReferenceChallenged;
	public String matchId;
	public String scoreChallenger;
	public String scoreChallenged;
}
