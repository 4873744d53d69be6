package nl.alvinor.socie.model.comments;

import nl.alvinor.socie.model.nested.KeyId;

/**
 * Edited text and images of an existing comment.
 */
public class CommentPatchInput {

    public String body;
    public KeyId[] images;
    /**
     * Mentions are sent as KeyId objects, the same as images.
     */
    public KeyId[] mentionedMembershipIds;

}
