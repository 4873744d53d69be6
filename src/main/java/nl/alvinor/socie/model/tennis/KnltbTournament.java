/*
 * Holds one tournament as plain data with no setters. Each getter returns its stored value.
 */
package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.Date;

/**
 * A KNLTB tournament a player takes part in.
 */
public class KnltbTournament implements Serializable {

	private String id;
	private String name;
	private String location;
	/**
	 * Both dates are kept as given. Nothing here checks that beginDate falls on or before endDate.
	 */
	private Date beginDate;
	private Date endDate;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public Date getBeginDate() {
		return beginDate;
	}

	public Date getEndDate() {
		return endDate;
	}

}
