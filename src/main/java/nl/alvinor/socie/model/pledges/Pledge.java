package nl.alvinor.socie.model.pledges;

/**
 * A member's church pledge for a year (the current or the previous one); it is handed to the
 * pledge screen as it arrives. Amounts are whole euros; paymentId and terms hold the ids of the
 * chosen payment type and term.
 */
public class Pledge {

	private String pledgeId;
	private String year;
	/**
	 * Plain int, so a member without a pledge for the year reads as 0.
	 */
	private int amount;
	/**
	 * paymentId matches a PledgePaymentType id, and terms matches a PledgeTermType id.
	 */
	private String paymentId;
	private String terms;
	private String iban;

	public String getPledgeId() {
		return pledgeId;
	}

	public String getYear() {
		return year;
	}

	public int getAmount() {
		return amount;
	}

	public String getPaymentId() {
		return paymentId;
	}

	public String getTerms() {
		return terms;
	}

	public String getIban() {
		return iban;
	}
}
