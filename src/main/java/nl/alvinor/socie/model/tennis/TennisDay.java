package nl.alvinor.socie.model.tennis;

import java.io.Serializable;
import java.util.Date;

/**
 * A day on which courts can be reserved.
 */
public class TennisDay implements Serializable {

	/**
	 * A java.util.Date, unlike the Joda DateTime used by the other tennis models.
	 */
	private Date beginDate;

	public Date getBeginDate() {
		return beginDate;
	}

}
