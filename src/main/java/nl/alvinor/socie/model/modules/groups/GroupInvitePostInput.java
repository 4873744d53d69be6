/*
 * Request body listing memberships to invite into a group.
 */
package nl.alvinor.socie.model.modules.groups;

public class GroupInvitePostInput {
    public String[] membershipIds; // memberships._id
}
