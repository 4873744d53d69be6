/*
 * Overview widget carrying groups; its title field hides the base class's title.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.modules.groups.AppendedGroup;

public class DiscoverGroupsWidgetResponse extends OverviewWidgetResponse {
    public AppendedGroup[] groups;
    public String title;
}
