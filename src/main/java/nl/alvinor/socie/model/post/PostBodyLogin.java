package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for the password recovery mail.
 */
public class PostBodyLogin implements Serializable {
	/**
	 * The account whose password is recovered.
	 */
	public String email;
	public String appType;
}
