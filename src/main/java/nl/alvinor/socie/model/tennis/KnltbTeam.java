package nl.alvinor.socie.model.tennis;

import java.io.Serializable;

/**
 * A KNLTB competition team; departmentId is the competition department whose standing
 * it plays in.
 */
public class KnltbTeam implements Serializable {

	/**
	 * This id is what PostBodyKnltb.teamId and PostBodyFavorite.knltbTeamId carry.
	 */
	private String id;
	private String name;
	private String clubNumber;
	private String clubName;
	/**
	 * Pass departmentId, not departmentName, when asking for the standing.
	 */
	private String departmentId;
	private String departmentName;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getClubNumber() {
		return clubNumber;
	}

	public String getClubName() {
		return clubName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

}
