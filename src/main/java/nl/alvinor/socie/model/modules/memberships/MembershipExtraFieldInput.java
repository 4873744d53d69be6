/*
 * Sends a new value for the extra field with the given id.
 */
package nl.alvinor.socie.model.modules.memberships;

public class MembershipExtraFieldInput {
    public String _id;
    public String value;
}
