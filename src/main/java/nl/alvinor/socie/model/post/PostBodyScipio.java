package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body that submits a church pledge.
 */
public class PostBodyScipio implements Serializable {
	public String pledgeId;
	public String year;
	public String externalReference;
	/**
	 * Whole euros as an int, like Pledge.amount; it is 0 when not set.
	 */
	public int amount;
	public String paymentId;
	public String terms;
	public String iban;
}
