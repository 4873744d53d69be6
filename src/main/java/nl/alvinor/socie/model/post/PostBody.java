/*
 * Serializable request body whose public fields are grouped by comments; a caller fills only the
 * fields its request needs and leaves the rest at their defaults.
 */
package nl.alvinor.socie.model.post;

import java.io.Serializable;
import java.util.List;

import nl.alvinor.socie.model.nested.KeyId;

public class PostBody implements Serializable {
	public int amount;
	public String type;
	public String iban;
	public String comment;
	public String community_id;
	public String membership_id;
	/**
	 * Boxed Boolean stays null when not set, unlike the primitive register flag below, which
	 * defaults to false.
	 */
	public Boolean willBearTransactionCosts;

	// login registration
	public String email;
	public String password;

	// friendly payment
	public String donation_id;
	public String category;
	public List<KeyId> images;

	public List<PostBodyDonation> donations;

	// multiproduct
	public String paymentProvider;
	public String platform;

	public boolean register;
}
