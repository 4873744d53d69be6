package nl.alvinor.socie.model.post;

import java.io.Serializable;

/**
 * Request body for a ticket (a report, or a registration answer). ticketMembership_id is the
 * sender; membership_id is a reported member.
 */
public class PostBodyTicket implements Serializable {
	public String ticketMembership_id;
	public String community_id;
	public String type;
	public String module_id;
	public String page_id;
	public String body;

	/**
	 * These fields name what is reported; they stay null for a registration answer.
	 */
	public String membership_id;
	public String moment_id;
	public String comment_id;
	public String album_id;
	public String photo_id;
}
