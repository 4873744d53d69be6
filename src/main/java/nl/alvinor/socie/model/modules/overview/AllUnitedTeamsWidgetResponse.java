/*
 * Overview widget carrying an array of team objects.
 */
package nl.alvinor.socie.model.modules.overview;

import nl.alvinor.socie.model.partners.allunited.AllUnitedTeam;

public class AllUnitedTeamsWidgetResponse extends OverviewWidgetResponse {

    public AllUnitedTeam[] teams;
}
