package nl.alvinor.socie.model.login;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

import nl.alvinor.socie.model.nested.UserMemberships;

/**
 * Invite details for a community; the listener field is kept out of JSON.
 */
public class InviteResponse implements Serializable {
    /**
     * Fixed so serialized copies stay readable after fields are added.
     */
    private static final long serialVersionUID = -8684692754732536733L;

    /**
     * The community to which this invite belongs.
     */
    public UserMemberships.MembershipsAvailableCommunity community;

    /**
     * Set when the invite lets the user become a member directly.
     */
    public CommunityInviteBecomeMember becomeMember;

    /**
     * If this community invite needs additional info, this is the info text,
     * including if the field is mandatory or not.
     */
    public CommunityInviteAdditionalInfo additionalInfo;

    /**
     * Customization of the community for which this invite is.
     */
    public UserMemberships.MembershipsAvailableCustomization customization;

    /**
     * Text shown once the invite request has been sent.
     */
    public String afterRequestText;

    /**
     * Listener notified when this invite response changes.
     */
    @JsonIgnore
    public transient OnInviteResponseChange onInviteResponseChange;

    /**
     * Underscore name matches the JSON key, so renaming breaks mapping.
     */
    public String availableMembership_id;

    /**
     * Only one listener is kept; a new call replaces the previous one.
     */
    public void setOnInviteResponseChange(OnInviteResponseChange onInviteResponseChange) {
        this.onInviteResponseChange = onInviteResponseChange;
    }
}
