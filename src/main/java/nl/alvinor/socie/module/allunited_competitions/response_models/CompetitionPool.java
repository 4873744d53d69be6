/*
 * Serializable data holder for one pool within a competition, with both an internal and an
 * external pool id plus gender, weight and age category codes.
 */
package nl.alvinor.socie.module.allunited_competitions.response_models;

import java.io.Serializable;

public class CompetitionPool implements Serializable {

    public String competitionId;
    public String competitionName;
    public String poolId;
    public String externalPoolId;
    public String poolNumber;
    public String poolName;
    public String poolGender;
    public String poolWeightClassCode;
    public String poolAgeCategoryCode;

}
