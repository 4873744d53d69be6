package nl.alvinor.socie.model.pledges;

/**
 * Deprecated form of a member's pledge, read from the old pledge endpoint. Like the previous
 * pledge of the old settings, it keeps every value, the amount included, as a string.
 */
@Deprecated
public class PledgeOld {

	private String jaar;
	/**
	 * Parse this before any arithmetic; nothing here checks that the text is a number.
	 */
	private String bedrag;
	private String maandverdeling;
	private String machtigingsbanknr;

	public String getJaar() {
		return jaar;
	}

	public String getBedrag() {
		return bedrag;
	}

	public String getMaandverdeling() {
		return maandverdeling;
	}

	public String getMachtigingsbanknr() {
		return machtigingsbanknr;
	}
}
