package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for following a module or a single item; at most one item id is set.
 */
public class PostBodyFollower implements Serializable {
	public String module_id;
	public String membership_id;
	public String type;

	/**
	 * Set at most one of these; leave all of them null to follow the whole module.
	 */
	public String news_id;
	public String moment_id;
	public String photo_id;
	public String document_id;
	public String birthdayMembership_id;
	public String survey_id;
	public String album_id;

	/**
	 * Formatted as yyyy-MM-dd'T'HH:mm:ss.SSS'Z'.
	 */
	public String dueDate;
}
