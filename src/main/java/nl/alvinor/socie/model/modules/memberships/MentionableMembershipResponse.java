/*
 * Membership entry with a role, a title and an embedded member summary.
 */
package nl.alvinor.socie.model.modules.memberships;

public class MentionableMembershipResponse {

    public String _id;
    public String role;
    public String title;

    public AppendedMembership appendedMembership;

}
