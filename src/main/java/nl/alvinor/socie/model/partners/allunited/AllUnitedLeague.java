/*
 * Plain public-field holder for a league: id, name, url, number and three ratings, all kept as
 * strings.
 */
package nl.alvinor.socie.model.partners.allunited;

public class AllUnitedLeague {
    public String leagueId;
    public String name;
    public String url;
    public String number;
    public String ratingDouble;
    public String ratingPadel;
    public String ratingSingle;
}
