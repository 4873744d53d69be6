package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * New comment. One of the item ids says what is commented on; parentComment_id makes it a reply.
 */
public class CommentPostInput {

    public String body;
    public KeyId[] images;
    public String group_id;
    /**
     * Null for a top-level comment; otherwise the id of the comment being replied to.
     */
    public String parentComment_id;

    public String news_id;
    public String moment_id;
    public String congratulatedMembership_id;
    public String document_id;
    public String photo_id;

    public KeyId[] mentionedMembershipIds;

}
