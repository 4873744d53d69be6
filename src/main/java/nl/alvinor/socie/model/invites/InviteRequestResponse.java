/*
 * Holds the community, customization, request state and after-request text returned for an invite
 * request.
 */
package nl.alvinor.socie.model.invites;

public class InviteRequestResponse {

    public InviteCommunity community;
    public InviteCustomization customization;
    public CommunityInviteRequestState status;
    public String afterRequestText;
}
