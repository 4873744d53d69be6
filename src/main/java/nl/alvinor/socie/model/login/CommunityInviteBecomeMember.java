package nl.alvinor.socie.model.login;

/**
 * How accepting an invite makes the user a member.
 */
public enum CommunityInviteBecomeMember {
    /**
     * The user becomes a member straight away.
     */
    INSTANT
}
