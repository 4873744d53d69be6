package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for a like; one of the item ids says what is liked.
 */
public class PostBodyLike implements Serializable {
	public String module_id;
	public String membership_id;
	/**
	 * emoji says which reaction is given; the id fields below say what receives it.
	 */
	public String emoji;

	public String moment_id;
	public String news_id;
	public String document_id;
	public String congratulatedMembership_id;
	public String photo_id;
	public String comment_id;
}
