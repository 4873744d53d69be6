package nl.alvinor.socie.model.invites;

/**
 * State of a request to join a community.
 */
public enum CommunityInviteRequestState {
    /**
     * The constant names must match the server's strings exactly.
     */
    REQUESTED_ACCESS,
    REJECTED
}
