/*
 * Serializable lists of group summaries returned for the current member, split by admin, others,
 * districts, circles, teams, invites and archived.
 */
package nl.alvinor.socie.model.modules.groups;

import java.io.Serializable;

public class MyGroupsResponse implements Serializable {
    private static final long serialVersionUID = -2419728788522090254L;

    public AppendedGroup[] adminGroups;
    public AppendedGroup[] others;
    public AppendedGroup[] districts;
    public AppendedGroup[] circles;
    public AppendedGroup[] teams;
    public AppendedGroup[] invites;
    public AppendedGroup[] archived;
}
