/*
 * Overview widget carrying an array of appended groups, shaped like GroupsWidgetResponse.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class PrimaryGroupsWidgetResponse extends OverviewWidgetResponse {

    public AppendedGroup[] groups;

}
