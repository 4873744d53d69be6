/*
 * Overview widget carrying an array of appended groups.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class GroupsWidgetResponse extends OverviewWidgetResponse {
    public AppendedGroup [] groups;
}
