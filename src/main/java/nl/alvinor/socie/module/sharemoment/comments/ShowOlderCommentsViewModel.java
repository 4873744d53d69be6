package nl.alvinor.socie.module.sharemoment.comments;

/**
 * The "show older replies" row of a comment whose first replies are hidden.
 */
public class ShowOlderCommentsViewModel {

    /**
     * Number of hidden older replies, shown in the row's text.
     */
    public final int showOlderCommentsCount;
    /**
     * Id of the comment whose replies are hidden.
     */
    public final String parentCommentId;

    public ShowOlderCommentsViewModel(int showOlderCommentsCount, String parentCommentId) {
        this.showOlderCommentsCount = showOlderCommentsCount;
        this.parentCommentId = parentCommentId;
    }
}
