/*
 * Serializable favorite-team record; DataController returns lists of it, and FavoriteTeamsAdapter
 * binds each one to a row.
 */
package nl.alvinor.socie.module.allunited_competitions.favorites;

import java.io.Serializable;

public class FavoriteTeamResponse implements Serializable {
    public String keystring;
    public String logoLink;
    public String description;

    public String favoritekey;

}
