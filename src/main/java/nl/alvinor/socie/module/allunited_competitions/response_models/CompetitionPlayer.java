/*
 * Public-field data holder for one player or staff member of a team, with name parts, role,
 * gender, age details and shirt numbers. Unlike the other models it is not Serializable.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

@SuppressWarnings("unused")
public class CompetitionPlayer {

    public String contactId;
    public String contactName;
    public String firstName;
    public String preLastNam;
    public String lastName;
    public String staffRoleName;
    public String leagueNumber;
    public String gender;
    public String genderCode;
    public String genderName;
    public String initials;
    public String birthdate;
    public String photoLink;
    public Integer age;
    public String ageCategoryCode;
    public String ageCategoryColor;
    public String shirtNumberHome;
    public String shirtNumberAway;

}
