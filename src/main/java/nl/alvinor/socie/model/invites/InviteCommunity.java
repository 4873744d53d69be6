package nl.alvinor.socie.model.invites;

/**
 * The community an invite request is for.
 */
public class InviteCommunity {

    /**
     * _id matches the server's JSON key.
     */
    public String _id;
    public String name;
}
