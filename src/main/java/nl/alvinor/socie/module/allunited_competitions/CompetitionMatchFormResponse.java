/*
 * Serializable holder for a match form link and the count of match forms.
 */
package nl.alvinor.socie.module.allunited_competitions;

import java.io.Serializable;

public class CompetitionMatchFormResponse implements Serializable {

    public String matchformLink;
    public Integer countMatchforms;

}
