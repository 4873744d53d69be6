package nl.alvinor.socie.model.nested;

import java.io.Serializable;

/**
 * An AllUnited team the user follows, named by the same codes that register it as a favorite.
 */
public class FavoriteTeam implements Serializable {

    /**
     * The three codes together name one team; PostBodyAllUnited sends the same three names.
     */
    public String activitycode;
    public String activitycatcode;
    public String teamcode;
}
